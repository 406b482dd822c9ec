/*
 * Click action that stores its VendorModel in a caller-owned MutableState, making that vendor the
 * selected one for any composable that reads the state.
 */
package app.consent;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectVendorAction implements Function0 {
  public final VendorModel vendor;
  public final MutableState selectedVendor;

  public SelectVendorAction(VendorModel vendor, MutableState selectedVendor) {
    this.vendor = vendor;
    this.selectedVendor = selectedVendor;
  }

  @Override
  public final Object invoke() {
    this.selectedVendor.setValue(this.vendor);
    return Unit.INSTANCE;
  }
}
