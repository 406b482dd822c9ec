/*
 * Holds one composable lambda, created once at class load, that wraps ViewDetailsButton for reuse.
 */
package app.consent;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public abstract class ViewDetailsLambdas {
  // The block is the row-scoped function the lambda runs, so composing it draws the button.
  public static final ComposableLambda viewDetailsButton = ComposableLambdaKt.composableLambdaInstance(-1741045370, false,
      (Function3<RowScope, Composer, Integer, Unit>) (scope, composer, changed) -> {
        ViewDetailsButton.INSTANCE.Content(scope, composer, 0);
        return Unit.INSTANCE;
      });
}
