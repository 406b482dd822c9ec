/*
 * Renders a storage-disclosure sheet in Compose for one vendor model. A white card fills 82% of
 * the available height, centred in a transparent full-size box, with a scrollable column of
 * storage entries and domains and a close button overlaid at the top end. The constructor fixes
 * the dismiss callback, the model and the labels, and invoking the instance draws the sheet. Both
 * the close button and the Back button call the same onDismiss; the sheet keeps no state of its
 * own beyond the scroll position.
 */
package app.consent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrodor.cmp.models.StorageDisclosureModel

/**
 * model may be null, which swaps the whole body for an error message; labels is passed unchanged
 * to every StorageEntryCard.
 */
internal class DisclosureSheet(
    private val onDismiss: () -> Unit,
    private val model: StorageDisclosureModel?,
    private val labels: Map<Int, PurposeModel>
) {
    /**
     * The invoke operator lets callers write sheet() inside their own composables.
     */
    @Composable
    operator fun invoke() {
        Box(Modifier.fillMaxSize().background(Color.Transparent)) {
            Surface(
                modifier = Modifier.fillMaxWidth().fillMaxHeight(0.82f).align(Alignment.Center),
                shape = RoundedCornerShape(7.dp),
                color = Color.White,
                elevation = 16.dp
            ) {
                // The Column and the IconButton share this Box, and the IconButton comes second so
                // it draws over the scrolled content. The column's 40 dp top padding clears that
                // button, which reaches 6 dp offset plus 32 dp size = 38 dp.
                Box(Modifier.fillMaxSize()) {
                    // Scrollable content with padding
                    Column(
                        Modifier.fillMaxSize()
                            .padding(start = 20.dp, top = 40.dp, end = 20.dp, bottom = 12.dp)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Title
                        Text(
                            "Device Storage Disclosure",
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(bottom = 12.dp)
                        )
                        Divider()
                        Spacer(Modifier.height(10.dp))

                        // With a null model only this message shows and the Back button below is
                        // skipped, so the top-end close button is the only way to dismiss the
                        // sheet.
                        if (model == null) {
                            Text("No disclosure data available for this vendor.", color = Color.Red)
                        } else {
                            // Disclosures section
                            if (model.disclosures.isNotEmpty()) {
                                Text("Storage Entries", color = Color.Gray, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(8.dp))
                                // Entries keep the model's order, and each one is drawn by
                                // StorageEntryCard with the shared labels.
                                model.disclosures.forEach { entry ->
                                    StorageDisclosureUi.StorageEntryCard(entry, labels)
                                }
                            }
                            
                            // Domains section
                            if (model.domains.isNotEmpty()) {
                                androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(16.dp))
                                Text("Domains", color = Color.Gray, fontWeight = FontWeight.Bold)
                                Spacer(Modifier.height(8.dp))
                                // A null use leaves a trailing space; for example, domain cdn with
                                // no use gives "cdn ".
                                model.domains.forEach { dom ->
                                    val domainText = dom.domain + " " + (dom.use ?: "")
                                    Text(
                                        domainText,
                                        fontSize = 15.sp,
                                        color = Color.Black,
                                        modifier = Modifier.padding(bottom = 3.dp)
                                    )
                                }
                            }
                            
                            // Fallback when no data
                            if (model.disclosures.isEmpty() && model.domains.isEmpty()) {
                                // Shown only when both lists are empty; a model with either list
                                // filled skips it.
                                Text("This vendor did not provide any device storage disclosure data.", color = Color.Gray)
                            }
                            
                            // Spaces the Back button from the last section, whichever of the three
                            // blocks above was drawn.
                            Spacer(Modifier.height(14.dp))

                            // Back button at bottom center
                            Button(
                                onClick = onDismiss,
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                                    .padding(top = 12.dp)
                                    .fillMaxWidth(0.4f),
                                colors = ButtonDefaults.buttonColors(backgroundColor = Color(0xFF1976D2))
                            ) { Text("Back") }
                        }
                    }

                    // Close X button at top-end
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier.align(Alignment.TopEnd).padding(top = 6.dp, end = 8.dp).size(32.dp)
                            .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(16.dp))
                    ) { Text("×") }
                }
            }
        }
    }
}
