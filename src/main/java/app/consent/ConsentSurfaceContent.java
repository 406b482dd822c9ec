/*
 * Middle step of the consent screen's composition chain. Inside a Material Surface with its
 * default settings, it composes a SecondLayerContent built from the same six values it was given.
 * ConsentThemeContent creates this object inside MaterialTheme, so the surface takes the theme's
 * colors. The values are only held and passed on, never changed here.
 */
package app.consent;

import androidx.compose.material.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.cyrodor.cmp.ui.SecondLayerActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConsentSurfaceContent implements Function2 {
  public final BrandingConfig branding;
  public final List purposes;
  public final List vendors;
  public final List specialFeatures;
  public final ConsentState consentState;
  public final SecondLayerActivity activity;

  public ConsentSurfaceContent(BrandingConfig branding, List purposes, List vendors, List specialFeatures, ConsentState consentState, SecondLayerActivity activity) {
    this.branding = branding;
    this.purposes = purposes;
    this.vendors = vendors;
    this.specialFeatures = specialFeatures;
    this.consentState = consentState;
    this.activity = activity;
  }

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    Composer composer = (Composer) composerObj;
    if ((((Number) changedObj).intValue() & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      // rememberComposableLambda keeps the lambda object stable across recompositions and updates
      // the SecondLayerContent it holds, so the Surface content can skip when nothing changed.
      JavaComposeCallsKt.SecondLayerSurface(new SecondLayerContent(this.branding, this.purposes, this.vendors, this.specialFeatures, this.consentState, this.activity), composer, 0);
    }
    return Unit.INSTANCE;
  }
}
