/*
 * Draws the default filled close icon labelled "Close" with the default tint, as a single shared
 * composable function object; it renders the same as CloseIconComposable.
 */
package app.consent;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class DismissIconComposable implements Function2 {
  public static final DismissIconComposable instance = new DismissIconComposable();

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    Composer composer = (Composer) composerObj;
    // When Compose reports unchanged inputs and skipping is allowed, drawing is skipped and the
    // previous output stays in place.
    if ((((Number) changedObj).intValue() & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      JavaComposeCallsKt.CloseIcon(false, composer, 6);
    }
    return Unit.INSTANCE;
  }
}
