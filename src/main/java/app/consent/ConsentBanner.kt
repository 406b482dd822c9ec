/*
 * Builds the consent notice card as a content lambda for a BoxWithConstraints scope. The card has
 * a header with a logo or the brand name, then a scrollable notice whose action phrases are bold
 * and whose cookie policy phrase can link to the privacy address. A Manage Choices link and the
 * action buttons follow. Taps run the three callbacks, and the config decides whether a logo, a
 * policy link and a Required Only button appear. The card's height is capped relative to the
 * height available where the lambda is invoked.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Returns an uncomposed lambda, and maxHeight inside it comes from the BoxWithConstraints scope
 * that invokes it.
 */
fun noticeContent(
    accent: Color,
    onManage: () -> Unit,
    config: BrandingConfig,
    brandName: String,
    context: Context,
    onRequiredOnly: () -> Unit,
    onAgree: () -> Unit,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val innerPad = 22.dp
    // A blank or "#" policy address means there is no link to show.
    val privacyUrl = config.privacyUrl?.takeUnless { it.isBlank() || it == "#" }

    val cookiePolicySuffix = "Cookie Policy"

    Box(
        Modifier
            .fillMaxWidth()
            .heightIn(max = maxHeight * 0.85f)
            .shadow(18.dp, RoundedCornerShape(22.dp), clip = false)
            .clip(RoundedCornerShape(22.dp))
            .background(accent)
    ) {
        // The card is capped at 85% of maxHeight, so 800dp gives 680dp. The shadow comes before
        // the clip, so it falls outside the rounded corners instead of being clipped away.
        Column(Modifier.fillMaxSize().padding(horizontal = innerPad, vertical = 22.dp)) {
            // weight(1f) gives the scrolling header and notice only the space left after the link
            // and buttons below. Those stay visible while long text scrolls.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The weighted spacer pushes the logo or the brand name to the right edge
                        // of the row.
                        Spacer(Modifier.weight(1f))

                        // A null or blank logo address falls back to showing the brand name as
                        // text.
                        if (!config.logoUrl.isNullOrBlank()) {
                            AsyncImage(
                                model = config.logoUrl,
                                contentDescription = "Logo",
                                modifier = Modifier
                                    .height(28.dp)
                                    .widthIn(max = 170.dp)
                            )
                        } else {
                            Text(
                                text = brandName,
                                color = androidx.compose.ui.graphics.Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                textAlign = TextAlign.Right
                            )
                        }
                    }

                    Text(
                        "WE VALUE YOUR PRIVACY",
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                    )
                }

                // Cached across recompositions and rebuilt when privacyUrl or brandName changes,
                // since the link annotation and the text depend on them.
                val noticeText = remember(privacyUrl, brandName) {
                    val template =
                        "This app uses required storage for essential functionality, along with optional " +
                            "storage to enhance your experience, measure usage, and support marketing " +
                            "activities. Select “Agree & Proceed” to allow all, “Required Only” to allow " +
                            "essential only, or “Manage Choices” to customize your preferences. To learn more " +
                            "about how {brand} processes personal data, please review our {cookiePolicy}."

                    // Placeholders are filled first, so the style ranges below index into the
                    // final text, inserted brand name included.
                    val text = template
                        .replace("{brand}", brandName)
                        .replace("{cookiePolicy}", cookiePolicySuffix)

                    buildAnnotatedString {
                        append(text)

                        // Each phrase appears once in the template, inside curly quotes. A brand
                        // name that contains one of them would be bolded too.
                        val bold = listOf("Agree & Proceed", "Required Only", "Manage Choices")
                        for (chunk in bold) {
                            var idx = text.indexOf(chunk)
                            while (idx >= 0) {
                                addStyle(
                                    SpanStyle(fontWeight = FontWeight.SemiBold),
                                    idx,
                                    idx + chunk.length
                                )
                                // Resuming past the end of the match finds later occurrences that
                                // don't overlap, and the loop ends when indexOf returns -1.
                                idx = text.indexOf(chunk, idx + chunk.length)
                            }
                        }

                        // Without a usable address, the cookie policy phrase stays plain and
                        // cannot be tapped.
                        if (privacyUrl != null) {
                            // Only the first occurrence is styled and linked. If the phrase is
                            // absent, indexOf returns -1 and no link is added.
                            val idx = text.indexOf(cookiePolicySuffix)
                            if (idx >= 0) {
                                val start = idx
                                val end = idx + cookiePolicySuffix.length
                                addStyle(
                                    SpanStyle(
                                        fontWeight = FontWeight.SemiBold,
                                        textDecoration = TextDecoration.Underline
                                    ),
                                    start,
                                    end
                                )
                                // The click handler below looks up this URL tag by character
                                // offset.
                                addStringAnnotation("URL", privacyUrl, start, end)
                            }
                        }
                    }
                }

                // A tap asks for URL annotations that cover the tapped character. Taps outside the
                // linked phrase find none and do nothing. A hit passes the address and context to
                // openUrl.
                ClickableText(
                    text = noticeText,
                    style = TextStyle(
                        color = androidx.compose.ui.graphics.Color.White,
                        fontSize = 14.sp
                    ),
                    onClick = { offset ->
                        noticeText.getStringAnnotations("URL", offset, offset)
                            .firstOrNull()
                            ?.let { openUrl(context, it.item) }
                    }
                )
            }

            Spacer(Modifier.height(10.dp))

            // The text is clickable across the full width, so the tap target spans the card and
            // not only the words.
            Text(
                text = "Manage Choices",
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onManage)
            )

            Spacer(Modifier.height(12.dp))

            // The centered arrangement keeps a lone Agree & Proceed button in the middle when
            // Required Only is hidden.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top
            ) {
                // Shown only when the config allows it, and a tap runs onRequiredOnly.
                if (config.showRejectButton) {
                    ActionButton("Required Only", accent, onRequiredOnly)
                }

                // Shown whatever the config says, and a tap runs onAgree.
                ActionButton("Agree & Proceed", accent, onAgree)
            }
        }
    }
}
