/*
 * Handles a boolean change for one purpose item. It forwards the purpose id and the new value to
 * one of two callbacks, chosen by the checked flag fixed at construction.
 */
package app.consent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToggleChoiceHandler implements Function1 {
  public final boolean checked;
  public final Function2 onChecked;
  public final PurposeModel item;
  public final Function2 onUnchecked;

  public ToggleChoiceHandler(boolean checked, Function2 onChecked, PurposeModel item, Function2 onUnchecked) {
    this.checked = checked;
    this.onChecked = onChecked;
    this.item = item;
    this.onUnchecked = onUnchecked;
  }

  @Override
  public final Object invoke(Object value) {
    // A null value throws NullPointerException on unboxing, before either callback runs.
    Boolean choice;
    (choice = (Boolean) value).booleanValue();
    // The branch depends on the stored flag, not the new value, so this handler always routes to
    // the same callback.
    if (checked) {
      onChecked.invoke(item.getPurposeId(), choice);
    } else {
      onUnchecked.invoke(item.getPurposeId(), choice);
    }
    return Unit.INSTANCE;
  }
}
