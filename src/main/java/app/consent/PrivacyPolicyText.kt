/*
 * Row-scoped composable that shows the fixed text "Privacy policy" at 16sp in blue.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.PrivacyPolicyText(){
    Text(
        text = "Privacy policy",
        color = Color(0xFF1976D2),
        fontSize = 16.sp
    )
}
