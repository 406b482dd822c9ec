/*
 * Draws the default filled close icon labelled "Close" and tinted black, as a single shared
 * composable function object that CloseButtonLambdas wraps.
 */
package app.consent;

import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BlackCloseIconComposable implements Function2 {
  public static final BlackCloseIconComposable instance = new BlackCloseIconComposable();

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    Composer composer = (Composer) composerObj;
    if ((((Number) changedObj).intValue() & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      // Unlike the other close icons here, this one passes an explicit black tint, so the icon
      // stays black whatever the surrounding content color.
      JavaComposeCallsKt.CloseIcon(true, composer, 6);
    }
    return Unit.INSTANCE;
  }
}
