/*
 * Forwards a boolean change for one VendorModel to a two-argument callback, as the vendor's id and
 * the new value.
 */
package app.consent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BooleanChoiceHandler implements Function1 {
  public final Function2 onChoiceChanged;
  public final VendorModel vendor;

  public BooleanChoiceHandler(Function2 onChoiceChanged, VendorModel vendor) {
    this.onChoiceChanged = onChoiceChanged;
    this.vendor = vendor;
  }

  @Override
  public final Object invoke(Object value) {
    // A null value throws NullPointerException on unboxing, before the callback runs.
    boolean selected = (Boolean) value;
    this.onChoiceChanged.invoke(this.vendor.getId(), selected);
    return Unit.INSTANCE;
  }
}
