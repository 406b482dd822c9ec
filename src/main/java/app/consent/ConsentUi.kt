/*
 * Renders a consent prompt in Compose: a dimmed full-screen box holds either a rounded bottom
 * sheet with a summary and action buttons, or a full-screen detail view once the user asks for
 * details. ConsentScreen owns the showDetails flag, ConsentPanel's vendor link and settings button
 * set it, and the detail view's onBack callback clears it. Accept and reject choices go out
 * through onConsentAction as ConsentAction values. The sheet's summary counts stacks and vendors
 * from the gvlJson value when it is present. Helpers decode inline data-URI logos into bitmaps and
 * shorten URIs into short descriptive strings.
 */
package app.consent

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.consent.VerticalSpacerHelper.addVerticalSpacer
import coil.compose.AsyncImage
import com.cyrodor.cmp.CyroDorCMP
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun ConsentScreen(
    config: BrandingConfig,
    purposes: List<PurposeModel>,
    vendors: List<VendorModel>,
    consentState: ConsentState,
    onConsentAction: (ConsentAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Lives only in this composition, so the sheet or detail choice is lost if ConsentScreen
    // leaves the composition.
    val showDetails = remember { mutableStateOf(false) }
    // Recomputed only when brandColor changes; a null colour uses the default hex, and a malformed
    // string makes parseColor throw, which runCatching turns into the same default.
    val accent = remember(config.brandColor) {
        runCatching {
            Color(android.graphics.Color.parseColor(config.brandColor ?: "#1F6FA8"))
        }.getOrDefault(Color(0xFF1F6FA8))
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0x88000000)),
        contentAlignment = Alignment.BottomCenter
    ) {
        // When details are shown, the detail view fills the whole box and the early return below
        // skips the bottom sheet, so only one of the two is drawn at a time.
        if (showDetails.value) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(0.dp),
                color = Color.White,
                elevation = 0.dp
            ) {
                ConsentScreen(
                    state = config,
                    purposes = purposes,
                    vendors = vendors,
                    consentState = consentState,
                    onConfirm = onConsentAction,
                    isVisible = showDetails
                )
            }
            // Leaves only the Box content lambda, not ConsentScreen, so the dimmed background
            // stays under the detail view.
            return@Box
        }

        // The sheet takes 72% of the box height and sits at the bottom because of the box's
        // BottomCenter alignment.
        Surface(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .fillMaxWidth()
                .fillMaxHeight(0.72f),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            elevation = 16.dp
        ) {
            // ConsentDialogContent sends AcceptAllAction or RejectAllAction through onConsentAction,
            // shows the reject button unless the config sets it to false, and opens the details.
            ConsentDialogContent(config, vendors, accent.value.toLong(), onConsentAction, showDetails).render(currentComposer, 0)
        }
    }
}

