/*
 * Holds four composable lambdas, built once at class load, that wrap LazyConsentItem,
 * EssentialCookiesRow, DetailsButtonContent and DetailsButtonLabel. Composables can pass these
 * shared instances instead of creating new lambdas on each recomposition.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ConsentItemLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(544186959, false, LazyConsentItem.INSTANCE);
  public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-250622493, false, EssentialCookiesRow.instance);
  public static final ComposableLambda thirdLambda = ComposableLambdaKt.composableLambdaInstance(1733934563, false, DetailsButtonContent.INSTANCE);
  public static final ComposableLambda fourthLambda = ComposableLambdaKt.composableLambdaInstance(2087118252, false, DetailsButtonLabel.INSTANCE);
}
