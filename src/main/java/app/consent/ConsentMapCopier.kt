/*
 * Makes a coroutine block that sets the target state to a new mutable copy of source.
 */
package app.consent

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun consentMapCopier(
    source: Map<String, Boolean>,
    target: MutableState<MutableMap<String, Boolean>>,
): suspend CoroutineScope.() -> Unit = {
    target.value = source.toMutableMap()
}
