/*
 * Adapts a two-argument function call into setMasterSpecialFeature, always passing the held
 * MutableState along.
 */
package app.consent

import androidx.compose.runtime.MutableState

internal class MasterSpecialFeatureToggle(private val state: MutableState<ConsentState>) : (Int, Boolean) -> Unit {
    override fun invoke(specialFeatureIndex: Int, enabled: Boolean) {
      setMasterSpecialFeature(state, specialFeatureIndex, enabled)
    }
}
