/*
 * Compose UI for a privacy consent flow: PrivacyDialog switches between a dimmed bottom banner
 * (PrivacyOverlay) and a full-screen options panel (PrivacyOptionsPanel), and holds the
 * USNatChoices being edited as its own state. The panel keeps no state of its own: each toggle
 * builds a changed copy of USNatChoices and passes it up through onChange, and the dialog hands
 * the latest copy to onSave when Accept is pressed. The smaller cards, toggles, badges and buttons
 * share the same rounded-corner styling and are assembled into these two screens. The cookie
 * policy link opens through openUrl, which ignores any failure to launch a viewer.
 */
package app.consent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color as AndroidColor
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows the banner or the full options panel, depending on showFull; the banner's manage action
 * switches to the panel. Accept-all and required-only go straight to the caller, while the panel's
 * Accept sends the edited choices to onSave.
 */
@Composable
fun PrivacyDialog(
    config: BrandingConfig,
    initiallyVisible: Boolean,
    onAcceptAll: () -> Unit,
    onRequiredOnly: () -> Unit,
    onSave: (USNatChoices) -> Unit
) {
    val ctx = LocalContext.current
    // Null when the composition is not hosted directly in an Activity; the close path then cannot
    // finish anything.
    val act = ctx as? Activity

    // Read only on the first composition; later changes to initiallyVisible do not flip the view.
    var showFull by remember { mutableStateOf(initiallyVisible) }
    // Keyed on brandColor so the colour is parsed again only when that string changes. A null
    // value falls back to the string "#337AA8". A malformed string makes parseColor throw, and
    // runCatching then returns the same colour built from 0xFF337AA8.
    val brand = remember(config.brandColor) {
        runCatching { Color(AndroidColor.parseColor(config.brandColor ?: "#337AA8")) }.getOrDefault(Color(0xFF337AA8))
    }
    // Loaded from storage once and then edited in memory; nothing is written back until onSave
    // runs with these choices.
    var choices by remember { mutableStateOf(ConsentStorage.loadChoices(ctx)) }

    if (!showFull) {
        PrivacyOverlay(
            config = config,
            accentColor = brand,
            onAcceptAll = onAcceptAll,
            onRequiredOnly = onRequiredOnly,
            onManageClick = { showFull = true }
        )
    } else {
        // The panel only reports edits through onChange, and this state is the single source of
        // the choices it shows.
        PrivacyOptionsPanel(
            config = config,
            background = brand,
            choices = choices,
            onChange = { choices = it },
            onClose = {
                if (ConsentStorage.hasStoredDecision(ctx)) act?.finish() else showFull = false
            },
            onAccept = { onSave(choices) }
        )
    }
}

/**
 * Dims the whole screen and pins the consent banner to the bottom centre, passing the three
 * actions through unchanged.
 */
@Composable
fun PrivacyOverlay(
    config: BrandingConfig,
    accentColor: Color,
    onAcceptAll: () -> Unit,
    onRequiredOnly: () -> Unit,
    onManageClick: () -> Unit
) {
    val context = LocalContext.current
    // The app's visible label is read once per composition and reused on each recomposition.
    val brandName = remember {
        context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.30f)),
        contentAlignment = Alignment.BottomCenter
    ) {
        BoxWithConstraints(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp)
        ) {
            noticeContent(
                config = config,
                accent = accentColor,
                brandName = brandName,
                onAgree = onAcceptAll,
                onRequiredOnly = onRequiredOnly,
                onManage = onManageClick,
                context = context
            )(this)
        }
    }
}

/**
 * White rounded button whose label colour comes from the caller. The shared interaction source
 * lets the pressed state follow the Button's own presses.
 */
@Composable
fun ActionButton(
    label: String,
    color: Color,
    onClick: () -> Unit
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Despite the name, this value goes to alpha, so a pressed button is drawn at 0.86 opacity
    // rather than being resized.
    val scale = if (pressed) 0.86f else 1f
    Button(
        onClick = onClick,
        modifier = Modifier
            .shadow(2.dp, RoundedCornerShape(12.dp))
            .alpha(scale),
        interactionSource = interaction,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color.White
        ),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 10.dp)
    ) {
        buttonLabel(label = label, color = color)(this)
    }
}

