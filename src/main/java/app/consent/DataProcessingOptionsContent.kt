/*
 * Renders a bold heading above a white card with rounded corners. The card lists each given label
 * as a row with a trailing chevron and dividers between rows, or shows a placeholder message when
 * the list is empty. The border is drawn with the same 12.dp rounded shape as the Surface, so the
 * outline follows its corners. The rows are display-only, since no click handler or state is
 * attached to them.
 */
package app.consent

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun DataProcessingOptionsContent(specialFeatureOptions: List<String>) {
  Column(
    modifier = Modifier.padding(12.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Text(
      modifier = Modifier.padding(bottom = 8.dp),
      text = "Data processing options include:",
      softWrap = true,
      color = Color(0xFF111111),
      fontSize = 15.5.sp,
      fontWeight = FontWeight.Bold,
      lineHeight = 21.sp
    )
    Surface(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(12.dp),
      color = Color.White,
      elevation = 0.dp
    ) {
      Column(
        modifier = Modifier.border(1.dp, Color(0xFFE0E2E8), RoundedCornerShape(12.dp))
      ) {
        // An empty list shows one placeholder line instead of an empty bordered box, so the card
        // never renders with no content.
        if (specialFeatureOptions.isEmpty()) {
          Text(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            text = "No data processing options configured.",
            color = Color(0xFF444444),
            fontSize = 15.sp
          )
        } else {
          // Each label gets its own row in list order, and the index is used only to decide where
          // the dividers go.
          specialFeatureOptions.forEachIndexed { optionIndex, optionLabel ->
            Row(
              modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
              horizontalArrangement = Arrangement.SpaceBetween,
              verticalAlignment = Alignment.CenterVertically
            ) {
              // With weight(1f), the label takes all the width left after the spacer and chevron,
              // so a long label wraps onto more lines rather than pushing the chevron out of the
              // row.
              Text(
                modifier = Modifier.weight(1f),
                text = optionLabel,
                color = Color(0xFF121212),
                fontSize = 15.5.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 21.sp
              )
              // The fixed 10.dp gap keeps the chevron from touching the end of a wrapped label.
              Spacer(modifier = Modifier.width(10.dp))
              Text(
                text = "›",
                color = Color(0xFFC1C5CF),
                fontSize = 22.sp
              )
            }
            // A divider is drawn only between rows. With three labels, indices 0 and 1 get one and
            // index 2 (lastIndex) does not, so no line sits against the card's bottom border.
            if (optionIndex != specialFeatureOptions.lastIndex) {
              Divider(
                color = Color(0xFFE6E7EC),
                thickness = 1.dp,
                startIndent = 0.dp
              )
            }
          }
        }
      }
    }
  }
}