@Composable
@JvmName("ConsentPanel")
fun ConsentPanel(
    config: BrandingConfig,
    vendors: List<VendorModel>,
    accent: Color,
    onAcceptAll: () -> Unit,
    onRejectAll: () -> Unit,
    showRejectButton: Boolean,
    onViewDetails: () -> Unit
) {
    // A null or empty selectedVendorIds falls back to every vendor id, so the summary never counts
    // zero vendors just because no selection was configured.
    val selectedVendorIds = remember(config.selectedVendorIds, vendors) {
        config.selectedVendorIds?.takeIf { it.isNotEmpty() } ?: vendors.map { it.id }
    }
    // Keyed on config, the chosen ids and vendors, so the vendor scan and stack filter rerun only
    // when one of those changes, not on every recomposition.
    val preview = remember(config, selectedVendorIds, vendors) {
        val gvl = CyroDorCMP.gvlJson
        if (gvl != null) {
            val vendorIds = selectedVendorIds.toSet()
            val purposeIds = mutableSetOf<Int>()
            val specialFeatureIds = mutableSetOf<Int>()
            // Collects every purpose id each chosen vendor declares in purposes, legIntPurposes or
            // flexiblePurposes, except purpose id 1, which is never added; these sets feed the
            // stack filter below.
            GvlParser.parseVendors(gvl, vendorIds).forEach { vendor ->
                val purposes = GvlParser.toIntList(vendor.opt("purposes"))
                val legInt = GvlParser.toIntList(vendor.opt("legIntPurposes"))
                val flexible = GvlParser.toIntList(vendor.opt("flexiblePurposes"))
                (purposes + legInt + flexible).forEach { id ->
                    if (id != 1) purposeIds += id
                }
                // Special features may arrive as a JSONArray or a Kotlin List; list entries that
                // are not numbers are dropped, while optInt yields 0 for non-numeric JSONArray
                // entries, and anything else gives no features.
                val specialFeatures = when (val sf = vendor.opt("specialFeatures")) {
                    is JSONArray -> (0 until sf.length()).map { sf.optInt(it) }
                    is List<*> -> sf.mapNotNull { (it as? Number)?.toInt() }
                    else -> emptyList()
                }
                specialFeatureIds += specialFeatures
            }
            // A stack counts when all of its purposes, or any of its special features, are used by the vendors.
            val stacks = GvlParser.parseStacks(gvl).filter { stack ->
                (stack.purposes.isNotEmpty() && stack.purposes.all { it in purposeIds }) ||
                    (stack.specialFeatures.isNotEmpty() && stack.specialFeatures.any { it in specialFeatureIds })
            }
            val stackNames = stacks.map { it.name }.let { names ->
                if (names.size > 5) names.take(5) + names.drop(5) else names
            }
            // vendorCount counts distinct ids here because of toSet, but the branch below uses the
            // raw list size, so ids [3, 3, 7] give 2 with gvlJson and 3 without.
            FirstLayerPreview(
                stackNames = stackNames,
                stacksCount = stacks.size,
                vendorCount = vendorIds.size
            )
        } else {
            // Without gvlJson there is nothing to match stacks against, so the summary shows no
            // stack names and a count of zero.
            FirstLayerPreview(
                stackNames = emptyList(),
                stacksCount = 0,
                vendorCount = selectedVendorIds.size
            )
        }
    }
    // Toggled only by the processing-options text, and only when there are more than five stacks
    // to reveal.
    var showMoreOptions by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The weighted, scrollable column takes the space left over after the button column below,
        // so long text scrolls while the buttons stay visible.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Whitespace-only or blank logo URLs become null, so no logo is drawn for them.
            val logoUrl = config.logoUrl?.trim()?.takeIf { it.isNotBlank() }
            // Decoding runs once per distinct logoUrl; a URL that is not a data URI, or one that
            // fails to decode, yields null and falls through to AsyncImage.
            val logoBitmap = remember(logoUrl) {
                logoUrl?.let { decodeDataUri(it) }
            }
            if (logoBitmap != null) {
                Image(
                    bitmap = logoBitmap.asImageBitmap(),
                    contentDescription = "Logo",
                    modifier = Modifier
                        .width(110.dp)
                        .height(54.dp)
                        .padding(top = 24.dp, bottom = 10.dp),
                    contentScale = ContentScale.Fit
                )
            } else if (logoUrl != null) {
                // Receives the raw string, so a data URI that BitmapFactory could not decode is
                // still handed to the image loader.
                AsyncImage(
                    model = logoUrl,
                    contentDescription = "Logo",
                    modifier = Modifier
                        .width(110.dp)
                        .height(54.dp)
                        .padding(top = 24.dp, bottom = 10.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Text(
                text = "We and selected partners use device identifiers and similar technologies to store or access information on your device. This supports essential functionality, analytics, and personalised content.",
                fontSize = 16.sp,
                color = Color(0xFF111111),
                lineHeight = 25.sp
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "You can accept, refuse, or manage your choices anytime.",
                fontSize = 16.sp,
                color = Color(0xFF111111),
                lineHeight = 25.sp
            )
            addVerticalSpacer(14f, Modifier)
            purposeSummary(preview.stackNames, showMoreOptions)
            addVerticalSpacer(10f, Modifier)
            // With more than five stacks the line becomes a toggle, e.g. 7 stacks shows "View data
            // processing options (7)", then "Hide data processing options" after a tap; with 3
            // stacks it reads "Data processing options (3)" and is not clickable.
            val processingText = if (preview.stacksCount > 5) {
                if (showMoreOptions) "Hide data processing options"
                else "View data processing options (${preview.stacksCount})"
            } else {
                "Data processing options (${preview.stacksCount})"
            }
            // Accent colour, medium weight and underline mark the line as a link only in the
            // clickable case.
            val processingColor = if (preview.stacksCount > 5) accent else Color(0xFF6E7280)
            val processingWeight = if (preview.stacksCount > 5) FontWeight.Medium else FontWeight.Normal
            val processingUnderline = if (preview.stacksCount > 5) {
                TextDecoration.Underline
            } else {
                TextDecoration.None
            }
            Text(
                text = processingText,
                fontSize = 16.sp,
                color = processingColor,
                fontWeight = processingWeight,
                textDecoration = processingUnderline,
                modifier = Modifier.fillMaxWidth().then(
                    if (preview.stacksCount > 5) Modifier.clickable { showMoreOptions = !showMoreOptions } else Modifier
                )
            )
            addVerticalSpacer(12f, Modifier)
            Divider(color = Color(0xFFE8E9EE), thickness = 1.dp)
            addVerticalSpacer(12f, Modifier)
            Text(
                text = "This app works with ${preview.vendorCount} third-party vendors.",
                fontSize = 14.5.sp,
                color = Color(0xFF6E7280),
                lineHeight = 21.sp,
                modifier = Modifier.fillMaxWidth()
            )
            addVerticalSpacer(6f, Modifier)
            Text(
                text = "View vendor list & details",
                fontSize = 14.5.sp,
                color = accent,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 21.sp,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onViewDetails() }
            )
            Spacer(Modifier.height(14.dp))
        }

        // Placed outside the scrolling column, with navigationBarsPadding keeping the buttons
        // clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Button(
                onClick = onAcceptAll,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = accent)
            ) {
                AcceptAllButtonLabel(config = config)
            }
            // When the reject button is hidden, its spacer is skipped too, so the settings button
            // moves up directly under accept.
            if (showRejectButton) {
                addVerticalSpacer(6f, Modifier)
                OutlinedButton(
                    onClick = onRejectAll,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    border = ButtonDefaults.outlinedBorder.copy(width = 1.dp, brush = SolidColor(accent))
                ) {
                    RejectAllButtonLabel(config = config, color = accent)
                }
            }
            Spacer(Modifier.height(6.dp))
            // Opens the same detail view as the vendor-list link above.
            TextButton(
                onClick = onViewDetails,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
            ) {
                SettingsButtonLabel(state = config, textColor = accent)
            }
        }
    }
}

