/*
 * Writes a layout node's measure policy and resolved composition locals through Updater, then
 * returns the setter for the composite key hash so the caller can apply it last.
 */
package app.consent;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.jvm.functions.Function2;

public abstract class ComposeNodeHelper {
  public static Function2 updateNode(ComposeUiNode.Companion companion, Composer composer, MeasurePolicy measurePolicy, Composer localsComposer, CompositionLocalMap localMap) {
    // The measure policy goes through the first composer and the locals through the second.
    composer.apply(measurePolicy, companion.getSetMeasurePolicy());
    localsComposer.apply(localMap, companion.getSetResolvedCompositionLocals());
    return companion.getSetCompositeKeyHash();
  }
}