/**
 * Fixed-size track for the pill toggle. A corner radius of 18dp on a 36dp height makes fully
 * rounded ends.
 */
@Composable
fun PillToggleContentHost(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    BoxWithConstraints(
        modifier = Modifier
            .width(156.dp)
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFDCE7EE))
            .border(1.dp, Color.Black.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
    ) {
        PillToggleContent(enabled = checked, onSelected = onCheckedChange).run { content() }
    }
}

/**
 * Small teal label reading "ACTIVE" with white bold text.
 */
@Composable
fun ActiveBadge() {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF3CA096))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = "ACTIVE",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * A 36dp box with an 18dp radius forms a circle. The click area covers the whole box, not just the
 * 17dp icon.
 */
@Composable
fun CloseButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White.copy(alpha = 0.14f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            tint = Color.White,
            modifier = Modifier.size(17.dp)
        )
    }
}


/**
 * Shared card frame. Padding is applied after the background and border, so it spaces the content
 * inside the card rather than around it.
 */
@Composable
fun ConsentCard(content: @Composable ColumnScope.() -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White.copy(alpha = 0.88f))
            .border(1.dp, Color.Black.copy(alpha = 0.05f), RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}


/**
 * Card with a title and description but no toggle, used for the essential storage entry that the
 * user cannot switch off.
 */
@Composable
fun TitledDescription(
    title: String,
    description: String
) {
    ConsentCard {
        ConsentCardContent(
            title = title,
            subtitle = description
        )
    }
}

// Title and subtitle in the toggle card's text styles, for cards without a toggle.
@Composable
private fun ConsentCardContent(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = title, color = Color(0xFF0C5074), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(text = subtitle, color = Color(0xFF1F2937), fontSize = 15.sp)
    }
}

/**
 * Card with a toggle whose checked value is owned by the caller. Taps are only reported through
 * onCheckedChange, so the switch moves only if the caller feeds back a new value.
 */
@Composable
fun OptionToggle(
    title: String,
    description: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    ConsentCard {
        ToggleCardContent(description = description, title = title, checked = checked, onCheckedChange = onCheckedChange).run { content() }
    }
}

/**
 * weight(1f) splits the parent Row equally among all tabs. An unselected tab uses the same dark
 * colour at 70% opacity.
 */
