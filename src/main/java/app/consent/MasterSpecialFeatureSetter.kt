/*
 * Adapts a two-argument function call into setMasterSpecialFeature, returning that call's result
 * and using the held MutableState.
 */
package app.consent

import androidx.compose.runtime.MutableState

internal class MasterSpecialFeatureSetter(private val state: MutableState<ConsentState>) : (Int, Boolean) -> Unit {
    override fun invoke(specialFeatureIndex: Int, enabled: Boolean) =
        setMasterSpecialFeature(state, specialFeatureIndex, enabled)
}
