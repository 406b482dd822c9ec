/*
 * Draws one tab's label, styled by whether its index equals the shared selected-index state. The
 * selected tab gets white bold text; the others get a fixed color and normal weight. TabRowContent
 * creates one label per tab with the same MutableState, so changing the selection restyles every
 * label.
 */
package app.consent;

import androidx.compose.material.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TabLabelContent implements Function2 {
  public final String label;
  public final int index;
  public final MutableState selectedIndex;

  public TabLabelContent(String label, int index, MutableState selectedIndex) {
    this.label = label;
    this.index = index;
    this.selectedIndex = selectedIndex;
  }

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    Composer composer = (Composer) composerObj;
    if ((((Number) changedObj).intValue() & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
    } else {
      // selectedIndex is read twice, once for color and once for weight, and both reads subscribe
      // this label to the state. For example, with selection 1 the label at index 1 is white and
      // bold, and the label at index 0 is neither.
      JavaComposeCallsKt.TabLabelText(this.label, ((Number) this.selectedIndex.getValue()).intValue() == this.index, composer, 0);
    }
    return Unit.INSTANCE;
  }
}
