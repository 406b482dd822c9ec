/*
 * Holds two composable lambdas, built once at class load, that wrap CloseButtonContent and the
 * black close icon so callers share the same instances.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class CloseButtonLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(1960842904, false, CloseButtonContent.instance);
  public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-1957808050, false, BlackCloseIconComposable.instance);
}