/**
 * Returns a bitmap only for data: URIs whose payload decodes to an image, and null for every other
 * input instead of throwing.
 */
fun decodeDataUri(uri: String): Bitmap? {
    if (!uri.startsWith("data:", ignoreCase = true)) return null
    val commaIndex = uri.indexOf(',')
    // Rejects a missing comma (index -1), a comma right at the start, and an empty payload; for
    // "data:," the comma is at 5, which equals lastIndex, so the result is null.
    if (commaIndex <= 0 || commaIndex >= uri.lastIndex) {
        return null
    }
    val header = uri.substring(0, commaIndex)
    val data = uri.substring(commaIndex + 1)
    return try {
        // A ;base64 marker anywhere in the header selects Base64 decoding; otherwise the payload
        // is treated as percent-encoded text and converted to UTF-8 bytes.
        val bytes = if (header.contains(";base64", ignoreCase = true)) {
            Base64.decode(data, Base64.DEFAULT)
        } else {
            URLDecoder.decode(data, StandardCharsets.UTF_8.name()).toByteArray(StandardCharsets.UTF_8)
        }
        // BitmapFactory returns null when the bytes are not a decodable image, and that null is
        // passed straight back to the caller.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (error: Throwable) {
        null
    }
}

/**
 * Data URIs are reduced to their length, and other URIs over 140 characters are cut to 140 plus
 * "...", so a 200-character URL becomes 143 characters.
 */
