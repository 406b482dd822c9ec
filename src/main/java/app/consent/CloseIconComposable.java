/*
 * Draws the default filled close icon with content description "Close" and default tint, as a
 * composable function object shared through one static instance.
 */
package app.consent;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CloseIconComposable implements Function2 {
  public static final CloseIconComposable instance = new CloseIconComposable();

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    Composer composer = (Composer) composerObj;
    // Skip recomposition when nothing changed
    if ((((Number) changedObj).intValue() & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      // The icon takes no parameters and reads no state, so each recomposition draws the same
      // vector.
      JavaComposeCallsKt.CloseIcon(false, composer, 6);
    }
    return Unit.INSTANCE;
  }
}
