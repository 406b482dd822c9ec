/*
 * Shows one device-storage entry as a Compose column of text lines: its identifier, type, max age,
 * refresh flag, domains and, when present, its purposes.
 */
package app.consent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrodor.cmp.models.DeviceStorageEntry

/**
 * purposeLookup maps purpose ids to models so that ids can be shown as names.
 */
class StorageEntryDetails(
    private val entry: DeviceStorageEntry,
    private val purposeLookup: Map<Int, PurposeModel>
) {
    @Composable
    fun renderContent() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(entry.identifier, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                "Type: ${entry.type}",
                color = Color(0xFF666666),
                fontSize = 13.sp
            )
            // A zero max age reads as "Session"; any other value is divided into whole days, so
            // 172800 shows "2 days" and 86399 shows "0 days".
            Text(
                "Max Age: ${if (entry.maxAgeSeconds == 0) "Session" else "${entry.maxAgeSeconds / 86400} days"}",
                color = Color(0xFF666666),
                fontSize = 13.sp
            )
            Text(
                "Refresh: ${if (entry.cookieRefresh) "Yes" else "No"}",
                color = Color(0xFF666666),
                fontSize = 13.sp
            )
            // Null domains produce a "Domains: " line with nothing after it.
            val domains = entry.domains ?: emptyList()
            Text(
                "Domains: ${domains.joinToString(", ")}",
                color = Color(0xFF666666),
                fontSize = 13.sp
            )
            val purposes = entry.purposes
            // The purposes line is left out entirely when the list is null or empty.
            if (!purposes.isNullOrEmpty()) {
                // Ids missing from the lookup fall back to a generic label, so id 7 shows as
                // "Purpose 7".
                val labels = purposes.map { id -> purposeLookup[id]?.purposeName ?: "Purpose $id" }
                Text(
                    "Purposes: ${labels.joinToString(", ")}",
                    color = Color(0xFF666666),
                    fontSize = 13.sp
                )
            }
        }
    }
}
