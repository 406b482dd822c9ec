/*
 * Builds a row of Material tabs, one per string in tabs, that share a MutableState holding the
 * selected index. For each tab it remembers a click lambda that writes that tab's index into the
 * state, and composes a TabLabelContent that reads the same state to style the label. Clicking tab
 * 2 sets the state to 2, which marks tab 2 selected and restyles all labels on the next
 * recomposition.
 */
package app.consent;

import androidx.compose.material.TabKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TabRowContent implements Function2 {
  public final List tabs;
  public final MutableState selectedIndex;

  public TabRowContent(List tabs, MutableState selectedIndex) {
    this.tabs = tabs;
    this.selectedIndex = selectedIndex;
  }

  /**
   * Stores the index boxed as an Integer; readers compare it through Number.intValue.
   */
  public static final Unit setSelectedTab(int index, MutableState selectedIndex) {
    selectedIndex.setValue(Integer.valueOf(index));
    return Unit.INSTANCE;
  }

  public final void render(Composer composer, int changed) {
    if ((changed & 11) == 2 && composer.getSkipping()) {
      composer.skipToGroupEnd();
      return;
    }
    Iterable<String> tabs = this.tabs;
    MutableState selectedIndex = this.selectedIndex;
    int i = 0;
    for (String tab : tabs) {
      // The index goes negative only after Integer.MAX_VALUE elements; that case throws instead of
      // producing wrong indices.
      if (i < 0) {
        CollectionsKt.throwIndexOverflow();
      }
      boolean selected = ((Number) selectedIndex.getValue()).intValue() == i;
      // Each tab gets its own replace group, so its remembered click lambda has its own slot. The
      // lambda is rebuilt only when the index changes or no value has been stored yet.
      composer.startReplaceGroup(1981766226);
      boolean indexChanged = composer.changed(i);
      Object remembered = composer.rememberedValue();
      if (indexChanged || remembered == Composer.Companion.getEmpty()) {
        // A final copy of i is needed for the lambda to capture, because i keeps changing in the
        // loop.
        final int tabIndex = i;
        remembered = (Function0) () -> setSelectedTab(tabIndex, selectedIndex);
        composer.updateRememberedValue(remembered);
      }
      Function0 onClick = (Function0) remembered;
      composer.endReplaceGroup();
      JavaComposeCallsKt.TabCall(selected, onClick, (Function2) ComposableLambdaKt.rememberComposableLambda(1431445410, true, new TabLabelContent(tab, i, selectedIndex), composer, 54), composer, 0);
      i++;
    }
  }

  @Override
  public final Object invoke(Object composerObj, Object changedObj) {
    render((Composer) composerObj, ((Number) changedObj).intValue());
    return Unit.INSTANCE;
  }
}