fun describeUri(uri: String): String {
    if (uri.startsWith("data:", ignoreCase = true)) {
        return "data-uri(len=${uri.length})"
    }
    return if (uri.length > 140) {
        uri.take(140) + "..."
    } else {
        uri
    }
}

// Shows the first five stack names, or all of them when expanded.
@Composable
fun purposeSummary(stackNames: List<String>, expanded: Boolean) {
    // take(5) returns the whole list when it has five names or fewer, so the expanded flag only
    // matters for longer lists.
    val visibleNames = if (expanded) stackNames else stackNames.take(5)
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF3F4F8), RoundedCornerShape(14.dp)),
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFFF3F4F8)
    ) {
        Column {
            visibleNames.forEach { name ->
                Text(text = name)
            }
        }
    }
}

/*
 * Renders one purpose's details in a full-width dialog and reports every user choice through
 * callbacks, leaving the stored consent state to the caller. PurposeDialog lays out a header,
 * illustrations, the description, two master switches and a scrolling vendor list, and builds its
 * switches and vendor rows from LabeledSwitch and VendorItem. Those switches are ToggleSwitch
 * views hosted with AndroidView: a tap flips the view and reports the new value, and each
 * recomposition pushes the caller's value back in. LI vendor states are mirrored locally so the
 * master switch reflects vendor taps before the caller's map changes.
 */
internal abstract class ConsentUi {
internal companion object {
/**
 * Draws nothing while visible is false; the outside tap, the close icon and Done all call
 * onDismiss, and nothing here changes visible itself.
 */
@androidx.compose.runtime.Composable
@JvmStatic
fun PurposeDialog(visible: Boolean, purpose: PurposeModel, consentVendors: List<VendorModel>, liVendors: List<VendorModel>, illustrations: List<Int>, consentEnabled: Boolean, vendorConsentToggle: Map<Int, Boolean>, vendorLiPurposeStates: Map<Int, Boolean>, onDismiss: () -> Unit, onPurposeConsentToggle: (Boolean) -> Unit, onPurposeLiMasterToggle: (Boolean) -> Unit, onVendorConsentToggle: (Int, Boolean) -> Unit, onPurposeLiVendorToggle: (Int, Boolean) -> Unit) {
        // Returning before remember drops the local LI copy while hidden, so reopening starts
        // again from the current vendorLiPurposeStates.
        if (!visible) {
            return
        }
        var context = LocalContext.current
        // 渡された LI 状態のローカルコピー。引数が変わるたびに同期し直す
        var liStates = remember {
            mutableStateOf(vendorLiPurposeStates.toMutableMap())
        }
        LaunchedEffect(vendorLiPurposeStates) { liStates.value = vendorLiPurposeStates.toMutableMap() }
        // True when at least one mirrored vendor is on and false for an empty map; for example
        // {a=false, b=true} shows the master switch on.
        var anyLiOn = liStates.value.values.any { it }
        // Turning off the platform default width lets the card take 92% of the window width.
        androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss, properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)) {
            Card(Modifier.fillMaxWidth(0.92F).heightIn(0.dp, 900.dp), shape = RoundedCornerShape(18.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        androidx.compose.material.Text(text = buildString {
                            append(purpose.purposeName)
                            append("  ")
                            append("ID:")
                            append(purpose.purposeId)
                        }, fontSize = 18.sp)
                        androidx.compose.foundation.layout.Spacer(Modifier.weight(1.0F))
                        androidx.compose.material.IconButton(onClick = onDismiss) {
                            androidx.compose.material.Icon(Icons.Default.Close, contentDescription = "Close")
                        }
                    }
                    androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
                    // Illustrations share the 180dp row equally by weight; three images split the
                    // width left after two 8dp gaps.
                    Row(modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(12.dp)), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        illustrations.forEach { id ->
                            Image(painter = painterResource(id), contentDescription = null, modifier = Modifier.weight(1.0F))
                        }
                    }
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    androidx.compose.material.Text(text = purpose.purposeDescription, color = Color(0xFF6B6F7D), fontSize = 13.sp, lineHeight = 18.sp)
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    androidx.compose.material.Divider()
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    LabeledSwitch(label = "Consentを表明", color = Color(0xFF00AB00), checked = consentEnabled, onCheckedChange = onPurposeConsentToggle)
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    // Reports only and leaves liStates alone, so vendor rows change only once the
                    // caller supplies a new vendorLiPurposeStates.
                    LabeledSwitch(label = "表明なしに有効化", color = Color(0xFF6B6F7D), checked = anyLiOn, onCheckedChange = onPurposeLiMasterToggle)
                    androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
                    // The inner list is capped at 640dp and scrolls within it, inside a card
                    // capped at 900dp.
                    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(0.dp, 640.dp)) {
                        item {
                            androidx.compose.material.Text(text = "CONSENT", color = Color(0xFF00AB00), fontSize = 12.sp)
                        }
                        items(consentVendors) { vendor ->
                            androidx.compose.material.Text(text = vendor.name, fontSize = 15.sp, modifier = Modifier.padding(vertical = 4.dp))
                        }
                        item {
                            androidx.compose.material.Text(text = "表明なしに有効化", color = Color(0xFF6B6F7D), fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
                        }
                        items(liVendors) { vendor ->
                            VendorItem(vendor = vendor, checked = liStates.value[vendor.id] == true, onCheckedChange = { checked ->
                                onPurposeLiVendorToggle(vendor.id, checked)
                                liStates.value = liStates.value.toMutableMap().apply { put(vendor.id, checked) }
                            })
                        }
                    }
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onDismiss, modifier = Modifier.weight(1.0F)) {
                            androidx.compose.material.Text("Done")
                        }
                    }
                }
            }
        }
    }
