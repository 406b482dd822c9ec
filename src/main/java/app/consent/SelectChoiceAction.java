/*
 * Click action that stores its VendorModel in a caller-owned MutableState, making that vendor the
 * selected one for any composable that reads the state.
 */
package app.consent;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectChoiceAction implements Function0 {
  public final VendorModel choice;
  public final MutableState selectedChoice;

  public SelectChoiceAction(VendorModel choice, MutableState selectedChoice) {
    this.choice = choice;
    this.selectedChoice = selectedChoice;
  }

  @Override
  public final Object invoke() {
    this.selectedChoice.setValue(this.choice);
    return Unit.INSTANCE;
  }
}
