/*
 * Holds one composable lambda, created once at class load, that wraps SubmitButtonContent for
 * reuse.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class SubmitButtonLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-659352060, false, SubmitButtonContent.INSTANCE);
}
