/*
 * Shows a full-width dialog with one vendor's consent, legitimate-interest and special-feature
 * settings, and helpers that draw section titles, toggle rows and look up a vendor in the
 * vendor-list JSON. VendorDetailDialog finds the vendor's legitimate-interest claim URL and keeps
 * local state holders for expansion, opt-out and the storage disclosure. It passes those holders,
 * the caller's maps and the callbacks to ConsentSurface, which shows the content. User changes go
 * back to the caller through the callbacks. The incoming maps are only read.
 */
package app.consent

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cyrodor.cmp.CyroDorCMP
import com.cyrodor.cmp.models.StorageDisclosureModel
import org.json.JSONArray
import org.json.JSONObject

@Composable
fun VendorDetailDialog(
    show: Boolean,
    vendor: VendorModel,
    purposes: List<PurposeModel>,
    features: Map<Int, String> = emptyMap(),
    specialFeatures: Map<Int, String> = emptyMap(),
    specialPurposes: Map<Int, String> = emptyMap(),
    dataCategories: Map<Int, String> = emptyMap(),
    vendorFeature: List<String> = emptyList(),
    isConsented: Boolean,
    isLegitimateInterest: Boolean,
    liPurposeStates: Map<Int, Boolean>,
    sfStates: Map<Int, Boolean>,
    onConsentChanged: (Boolean) -> Unit,
    onLiMasterChanged: (Boolean) -> Unit,
    onLiPurposeChanged: (Int, Boolean) -> Unit,
    onSpecialFeatureMasterToggle: (Int, Boolean) -> Unit,
    onSpecialFeatureChanged: (Int, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // This return comes before any remember call, so while the dialog is hidden all local state
    // leaves composition and reopening starts again from the parameters.
    if (!show) return

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Without keys this reads gvlJson once each time the dialog enters composition, and later
    // changes are not picked up until it is reopened.
    val gvl = remember { CyroDorCMP.gvlJson }
    // Prefers the English legIntClaim URL, falling back to the first non-blank one.
    val legIntClaim = remember<String?>(vendor.id, gvl) {
        // Recomputed when vendor.id or gvl changes. If the vendor is missing or has no "urls"
        // array, the claim is null. langId is compared ignoring case.
        val urls = findVendorById(gvl, vendor.id)?.opt("urls") as? JSONArray ?: return@remember null
        for (i in 0 until urls.length()) {
            val item = urls.optJSONObject(i) ?: continue
            if (item.optString("langId").equals("en", true)) {
                val claim = item.optString("legIntClaim", "")
                if (claim.isNotBlank()) return@remember claim
            }
        }
        // Example: with [{langId "de", legIntClaim "x"}, {langId "en", legIntClaim ""}], the first
        // pass skips the blank English entry and this pass returns "x".
        for (i in 0 until urls.length()) {
            val claim = urls.optJSONObject(i)?.optString("legIntClaim", "") ?: ""
            if (claim.isNotBlank()) return@remember claim
        }
        null
    }
    // Copied into a mutable map so the expanded legitimate-interest section can change per-purpose
    // states without touching the caller's map.
    val expandedLiStates = remember { mutableStateOf(liPurposeStates.toMutableMap()) }
    val isVendorOptedOut = remember { mutableStateOf(isLegitimateInterest) }
    val isLegIntExpanded = remember { mutableStateOf(false) }
    val isStorageDialogVisible = remember { mutableStateOf(false) }
    val storageDisclosureModel = remember { mutableStateOf<StorageDisclosureModel?>(null) }
    val isVendorDetailDialogVisible = remember { mutableStateOf(false) }
    val disclosureError = remember { mutableStateOf<String?>(null) }

    // Keyed on the incoming map, so the effect runs again whenever the caller passes a different
    // map instance.
    LaunchedEffect(liPurposeStates) {
        expandedLiStates.resetToCopyOf(liPurposeStates)
    }
    LaunchedEffect(isLegitimateInterest) {
        isVendorOptedOut.update(isLegitimateInterest)
    }

    // Turning off the platform default width lets the surface set its own width instead of the
    // narrower default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The state holders are passed as objects, not values, so ConsentSurface reads and writes
        // the same state this function remembered.
        ConsentSurface(
            vendor = vendor,
            onBackClick = onDismiss,
            defaultEnabled = isConsented,
            onToggle = onConsentChanged,
            context = context,
            purposeItems = purposes,
            featureNames = features,
            specialFeatureStates = sfStates,
            specialFeatureNames = specialFeatures,
            specialFeatureItems = CyroDorCMP.filteredSpecialFeatures,
            onPurposeToggle = onSpecialFeatureChanged,
            specialPurposeNames = specialPurposes,
            dataCategoryNames = dataCategories,
            scope = scope,
            isDeleting = isVendorDetailDialogVisible,
            deleteError = disclosureError,
            deletedState = storageDisclosureModel,
            deletionRequested = isStorageDialogVisible,
            legitimateInterestUrl = legIntClaim,
            masterInterestState = isVendorOptedOut,
            onMasterToggle = onLiMasterChanged,
            purposeStates = expandedLiStates,
            onPurposeInterestToggle = onLiPurposeChanged,
            legitimateExpanded = isLegIntExpanded,
            defaultPurposeState = isLegitimateInterest,
        )
    }

    // Composed beside the Dialog rather than inside it, and shown only while
    // isStorageDialogVisible is true. associateBy keeps the last purpose for a repeated purposeId,
    // and the lookup is rebuilt on every recomposition.
    StorageDisclosureUi.StorageDisclosureDialog(
        visible = isStorageDialogVisible.value,
        model = storageDisclosureModel.value,
        purposeLookup = purposes.associateBy { it.purposeId },
        onDismiss = { isStorageDialogVisible.update(false) },
    )
}

