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
  public final VendorModel choice;

  public BooleanChoiceHandler(Function2 function2, VendorModel vendorModel) {
    this.onChoiceChanged = function2;
    this.choice = vendorModel;
  }

  @Override
  public final Object invoke(Object value) {
    // A null value throws NullPointerException on unboxing, before the callback runs.
    Boolean selected;
    (selected = (Boolean) value).booleanValue();
    this.onChoiceChanged.invoke(this.choice.getId(), selected);
    return Unit.INSTANCE;
  }
}
