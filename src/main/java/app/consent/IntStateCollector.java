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

  public IntStateCollector(MutableState state) {
    this.state = state;
  }

  public final Object emit(Object value, Continuation continuation) {
    // intValue truncates, so 2.7 becomes 2; a non-Number emission throws ClassCastException.
    this.state.setValue(((Number) value).intValue());
    return Unit.INSTANCE;
  }
}
