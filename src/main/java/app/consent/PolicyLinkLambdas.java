/*
 * Holds two composable lambdas, created once at class load, for the dismiss close icon and
 * PrivacyPolicyLinkButton, for callers to reuse.
 */
package app.consent;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class PolicyLinkLambdas {
  public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(948155404, false, DismissIconComposable.instance);
  public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(-1446925978, false, PrivacyPolicyLinkButton.instance);
}
