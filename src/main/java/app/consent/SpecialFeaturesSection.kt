/*
 * Lists special features under a bold heading, one row each with name, optional description and a
 * native toggle switch embedded through AndroidView. Each switch's state is read from toggleStates
 * by featureId; a tap flips the view at once and reports the new value through onToggle, while the
 * map itself is only read here.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

class SpecialFeaturesSection(
    private val features: List<SpecialFeatureModel>,
    private val toggleStates: Map<Int, Boolean>,
    private val onToggle: (Int, Boolean) -> Unit
) {
    @Composable
    fun Content() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Text(
                text = "Special Features (Master)",
                color = Color(0xFF1976D2),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(4.dp))

            features.forEach { feature ->
                val on = toggleStates[feature.featureId] == true
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) lets the text take the remaining width so the fixed-size switch
                    // stays at the row's end.
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = feature.featureName,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // Blank descriptions are skipped entirely, so no empty line or 2dp gap
                        // appears.
                        if (feature.featureDescription.isNotBlank()) {
                            Text(
                                text = feature.featureDescription,
                                modifier = Modifier.padding(top = 2.dp),
                                color = Color(0xFF666666),
                                fontSize = 13.sp
                            )
                        }
                    }
                    // factory builds the view once; update runs after creation and again on
                    // recomposition with new values, so state and listener are set there to follow
                    // the latest on and onToggle.
                    AndroidView(
                        factory = { ctx: Context ->
                            ToggleSwitch(ctx)
                        },
                        modifier = Modifier
                            .size(51.dp, 32.dp)
                            .padding(end = 8.dp),
                        update = { toggle ->
                            toggle.on = on
                            toggle.setOnClickListener {
                                val newValue = !toggle.on
                                toggle.on = newValue
                                onToggle(feature.featureId, newValue)
                            }
                        }
                    )
                }
            }
        }
    }
}
