/*
 * Emits a Spacer whose height is the given number of dp on top of the given modifier; for example,
 * height = 16 gives a gap 16 dp tall.
 */
package app.consent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object VerticalSpacerHelper {
  @Composable
  @JvmStatic
  fun addVerticalSpacer(height: Float, modifier: Modifier) {
    Spacer(modifier.height(height.dp))
  }
}
