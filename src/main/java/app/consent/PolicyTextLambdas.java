/*
 * Holds three composable lambdas, created once at class load, for the close icon,
 * PrivacyPolicyText and LegitimateInterestText, so screens reuse these instances instead of making
 * new lambdas.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class PolicyTextLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-1407169984, false, CloseIconComposable.instance);
  public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-1934766085, false, PrivacyPolicyText.INSTANCE);
  public static final ComposableLambda thirdLambda = ComposableLambdaKt.composableLambdaInstance(1865557529, false, LegitimateInterestText.INSTANCE);
}
