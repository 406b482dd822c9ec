/*
 * Flow collector that copies the int value of each emitted number into a Compose MutableState, so
 * UI that reads the state recomposes on each emission.
 */
package app.consent;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class IntStateCollector implements FlowCollector {
  public final MutableState state;

  public IntStateCollector(MutableState mutableState) {
    this.state = mutableState;
  }

  public final Object emit(Object value, Continuation continuation) {
    // intValue truncates, so 2.7 becomes 2; a non-Number emission throws ClassCastException.
    int intValue = ((Number) value).intValue();
    this.state.setValue(intValue);
    return Unit.INSTANCE;
  }
}
