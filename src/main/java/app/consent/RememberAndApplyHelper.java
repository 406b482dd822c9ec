/*
 * Stores value as the composer's remembered value, then applies block to the current node with
 * argument as its argument.
 */
package app.consent;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public abstract class RememberAndApplyHelper {
  public static void updateAndApply(int value, Composer composer, int argument, Function2 block) {
    composer.updateRememberedValue(Integer.valueOf(value));
    composer.apply(Integer.valueOf(argument), block);
  }
}
