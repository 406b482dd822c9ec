/*
 * Emits a Spacer whose height is f dp on top of the given modifier; for example, f = 16 gives a
 * gap 16 dp tall.
 */
package app.consent;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

public abstract class VerticalSpacerHelper {
  /**
   * i is passed through as the Spacer's Compose change flags.
   */
  public static void addVerticalSpacer(float f, Modifier.Companion companion, Composer composer, int i) {
    SpacerKt.Spacer(SizeKt.height_3ABfNKs(companion, Dp.constructor_impl(f)), composer, i);
  }
}
