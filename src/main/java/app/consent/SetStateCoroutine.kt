/*
 * Writes a Boolean into a Compose state from a suspend context.
 */
package app.consent

import androidx.compose.runtime.MutableState

private suspend fun SetStateCoroutine(value: Boolean, state: MutableState<Boolean>) {
    state.value = value
}
