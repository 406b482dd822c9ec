/*
 * Holds one composable lambda, created once at class load, that wraps ViewDetailsButton for reuse.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ViewDetailsLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-1741045370, false, ViewDetailsButton.INSTANCE);
}