/**
 * Places a label taking the remaining width beside a 51 by 32 dp ToggleSwitch view.
 */
@androidx.compose.runtime.Composable
@JvmStatic
fun LabeledSwitch(label: String, color: Color, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            androidx.compose.material.Text(text = label, color = color, fontSize = 16.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1.0F))
            // The factory builds the view once; a tap flips its own state and reports the new
            // value, and update writes checked back on recomposition, so the caller's value
            // prevails over the local flip.
            AndroidView(factory = { ctx ->
                ToggleSwitch(ctx).apply {
                    this.setOn(checked)
                    setOnClickListener {
                        this.setOn(!this.on)
                        onCheckedChange(this.on)
                    }
                }
            }, modifier = Modifier.size(width = 51.dp, height = 32.dp), update = { v -> v.setOn(checked) })
        }
    }
/**
 * One vendor row: bold name, an optional policy link and an LI switch built the same way as in
 * LabeledSwitch.
 */
@androidx.compose.runtime.Composable
@JvmStatic
fun VendorItem(vendor: VendorModel, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
        var context = LocalContext.current
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            androidx.compose.material.Text(text = vendor.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1.0F))
            // The link button appears only when policyUrl has non-whitespace text.
            if (!vendor.policyUrl.isNullOrBlank()) {
                // openUrl sends the standard view intent, so the URL opens in whatever app
                // handles it; with no such app the tap does nothing.
                androidx.compose.material.TextButton(onClick = {
                    openUrl(context, vendor.policyUrl)
                }) {
                    androidx.compose.material.Text("link")
                }
            }
            // Padding after size keeps the outer box at 51 by 32 dp and leaves 45dp of width for
            // the switch.
            AndroidView(factory = { c ->
                ToggleSwitch(c).apply {
                    this.setOn(checked)
                    setOnClickListener {
                        this.setOn(!this.on)
                        onCheckedChange(this.on)
                    }
                }
            }, modifier = Modifier.size(width = 51.dp, height = 32.dp).padding(start = 6.dp), update = { v -> v.setOn(checked) })
        }
    }
}
}
