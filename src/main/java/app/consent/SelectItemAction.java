/*
 * Click action that marks a purpose item as selected and opens a dialog, by writing to two Compose
 * states owned by the caller.
 */
package app.consent;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectItemAction implements Function0 {
  public final PurposeModel item;
  public final MutableState selectedItem;
  public final MutableState showDialog;

  public SelectItemAction(PurposeModel item, MutableState selectedItem, MutableState showDialog) {
    this.item = item;
    this.selectedItem = selectedItem;
    this.showDialog = showDialog;
  }

  @Override
  public final Object invoke() {
    // Composables that read these states see both writes on their next recomposition.
    selectedItem.setValue(item);
    showDialog.setValue(Boolean.TRUE);
    return Unit.INSTANCE;
  }
}
