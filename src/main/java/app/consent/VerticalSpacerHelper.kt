/*
 * Emits a Spacer whose height is f dp on top of the given modifier; for example, f = 16 gives a
 * gap 16 dp tall.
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
  fun addVerticalSpacer(f: Float, modifier: Modifier) {
    Spacer(modifier.height(f.dp))
  }
}
