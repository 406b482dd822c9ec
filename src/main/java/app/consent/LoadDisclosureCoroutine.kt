/*
 * Fetches a country's storage disclosure on the IO dispatcher, then writes the model and the
 * loading, done and error flags into Compose state.
 */
package app.consent

import androidx.compose.runtime.MutableState
import com.cyrodor.cmp.models.StorageDisclosureModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LoadDisclosureCoroutine(countryCode: String, disclosureHolder: MutableState<StorageDisclosureModel?>, loadingState: MutableState<Boolean>, doneState: MutableState<Boolean>, errorState: MutableState<String?>) {
    val model = withContext(Dispatchers.IO) {
        DisclosureFetcher(this, countryCode).fetch()
    }
    disclosureHolder.value = model
    // The loading and done flags change even on a null result, and only a null result sets the
    // error message.
    loadingState.value = false
    doneState.value = true
    if (disclosureHolder.value == null) {
        errorState.value = "Failed to load disclosure data."
    }
}
