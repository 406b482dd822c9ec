/*
 * Outer step of the consent screen chain. It wraps content in MaterialTheme with default colors,
 * typography and shapes, and nests a ConsentSurfaceContent that holds the same branding, lists,
 * view model and activity. Data passes down unchanged: this class, then ConsentSurfaceContent,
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
  public final BrandingConfig state;
  public final List items;
  public final List vendors;
  public final List purposes;
  public final ConsentState viewModel;
  public final SecondLayerActivity activity;

  public ConsentThemeContent(BrandingConfig state, List items, List vendors, List purposes, ConsentState viewModel, SecondLayerActivity activity) {
    this.state = state;
    this.items = items;
    this.vendors = vendors;
    this.purposes = purposes;
    this.viewModel = viewModel;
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
      MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1466359084, true, new ConsentSurfaceContent(this.state, this.items, this.vendors, this.purposes, this.viewModel, this.activity), composer, 54), composer, 3072, 7);
    }
    return Unit.INSTANCE;
  }
}