@Composable
fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 0.dp, top = 18.dp, end = 0.dp, bottom = 4.dp),
        color = Color.Gray,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * The label takes all remaining width through weight 1f, so the switch always keeps its fixed 51
 * by 32 dp size at the end of the row.
 */
@Composable
fun ToggleRow(text: String, color: Color, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        // factory runs once to create the view, and update runs again on recomposition, so the
        // checked value and the click listener follow the latest arguments.
        AndroidView(
            factory = { createToggleSwitch(it) },
            modifier = Modifier.size(51.dp, 32.dp),
            update = { bindToggleSwitch(checked, onChange, it) },
        )
    }
}

/**
 * Replaces the held map with a fresh mutable copy instead of changing the old one in place.
 */
private fun MutableState<MutableMap<Int, Boolean>>.resetToCopyOf(
    liPurposeStates: Map<Int, Boolean>,
) {
    value = liPurposeStates.toMutableMap()
}

private fun MutableState<Boolean>.update(newValue: Boolean) {
    value = newValue
}

/**
 * Accepts "vendors" either as an object keyed by the id as a string (id 12 reads key "12") or as
 * an array searched for the first object whose "id" matches. Returns null for null input, a
 * missing key, no match, or any other type. Array entries that are not objects are skipped. optInt
 * gives 0 when "id" is missing, so id 0 can match such entries.
 */
fun findVendorById(vendors: JSONObject?, id: Int): JSONObject? {
    val vendorsValue = vendors?.opt("vendors") ?: return null
    return when (vendorsValue) {
        is JSONObject -> vendorsValue.optJSONObject(id.toString())
        is JSONArray -> (0 until vendorsValue.length())
            .asSequence()
            .mapNotNull { vendorsValue.optJSONObject(it) }
            .firstOrNull { it.optInt("id") == id }
        else -> null
    }
}

private fun createToggleSwitch(context: Context): ToggleSwitch = ToggleSwitch(context)

private fun bindToggleSwitch(
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    view: ToggleSwitch,
) {
    // Set on every update so the view matches the caller's state after recomposition.
    view.on = checked
    view.setOnClickListener {
        // The view flips at once and then reports the new value, so it shows the change before the
        // caller's state catches up.
        val nextState = !view.on
        view.on = nextState
        onChange(nextState)
    }
}
