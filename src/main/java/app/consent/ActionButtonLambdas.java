/*
 * Holds three composable lambdas, created once at class load, that wrap SaveButton,
 * AcceptAllButton and RejectAllButton, so button rows reuse the same instances across
 * recompositions.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ActionButtonLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-958640078, false, SaveButton.INSTANCE);
  public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-814744101, false, AcceptAllButton.INSTANCE);
  public static final ComposableLambda thirdLambda = ComposableLambdaKt.composableLambdaInstance(-681157190, false, RejectAllButton.instance);
}
