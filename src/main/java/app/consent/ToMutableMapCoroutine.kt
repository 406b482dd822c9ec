/*
 * When invoked inside a coroutine scope, replaces the state holder's value with a fresh mutable
 * copy of the initial map.
 */
package app.consent

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ToMutableMapCoroutine(
    private val initialValues: Map<String, Boolean>,
    private val stateHolder: MutableState<Map<String, Boolean>>
) {
    suspend operator fun CoroutineScope.invoke() {
        stateHolder.value = initialValues.toMutableMap()
    }
}
