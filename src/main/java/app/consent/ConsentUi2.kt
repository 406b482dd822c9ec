/*
 * Renders one purpose's details in a full-width dialog and reports every user choice through
 * callbacks, leaving the stored consent state to the caller. PurposeDialog lays out a header,
 * illustrations, the description, two master switches and a scrolling vendor list, and builds its
 * switches and vendor rows from LabeledSwitch and VendorItem. Those switches are ToggleSwitch
 * views hosted with AndroidView: a tap flips the view and reports the new value, and each
 * recomposition pushes the caller's value back in. LI vendor states are mirrored locally so the
 * master switch reflects vendor taps before the caller's map changes.
 */
package app.consent

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

internal abstract class ConsentUi2 {
internal companion object {
/**
 * Draws nothing while visible is false; the outside tap, the close icon and Done all call
 * onDismiss, and nothing here changes visible itself.
 */
@androidx.compose.runtime.Composable
@JvmStatic
fun PurposeDialog(visible: Boolean, purpose: PurposeModel, consentVendors: List<VendorModel>, liVendors: List<VendorModel>, illustrations: List<Int>, consentEnabled: Boolean, vendorConsentToggle: Map<String, Boolean>, vendorLiPurposeStates: Map<String, Boolean>, onDismiss: () -> Unit, onPurposeConsentToggle: (Boolean) -> Unit, onPurposeLiMasterToggle: (Boolean) -> Unit, onVendorConsentToggle: (String, Boolean) -> Unit, onPurposeLiVendorToggle: (String, Boolean) -> Unit) {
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
                            append(purpose.name)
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
                    androidx.compose.material.Text(text = purpose.description.orEmpty(), color = Color(0xFF6B6F7D), fontSize = 13.sp, lineHeight = 18.sp)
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
                            VendorItem(vendor = vendor, checked = liStates.value[vendor.vendorId] == true, onCheckedChange = { checked ->
                                onPurposeLiVendorToggle(vendor.vendorId, checked)
                                liStates.value = liStates.value.toMutableMap().apply { put(vendor.vendorId, checked) }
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
                // The action string is the standard view intent action, so the URL opens in
                // whatever app handles it.
                androidx.compose.material.TextButton(onClick = {
                    context.startActivity(android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(vendor.policyUrl)))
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