@Composable
fun RowScope.TabItem(title: String, selected: Boolean, onClick: () -> Unit) {
    val color = if (selected) Color(0xFF111827) else Color(0xFF111827).copy(alpha = 0.7f)
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            color = color,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

 @Composable
fun PrivacyOptionsPanel(
    config: BrandingConfig,
    background: Color,
    choices: USNatChoices,
    onChange: (USNatChoices) -> Unit,
    onClose: () -> Unit,
    onAccept: () -> Unit
) {
    val context = LocalContext.current
    // A blank value or "#" counts as no policy link; the link text is then dimmed and made
    // unclickable.
    val policyUrl = config.privacyUrl?.takeIf { it.isNotBlank() && it != "#" }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(16.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "WE VALUE YOUR PRIVACY",
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )

                CloseButton(onClose)
            }

            Spacer(Modifier.height(8.dp))
            Text(
                text = "Please select the privacy options you want to apply.",
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "You can update your choices at any time.",
                color = Color.White.copy(alpha = 0.92f),
                fontSize = 14.sp
            )
        }
        VerticalSpacerHelper.addVerticalSpacer(12f, modifier = Modifier)

        // weight(1f) gives this column all height left between the header and the footer, and
        // verticalScroll scrolls only this list. The header and Accept button therefore stay
        // visible on small screens.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalSpacerHelper.addVerticalSpacer(14f, modifier = Modifier)

            TitledDescription(
                "Veridane CMP Essential",
                "Required storage used to store and apply your consent choices and ensure proper operation of the CMP."
            )
            VerticalSpacerHelper.addVerticalSpacer(14f, modifier = Modifier)
            // Each toggle sends a copy of the current choices with one field changed. The dialog
            // stores that copy and it comes back here on the next recomposition.
            OptionToggle(
                "Analytics / Measurement",
                "Allow storage to measure usage and improve performance.",
                choices.allowAnalytics,
                { allowed -> onChange(choices.copy(allowAnalytics = allowed)) }
            )
            VerticalSpacerHelper.addVerticalSpacer(14f, modifier = Modifier)
            OptionToggle(
                "Advertising / Marketing",
                "Allow storage for advertising and marketing activities.",
                choices.allowAdvertising,
                { allowed -> onChange(choices.copy(allowAdvertising = allowed)) }
            )
            VerticalSpacerHelper.addVerticalSpacer(14f, modifier = Modifier)
            OptionToggle(
                "Do not sell or share my personal information",
                "Opt out of the sale or sharing of your personal information.",
                choices.saleOptOut && choices.sharingOptOut,
                { allowed -> onChange(choices.copy(saleOptOut = allowed, sharingOptOut = allowed)) }
            )
            VerticalSpacerHelper.addVerticalSpacer(14f, modifier = Modifier)
            OptionToggle(
                "Do not use my data for targeted advertising",
                "Opt out of targeted advertising based on your activity across apps or websites.",
                choices.targetedAdvertisingOptOut,
                { allowed -> onChange(choices.copy(targetedAdvertisingOptOut = allowed)) }
            )
            VerticalSpacerHelper.addVerticalSpacer(14f, modifier = Modifier)
            OptionToggle(
                "Limit the use of my sensitive personal information",
                "Limit certain processing of sensitive personal information where applicable.",
                choices.sensitiveDataProcessingOptOut,
                { allowed -> onChange(choices.copy(sensitiveDataProcessingOptOut = allowed)) }
            )

            Spacer(Modifier.height(14.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Both the opacity and the clickable flag depend on policyUrl, so a missing link looks
            // and acts disabled.
            Text(
                text = "Cookie Policy",
                color = Color.White.copy(alpha = if (policyUrl != null) 0.92f else 0.55f),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable(enabled = policyUrl != null) {
                    policyUrl?.let { openUrl(context, it) }
                }
            )
        }

        Spacer(Modifier.height(12.dp))
        // Accept only calls the callback. The choices themselves are taken from the dialog's state
        // by the caller of this panel.
        AcceptButton(onAccept)
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Full-width dark blue button with at least 52dp of height. As in ActionButton, pressing lowers
 * its opacity to 0.86.
 */
@Composable
fun AcceptButton(onClick: () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    val scale = if (pressed) 0.86f else 1f
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .shadow(10.dp, RoundedCornerShape(12.dp))
            .heightIn(min = 52.dp)
            .alpha(scale),
        interactionSource = interaction,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(0xFF054677)
        ),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp),
        content = buttonLabel(label = "Accept", color = Color.White)
    )
}

/**
 * Asks the system to open the URL with an ACTION_VIEW intent.
 */
fun openUrl(context: Context, url: String) {
    // Any exception from startActivity, such as having no app that can handle the link, is
    // swallowed, and the tap then does nothing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

// Copy of the Java choices value with the named flags changed, as a data class copy would give.
internal fun USNatChoices.copy(
    saleOptOut: Boolean = this.saleOptOut,
    sharingOptOut: Boolean = this.sharingOptOut,
    targetedAdvertisingOptOut: Boolean = this.targetedAdvertisingOptOut,
    sensitiveDataProcessingOptOut: Boolean = this.sensitiveDataProcessingOptOut,
    allowAnalytics: Boolean = this.allowAnalytics,
    allowAdvertising: Boolean = this.allowAdvertising
) = USNatChoices(saleOptOut, sharingOptOut, targetedAdvertisingOptOut, sensitiveDataProcessingOptOut, allowAnalytics, allowAdvertising)
