/*
 * Shows a device-storage disclosure as a full-width dialog and draws single storage entries as
 * cards. Both composables only set up the container and hand the model or entry, together with the
 * purpose lookup map, to DisclosureSheet or StorageEntryDetails, which draw the content.
 */
package app.consent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cyrodor.cmp.models.DeviceStorageEntry
import com.cyrodor.cmp.models.StorageDisclosureModel

internal object StorageDisclosureUi {
    @Composable
    fun StorageDisclosureDialog(
        visible: Boolean,
        model: StorageDisclosureModel?,
        purposeLookup: Map<Int, PurposeModel> = emptyMap(),
        onDismiss: () -> Unit
    ) {
        // Returning early removes the dialog from composition entirely, so the caller hides it by
        // recomposing with visible set to false, typically from its onDismiss handler.
        if (!visible) return
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            DisclosureSheet(onDismiss, model, purposeLookup)()
        }
    }

    @Composable
    fun StorageEntryCard(entry: DeviceStorageEntry, purposeLookup: Map<Int, PurposeModel>) {
        // The 6dp bottom padding spaces cards apart when several are stacked in a column.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            shape = RoundedCornerShape(10.dp),
            backgroundColor = Color(0xFFF8FAFF),
            border = null,
            elevation = 2.dp
        ) {
            StorageEntryDetails(entry = entry, purposeLookup = purposeLookup).renderContent()
        }
    }
}
