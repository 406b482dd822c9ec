/*
 * Row-scoped composable label for a submit button, showing fixed bold white 15sp text, so it
 * belongs inside a Row content slot.
 */
package app.consent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.SubmitButtonContent() {
    Text(
        text  = "SUBMIT ALL PREFERENCES",
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold
    )
}
