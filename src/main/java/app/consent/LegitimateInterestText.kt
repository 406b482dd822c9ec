/*
 * Row-scoped composable that shows a fixed legitimate-interest caption at 16sp, in the same blue
 * as PrivacyPolicyText.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.LegitimateInterestText(){
    Text(
        text = "Legitimate Interest: Vendor\u2019s explanation",
        color = Color(0xFF1976D2),
        fontSize = 16.sp
    )
}
