/*
 * Outer step of the consent screen chain. It wraps content in MaterialTheme with default colors,
 * typography and shapes, and nests a ConsentSurfaceContent that holds the same branding, lists,
 * consent state and activity. Data passes down unchanged: this class, then ConsentSurfaceContent,
 * then SecondLayerContent.
 */
package app.consent;

import androidx.compose.material.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.cyrodor.cmp.ui.SecondLayerActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ConsentThemeContent implements Function2 {
  public final BrandingConfig branding;
  public final List purposes;
  public final List vendors;
  public final List specialFeatures;
  public final ConsentState consentState;
  public final SecondLayerActivity activity;

  public ConsentThemeContent(BrandingConfig branding, List purposes, List vendors, List specialFeatures, ConsentState consentState, SecondLayerActivity activity) {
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
    // When Compose reports no changed inputs and skipping is allowed, the whole theme subtree is
    // skipped.
    if ((((Number) changedObj).intValue() & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1466359084, true, new ConsentSurfaceContent(this.branding, this.purposes, this.vendors, this.specialFeatures, this.consentState, this.activity), composer, 54), composer, 3072, 7);
    }
    return Unit.INSTANCE;
  }
}
