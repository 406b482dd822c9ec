/*
 * Handles a boolean change for one purpose item. It forwards the purpose id and the new value to
 * one of two callbacks, chosen by the isLiOnly flag fixed at construction.
 */
package app.consent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ToggleChoiceHandler implements Function1 {
  public final boolean isLiOnly;
  public final Function2 onPurposeChanged;
  public final PurposeModel item;
  public final Function2 onVendorChanged;

  public ToggleChoiceHandler(boolean isLiOnly, Function2 onPurposeChanged, PurposeModel item, Function2 onVendorChanged) {
    this.isLiOnly = isLiOnly;
    this.onPurposeChanged = onPurposeChanged;
    this.item = item;
    this.onVendorChanged = onVendorChanged;
  }

  @Override
  public final Object invoke(Object value) {
    // A null value throws NullPointerException on unboxing, before either callback runs.
    boolean choice = (Boolean) value;
    // The branch depends on the stored flag, not the new value, so this handler always routes to
    // the same callback.
    if (isLiOnly) {
      onPurposeChanged.invoke(item.getPurposeId(), choice);
    } else {
      onVendorChanged.invoke(item.getPurposeId(), choice);
    }
    return Unit.INSTANCE;
  }
}
