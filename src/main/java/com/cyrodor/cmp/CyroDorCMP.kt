/*
 * Runs an Android consent-management flow as a process-wide singleton whose mutable fields are
 * shared by every path below. initialize sets the context and settings id, reuses cached branding
 * and vendor-list data when present, and otherwise fetches branding, then the IAB TCF Global
 * VendorModel List, filters both to the publisher's selected vendors, builds a consent matrix and may
 * show the first-layer banner. US regimes skip the vendor list and go to a cached
 * UsConsentCoordinator. Second-layer choices go through applyConsentAction, which encodes and
 * stores a TC string, posts a consent event and routes derived Google Consent Mode values to
 * ConsentRouter and, by reflection, to Firebase Analytics. initialize must run first, since later
 * calls read appCtx and settingsId.
 */
package com.cyrodor.cmp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresApi
import app.consent.AcceptAllAction
import app.consent.BannerAction
import app.consent.BrandingConfig
import app.consent.ConsentAction
import app.consent.ConsentState
import app.consent.PurposeModel
import app.consent.SpecialFeatureModel
import app.consent.USRegimeContext
import app.consent.UsNatActionHandler
import app.consent.VendorModel
import app.consent.AnalyticsCallback
import app.consent.ConsentApi
import app.consent.ConsentManagerHolder
import app.consent.ConsentMatrixBuilder
import app.consent.ConsentRetryTask
import app.consent.ConsentRouter
import app.consent.ConsentStore
import app.consent.CustomizeAction
import app.consent.DataRetention
import app.consent.GoogleConsentSnapshot
import app.consent.PrefsHolder
import app.consent.RegimeUtils
import app.consent.RejectAllAction
import app.consent.TcStringHelper
import app.consent.USRegimeRegistry
import app.consent.UsConsentCoordinator
import com.iabtcf.decoder.TCString
import com.cyrodor.cmp.ui.ConsentBannerActivity
import com.cyrodor.cmp.ui.SecondLayerActivity
import com.cyrodor.cmp.us.ui.USNatConsentActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.Locale

object CyroDorCMP {

    private const val TAG = "CMP\ud83d\udee1\ufe0f"

    // US coordinator cache, keyed by the normalized regime key
    private var activeCoordinator: UsConsentCoordinator? = null
    /**
     * Paired with activeCoordinator: the cached coordinator is reused only while this normalized
     * key matches the regime of the incoming config; otherwise a new coordinator replaces both.
     */
    private var activeRegimeKey: String? = null
    /**
     * Created on the first coordinator build over the nxg_cmp_prefs file and then handed to every
     * later coordinator, so they all share one storage wrapper.
     */
    private var dataSource: PrefsHolder? = null
    /**
     * Guards the one-time registration of the US decision handler with USRegimeRegistry for the
     * life of the process.
     */
    private var coordinatorRegistered = false

    /**
     * Set by initialize; snapshotConsentState and routeConsentModes read it directly and throw if
     * it is still unset, while filterGvlData and decodeConsentState check isInitialized first.
     */
    internal lateinit var appCtx: Context

    /**
     * Live toggle matrix that the UI and applyConsentAction read; filterGvlData replaces it with a
     * fresh matrix, decodeConsentState rebuilds it from a TC string and hydrateFromCache overlays
     * saved vendor-by-special-feature toggles.
     */
    internal var consentState: ConsentState? = null

    /**
     * Unfiltered lists parsed from the vendor-list JSON; only the filtered copies below are used
     * for consent logic.
     */
    private var purposes: List<PurposeModel> = emptyList()
    private var vendors: List<VendorModel> = emptyList()
    private var specialFeatures: List<SpecialFeatureModel> = emptyList()

    internal var branding: BrandingConfig? = null

    /**
     * Held together with branding as the "data loaded" signal: initialize, forceShowBanner and
     * applyConsentAction all require both to be non-null before taking the TCF path.
     */
    internal var gvlJson: JSONObject? = null

    // Filtered lists after applying selectedVendorIds
    internal var filteredPurposes: List<PurposeModel> = emptyList()
    internal var filteredVendors: List<VendorModel> = emptyList()
    internal var filteredSpecialFeatures: List<SpecialFeatureModel> = emptyList()

    // Deduplication: skip posting the same consent event twice
    private var lastTcString: String? = null
    /**
     * Kept only in memory, so after a process restart the first consent event is always posted
     * again.
     */
    private var lastConsentAction: String? = null

    // Settings ID stored locally for deduplicated consent posting
    internal var settingsId: String? = null

    /**
     * Google Consent Mode switch; defaults to on, is restored from the nxg.cmp.lastConsentMode
     * preference at startup and is then overwritten by each loaded branding config through
     * setCmEnabled.
     */
    private var cmEnabled: Boolean = true
    /**
     * Selects deferred routing: when true, EU routing after load waits for the activity window to
     * be laid out through postWhenLaidOut.
     */
    private const val useSecondLayer = true

    /**
     * Tri-state: null means not yet probed, false means the last reflective attempt failed, true
     * means setConsent succeeded at least once.
     */
    private var firebaseConsentSupported: Boolean? = null

    /**
     * Only the latest payload is kept; a newer queueFirebaseConsent call overwrites an unapplied
     * one, so the retry path only ever applies the most recent values.
     */
    private var pendingFirebaseConsent: Map<String, String>? = null

    // Retry Handler for deferred Firebase consent application
    internal var retryHandler: Handler? = null
    /**
     * A non-null retryHandler marks a retry loop as started, and queueFirebaseConsent will not
     * start a second one; setCmEnabled(false) clears it.
     */
    internal var retryCount = 0
    internal const val maxRetries = 20

    // Last routed Google Consent Mode values to avoid duplicate routing
    private var lastRoutedConsent: String? = null

    internal val registeredEntries = LinkedHashSet<Any>()

    // Keys of messages already logged once, such as the retry loop giving up on Firebase.
    internal val loggedOnceKeys = LinkedHashSet<String>()

    // The US path routes consent mode through the same remote toggle as the EU path.
    internal val gcmBridgeEnabled: Boolean get() = cmEnabled

    // Debug logging helper; a no-op in this build.
    @Suppress("UNUSED_PARAMETER")
    private fun log(msg: String, tag: String = TAG) {
    }

    /**
     * Initialize the CMP with the given settings ID.
     */
    fun initialize(activity: Activity, settingsId: String, onComplete: (() -> Unit)? = null) {
        // Stored before anything else because the US coordinator and the consent-event post both
        // refuse to run without a settings id.
        this.settingsId = settingsId
        appCtx = activity.applicationContext

        // Below API 26 none of the setup runs and only onComplete is invoked, at the end of the
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            log("\ud83d\udee1\ufe0f Initialising CMP with settingsId=$settingsId")

            // Cache the local consent-mode preference early so background threads don't read Application context.
            try {
                val nxgPrefs = activity.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
                // A missing key reads as true, so a first launch treats consent mode as on until
                // branding says otherwise.
                cmEnabled = nxgPrefs.getBoolean("nxg.cmp.lastConsentMode", true)
                log("[GoogleConsentMode] Last-known remote toggle = ${if (cmEnabled) "ON" else "OFF"}")
            } catch (_: Throwable) { }

            // Bridge IABTCF_TCString from cyrodor_cmp_prefs to nxg_cmp_prefs (before fetches)
            // so that any TCF-reading code sees the TC string immediately.
            val cmpPrefs = activity.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE)
            // An empty stored string is treated like a missing one, so nothing is mirrored.
            val savedTc = cmpPrefs.getString("tc_string", null)?.takeIf { it.isNotEmpty() }
            if (savedTc != null) {
                val tcPrefs = prefs(activity)
                // Compares before writing so an unchanged TC string does not trigger another
                // preferences write; tcPrefs and the editor below refer to the same nxg_cmp_prefs
                // file.
                if (tcPrefs.getString("IABTCF_TCString", null) != savedTc) {
                    activity.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
                        .edit().putString("IABTCF_TCString", savedTc).apply()
                }
                log("TCString already present \u2192 $savedTc")
            }

            // Always ensure advertiser consent mode reflects latest cached flag early
            setAdvertiserConsentMode(activity, cmEnabled)

            // Initial snapshot (state at startup)
            snapshotConsentState()

            // Computed once here and passed down the fetch chain; it decides later whether
            // finishLoad opens the first-layer banner.
            val hasExistingConsent = cmpPrefs.getString("tc_string", null).let { it != null && it.isNotEmpty() }
            dumpState("Pre\u2011Init (hasConsent=$hasExistingConsent)")

            // If we already have cached branding for a US regime, do NOT re-fetch.
            val cachedBranding = branding
            // branding is only in memory, so this branch is taken only on a repeated initialize in
            // the same process; a US config re-applies its consent-mode flag and lets the
            // coordinator decide, without forcing the banner and without fetching the vendor list.
            if (cachedBranding != null && RegimeUtils.isUsRegime(cachedBranding)) {
                setCmEnabled(activity, cachedBranding.consentMode)
                maybeShowUsBanner(activity, cachedBranding, showBanner = false, onComplete = onComplete)
                return
            }

            // Fast EU path for a repeat call with stored consent: refilter the cached data,
            // rebuild the matrix from the stored string, route consent mode and finish without any
            // network call or banner.
            if (hasExistingConsent && branding != null && gvlJson != null && !RegimeUtils.isUsRegime(branding!!)) {
                filterGvlData()
                val storedTc = cmpPrefs.getString("tc_string", null)
                if (storedTc != null) {
                    consentState = decodeConsentState(storedTc, filteredPurposes, filteredVendors, filteredSpecialFeatures)
                }

                // Apply consent-mode routing (EU-TCF) only when allowed
                if (cmEnabled) {
                    if (useSecondLayer) {
                        postWhenLaidOut(activity) { routeEuTcfConsent(activity) }
                    } else {
                        routeEuTcfConsent(activity)
                    }
                } else {
                    setAdvertiserConsentMode(activity, false)
                }

                onComplete?.invoke()
                return
            }

            // Otherwise fetch branding/GVL as usual
            if (branding != null && gvlJson != null && !RegimeUtils.isUsRegime(branding!!)) {
                finishLoad(activity, settingsId, hasExistingConsent, onComplete)
                return
            }
            // Cold path: branding first, and onBrandingLoaded then fetches the vendor list and
            // calls finishLoad; onComplete travels down the chain and each terminal branch invokes
            // it.
            ConsentApi.fetchBrandingConfig(activity, settingsId) { config ->
                onBrandingLoaded(onComplete, activity, settingsId, hasExistingConsent, config)
            }
            return
        }

        log("CyroDorCMP requires API 26+ for this feature.")
        onComplete?.invoke()
    }

    /**
     * Show the consent banner. Call this from your app to display the UI.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun forceShowBanner(activity: Activity) {
        val cfg = branding
        // A US config always goes through the coordinator with the banner forced, whatever TCF
        // data is cached.
        if (cfg != null && RegimeUtils.isUsRegime(cfg)) {
            maybeShowUsBanner(activity, cfg, showBanner = true, onComplete = null)
            return
        }

        val cmpPrefs = activity.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE)
        val tcString = cmpPrefs.getString("tc_string", null)
        if (tcString != null && tcString.isNotEmpty()) {
            if (branding != null && gvlJson != null) {
                // We already have GVL data, show second layer
                if (consentState == null) {
                    filterGvlData()
                    consentState = decodeConsentState(tcString, filteredPurposes, filteredVendors, filteredSpecialFeatures)
                    hydrateFromCache(activity)
                }
                activity.startActivity(Intent(activity, SecondLayerActivity::class.java))
            } else {
                // GVL not cached yet, show first layer to trigger fetch
                log("forceShowBanner(): CMP not initialised \u2013 call initialise() first")
                showConsentBanner(activity)
            }
        } else {
            showConsentBanner(activity)
        }
    }

    /**
     * Polls the decor view until it has a non-zero size and is shown, or until the attempt counter
     * reaches max, and then runs function either way. ref is a one-element array so every
     * re-posted call shares and increments one counter. With the values from postWhenLaidOut (max
     * 80, delay 16 ms) an activity that never lays out gets 81 checks and 80 waits, so function
     * runs after about 1280 ms.
     */
    private fun waitForLayout(
        activity: Activity,
        ref: IntArray,
        max: Int,
        function: () -> Unit,
        handler: Handler,
        delay: Long
    ) {
        val window: Window? = activity.window
        val decorView: View? = window?.decorView
        val element = ref[0]
        val ready =
            (decorView != null
                    && decorView.width > 0
                    && decorView.height > 0
                    && decorView.isShown)

        if (ready || element >= max) {
            function()
        } else {
            ref[0] = element + 1
            handler.postDelayed({ waitForLayout(activity, ref, max, function, handler, delay) }, delay)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun showUsConsentOnUiThread(
        activity: Activity,
        cfg: BrandingConfig,
        onComplete: (() -> Unit)?,
        showBanner: Boolean,
        storedDecision: Boolean
    ) {
        // Hops to the UI thread because the coordinator may start activities.
        activity.runOnUiThread { showUsConsent(activity, cfg, onComplete, showBanner, storedDecision) }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun showUsConsent(
        activity: Activity,
        cfg: BrandingConfig,
        onComplete: (() -> Unit)?,
        showBanner: Boolean,
        storedDecision: Boolean
    ) {
        // A null coordinator means no settings id or no matching regime; completion is signalled
        // right away so the caller is not left waiting.
        val coordinator = getOrCreateUsCoordinator(activity, cfg) ?: run {
            onComplete?.invoke()
            return
        }
        // Replaced only when a callback is supplied, so a forced show with a null callback keeps
        // the one from an earlier initialize.
        if (onComplete != null) coordinator.onComplete = onComplete

        // Forced show with an existing decision opens the US preferences screen directly, using
        // the extra to start on preferences. If the weak host reference is already cleared it
        // returns without opening anything and without invoking onComplete.
        if (showBanner && storedDecision) {
            val host = coordinator.hostActivity?.get()
            if (host == null) {
                log("No host Activity \u2014 cannot present US preferences", "USConsentCoordinator")
                return
            }
            host.startActivity(
                Intent(host, USNatConsentActivity::class.java)
                    .putExtra("nxg_usnat_start_prefs", true)
            )
            return
        }

        // In every other case the coordinator chooses what to display, using showBanner as the
        // force flag.
        coordinator.showUsBanner(showBanner)
    }

    // Loads filtered GVL data, posts the analytics session event and shows the banner when there is no consent yet.
    @RequiresApi(Build.VERSION_CODES.O)
    private fun finishLoad(activity: Activity, settingsId: String, hasConsent: Boolean, onComplete: (() -> Unit)?) {
        filterGvlData()
        val tcString = activity.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE)
            .getString("tc_string", null)
        // Decodes the stored string when present; if it is blank or decoding returns null, the
        // elvis keeps the fresh matrix that filterGvlData just built.
        consentState = tcString?.takeIf { it.isNotBlank() }
            ?.let { decodeConsentState(it, filteredPurposes, filteredVendors, filteredSpecialFeatures) }
            ?: consentState

        log("\ud83d\udd17 postAnalyticsSessionEvent called", "API\ud83d\udd17")
        // The analytics session post is fire-and-forget: it is enqueued on a new client, its
        // result goes to AnalyticsCallback, and the rest of loading does not wait for it.
        val client = OkHttpClient()
        val uuid = ConsentApi.getUuid(activity)
        val body = JSONObject()
        body.put("app_id", settingsId)
        body.put("uuid", uuid)
        body.put("platform", "android")
        body.put("ts", System.currentTimeMillis())
        val request = Request.Builder()
            .url(ConsentApi.baseUrl + "/v1/analytics/events")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()
        client.newCall(request).enqueue(AnalyticsCallback())

        // The first-launch branch; the also block only runs when no matrix exists, and only then
        // is the analytics flag synced onto it.
        if (tcString == null || tcString.isEmpty()) {
            val state = consentState ?: ConsentMatrixBuilder.buildConsentMatrix(
                filteredPurposes, filteredVendors, filteredSpecialFeatures
            ).also {
                consentState = it
                it.analyticsStorageGranted = syncAnalyticsFromTc(activity, tcString)
            }
            // No TC string yet: legitimate interests start enabled
            for (v in filteredVendors) {
                // Every legitimate-interest purpose a vendor declares is marked on in all four
                // maps. For example vendor 12 with legitimateInterests [2, 7] gives
                // vendorLiPurposes[12] = {2: true, 7: true}, purposeLiVendors[2][12] = true,
                // purposeLiVendors[7][12] = true, and both vendor and purpose flags true.
                for (purposeId in v.legitimateInterests) {
                    state.vendorLiPurposeToggles.getOrPut(v.id) { LinkedHashMap() }[purposeId] = true
                    state.purposeLiVendorToggles.getOrPut(purposeId) { LinkedHashMap() }[v.id] = true
                    state.vendorLiMasterToggles[v.id] = true
                    state.purposeLiMasterToggles[purposeId] = true
                }
            }
        }

        // Routing runs on every load, so consent-mode values reflect the stored string, or strict
        // denies when there is none.
        if (cmEnabled) {
            if (useSecondLayer) {
                postWhenLaidOut(activity) { routeEuTcfConsent(activity) }
            } else {
                routeEuTcfConsent(activity)
            }
        } else {
            setAdvertiserConsentMode(activity, false)
        }

        if (!hasConsent) {
            // Run through runOnUiThread so the activity starts on the UI thread whichever thread
            // delivered the fetch result.
            activity.runOnUiThread { showConsentBanner(activity) }
        }
        // Runs after consentState is final so the saved vendor-by-feature toggles are applied to
        // the matrix the UI will read.
        hydrateFromCache(activity)
        dumpState("Post\u2011Load")
        onComplete?.invoke()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun onGvlLoaded(
        onComplete: (() -> Unit)?,
        activity: Activity,
        settingsId: String,
        hasConsent: Boolean,
        gvl: JSONObject?
    ) {
        // A null result means the fetch failed; loading stops with onComplete and no banner.
        if (gvl == null) {
            log("GVL fetch failed!")
            onComplete?.invoke()
            return
        }
        gvlJson = gvl
        // Only the raw lists are stored here; finishLoad does the filtering against the selected
        // vendors.
        purposes = parsePurposes(gvl)
        vendors = parseVendors(gvl)
        specialFeatures = parseSpecialFeatures(gvl)
        finishLoad(activity, settingsId, hasConsent, onComplete)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun onBrandingLoaded(
        onComplete: (() -> Unit)?,
        activity: Activity,
        settingsId: String,
        hasConsent: Boolean,
        config: BrandingConfig?
    ) {
        if (config == null) {
            log("Branding config load failed!")
            onComplete?.invoke()
            return
        }
        branding = config
        try {
            // Persists the remote consent-mode toggle so the next startup reads it at the top of
            // initialize before any fetch.
            prefs(activity).edit().putBoolean("nxg.cmp.lastConsentMode", config.consentMode).apply()
        } catch (_: Throwable) {
        }
        // May push one-time denies or route EU consent, depending on whether the toggle changed.
        setCmEnabled(activity, config.consentMode)
        // US configs stop here; the vendor list is never fetched for them.
        if (RegimeUtils.isUsRegime(config)) {
            maybeShowUsBanner(activity, config, showBanner = false, onComplete = onComplete)
            return
        }
        ConsentApi.fetchGvl { gvl -> onGvlLoaded(onComplete, activity, settingsId, hasConsent, gvl) }
    }

    private fun optPrivacyUrl(arr: JSONArray, index: Int): String? =
        arr.optJSONObject(index)?.optString("privacy")

    @RequiresApi(Build.VERSION_CODES.O)
    fun postWhenLaidOut(activity: Activity, function: () -> Unit) {
        // A fresh counter per call, and the first check is posted rather than run inline, so
        // function never runs synchronously even when the window is already laid out.
        val ref = IntArray(1)
        val handler = Handler(Looper.getMainLooper())
        handler.post { waitForLayout(activity, ref, 80, function, handler, 16L) }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getOrCreateUsCoordinator(activity: Activity, cfg: BrandingConfig): UsConsentCoordinator? {
        val sid = settingsId
        // Without a settings id no coordinator is built and callers treat the null as a reason to
        // complete immediately.
        if (sid == null || sid.isBlank()) {
            log("US coordinator missing settingsId")
            return null
        }

        // Lightweight regime registry (keeps US-specific logic isolated from the core SDK).
        if (!coordinatorRegistered) {
            // The flag is set before registering, so the handler is registered once per process
            // even though registration itself is not checked.
            coordinatorRegistered = true
            USRegimeRegistry.register(UsNatActionHandler())
        }

        // A missing or placeholder usRegime falls back to the key us-nat.
        val regimeKey = RegimeUtils.nullIfPlaceholder(cfg.usRegime)?.let { RegimeUtils.normalizeRegion(it) } ?: "us-nat"
        val coordinatorCurrent = activeCoordinator
        // Reuse keeps coordinator state across calls; only the weak host reference and the global
        // holder are refreshed.
        if (coordinatorCurrent != null && activeRegimeKey == regimeKey) {
            coordinatorCurrent.hostActivity = WeakReference(activity)
            ConsentManagerHolder.instance = coordinatorCurrent
            return activeCoordinator
        }

        val regimes = USRegimeRegistry.regimes
        // An unknown regime falls back to the us-nat entry; null is returned only when neither is
        // registered.
        val regime = regimes[RegimeUtils.normalizeRegion(regimeKey)]
            ?: regimes[RegimeUtils.normalizeRegion("us-nat")]
        if (regime == null) {
            log("No US regime registered for key=$regimeKey. Registered keys=${Collections.list(regimes.keys()).sorted()}")
            return null
        }

        val storage = dataSource ?: PrefsHolder(prefs(activity.applicationContext))
        dataSource = storage

        // The context handed to the coordinator is the application context, so the activity is
        // reachable only through the WeakReference below.
        val nativeCtx = USRegimeContext(
            settingsId = sid,
            config = cfg,
            gpp = storage,
            api = ConsentApi,
            appContext = activity.applicationContext
        )

        val coordinator = UsConsentCoordinator(nativeCtx, regime)
        coordinator.hostActivity = WeakReference(activity)
        // Publishes the new coordinator globally, replacing whatever instance the holder had
        // before.
        ConsentManagerHolder.instance = coordinator
        activeCoordinator = coordinator
        activeRegimeKey = regimeKey
        return coordinator
    }

    /**
     * Shows the US banner unless a decision is already stored and showing it was not forced.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun maybeShowUsBanner(
        activity: Activity,
        cfg: BrandingConfig,
        showBanner: Boolean,
        onComplete: (() -> Unit)?
    ) {
        val prefs = prefs(activity)
        // Read through prefs.all so any stored type is accepted: true, 1, 1L, "1", " Yes " and
        // "TRUE" count as a decision, while 0, "no" or a missing key do not; a float such as 1.9
        // truncates to 1 and counts.
        val rawStored = prefs.all["cyrodor_cmp_decision"]
        val storedDecision = when (rawStored) {
            null -> false
            is Boolean -> rawStored
            is Number -> rawStored.toInt() == 1
            is String -> when (rawStored.trim().lowercase(Locale.ROOT)) {
                "1", "true", "yes" -> true
                else -> false
            }
            else -> false
        }
        // A stored decision suppresses the banner unless the show was forced, and completion is
        // signalled at once.
        if (storedDecision && !showBanner) {
            log("US banner suppressed \u2014 decision already stored")
            onComplete?.invoke()
            return
        }

        // Waits for layout before presenting, then hands off to the UI thread.
        postWhenLaidOut(activity) {
            showUsConsentOnUiThread(activity, cfg, onComplete, showBanner, storedDecision)
        }
    }

    /**
     * Probes by reflection so the SDK has no compile-time dependency on Firebase; any failure,
     * including a missing class or method, means unavailable.
     */
    private fun isFirebaseConsentAvailable(): Boolean {
        return try {
            val fa = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            fa.getMethod("setConsent", Map::class.java)
            log("[GoogleConsentMode] FirebaseAnalytics.setConsent detected")
            true
        } catch (_: Throwable) {
            false
        }
    }

    internal fun applyAnalyticsConsent(context: Context, granted: Boolean) = storeAnalyticsGranted(context, granted)

    private fun storeAnalyticsGranted(context: Context, granted: Boolean) {
        val prefs = prefs(context)
        // Skips the write when the same value is already stored.
        if (prefs.contains("nxg.cmp.analyticsStorageGranted") &&
            prefs.getBoolean("nxg.cmp.analyticsStorageGranted", false) == granted
        ) return
        prefs.edit().putBoolean("nxg.cmp.analyticsStorageGranted", granted).apply()
    }

    /**
     * An already stored analytics preference always wins over the TC string. Only when none exists
     * is one derived: granted when the core segment decodes with at least one purpose or vendor
     * consent bit. A null, blank or undecodable string yields false, and that result is persisted
     * too, so later TC strings do not change it until storeAnalyticsGranted overwrites it.
     */
    private fun syncAnalyticsFromTc(context: Context, tcString: String?): Boolean {
        val prefs = prefs(context)
        if (prefs.contains("nxg.cmp.analyticsStorageGranted")) {
            return prefs.getBoolean("nxg.cmp.analyticsStorageGranted", false)
        }

        val granted = try {
            // Only the core segment before the first dot is passed to the decoder.
            val core = tcString?.substringBefore('.')
            if (core.isNullOrBlank()) {
                false
            } else {
                TCString.decode(core).let { tc ->
                    tc.purposesConsent.toList().isNotEmpty() || tc.vendorConsent.toList().isNotEmpty()
                }
            }
        } catch (_: Throwable) {
            false
        }

        prefs.edit().putBoolean("nxg.cmp.analyticsStorageGranted", granted).apply()
        return granted
    }

    // Build Google Consent Mode values from final TC string and analytics-derived grant.
    private fun buildGoogleConsentModes(tcString: String?, analyticsGranted: Boolean): GoogleConsentSnapshot {
        var adStorage = "denied"
        var analyticsStorage = if (analyticsGranted) "granted" else "denied"
        var adUserData = "denied"
        var adPersonalization = "denied"
        var googleVendorConsented = false

        if (tcString != null && tcString.isNotBlank()) {
            try {
                val core = tcString.substringBefore('.')
                val tc = TCString.decode(core)
                val purposes = tc.purposesConsent.toList()
                // 755 is Google's IAB vendor id
                googleVendorConsented = tc.vendorConsent.toList().contains(755)
                if (purposes.contains(1)) {
                    adStorage = "granted"
                    adUserData = "granted"
                }
                if (purposes.contains(3) && purposes.contains(4)) {
                    adPersonalization = "granted"
                }
            } catch (e: Throwable) {
                log("[GoogleConsentMode] Failed to decode TCString: $e")
            }
        }

        // Also covers decode failures, since the vendor flag then stays false: without that vendor
        // consent even analytics_storage is denied.
        if (!googleVendorConsented) {
            adStorage = "denied"
            analyticsStorage = "denied"
            adUserData = "denied"
            adPersonalization = "denied"
            log("[GoogleConsentMode] Google vendor OFF \u2192 all Google keys forced to denied")
        }

        return GoogleConsentSnapshot(
            adStorage = adStorage,
            analyticsStorage = analyticsStorage,
            adUserData = adUserData,
            adPersonalization = adPersonalization
        )
    }

    // Log and route consent modes to Firebase and direct processors if values changed.
    internal fun routeConsentModes(source: String, modes: GoogleConsentSnapshot) {
        logGoogleConsentModes("$source snapshot", modes)

        val updates = mapOf(
            "ad_storage" to modes.adStorage,
            "analytics_storage" to modes.analyticsStorage,
            "ad_user_data" to modes.adUserData,
            "ad_personalization" to modes.adPersonalization
        )

        // Only route when at least one key differs since the last broadcast to avoid spamming.
        val key = listOf(
            updates["ad_storage"] ?: "denied",
            updates["analytics_storage"] ?: "denied",
            updates["ad_user_data"] ?: "denied",
            updates["ad_personalization"] ?: "denied"
        ).joinToString("|")

        if (key == lastRoutedConsent) {
            log("[ConsentRouting] $source no-op; skipped duplicate AAP/Firebase route")
            return
        }
        // Recorded before the router and Firebase calls, so a failed route is not attempted again
        // for the same values.
        lastRoutedConsent = key

        // Forward to ConsentRouter, then queue the Firebase update.
        try {
            ConsentRouter.route(
                appCtx,
                modes.adStorage,
                modes.analyticsStorage,
                modes.adUserData,
                modes.adPersonalization
            )
        } catch (e: Throwable) {
            log("[AAP] Sync failed: $e")
        }
        // Queued even when the router call threw, since the two destinations are independent.
        queueFirebaseConsent(updates)
    }

    // Emit the current consent snapshot for logging.
    private fun snapshotConsentState() {
        // Consent mode off always logs four denies without reading the TC string.
        if (!cmEnabled) {
            logGoogleConsentModes("Snapshot (CM disabled)", GoogleConsentSnapshot("denied", "denied", "denied", "denied"))
            return
        }

        val tcString = appCtx.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE).getString("tc_string", null)
        val analyticsGranted = syncAnalyticsFromTc(appCtx, tcString)
        logGoogleConsentModes("Snapshot", buildGoogleConsentModes(tcString, analyticsGranted))
    }

    // Attempt to apply pending consent; if SDK not yet ready, schedule retries.
    @Suppress("UNCHECKED_CAST")
    internal fun applyFirebaseConsent(): Boolean {
        // Nothing pending counts as success.
        val payload = pendingFirebaseConsent ?: run { return true }
        // When consent mode is off it reports success without applying anything, and the pending
        // payload is left in place.
        if (!cmEnabled) return true

        // Re-probes only after an earlier failure; if the probe now succeeds the attempt proceeds.
        if (firebaseConsentSupported == false && !isFirebaseConsentAvailable()) {
            firebaseConsentSupported = false
            return false
        }

        // Build typed consent map to avoid ambiguous overload crashes.
        val typed = try {
            // Builds a map keyed by Firebase's ConsentType enum with ConsentStatus values,
            // resolved by name at runtime. Any value other than a case-insensitive "granted",
            // including a missing key, becomes DENIED.
            val consentTypeCls = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentType") as Class<out Enum<*>>
            val consentStatusCls = Class.forName("com.google.firebase.analytics.FirebaseAnalytics\$ConsentStatus") as Class<out Enum<*>>

            val adStorageType = java.lang.Enum.valueOf(consentTypeCls, "AD_STORAGE")
            val analyticsStorageType = java.lang.Enum.valueOf(consentTypeCls, "ANALYTICS_STORAGE")
            val adUserDataType = java.lang.Enum.valueOf(consentTypeCls, "AD_USER_DATA")
            val adPersonalizationType = java.lang.Enum.valueOf(consentTypeCls, "AD_PERSONALIZATION")

            val granted = java.lang.Enum.valueOf(consentStatusCls, "GRANTED")
            val denied = java.lang.Enum.valueOf(consentStatusCls, "DENIED")

            mapOf(
                adStorageType to (if ((payload["ad_storage"] ?: "denied").equals("granted", true)) granted else denied),
                analyticsStorageType to (if ((payload["analytics_storage"] ?: "denied").equals("granted", true)) granted else denied),
                adUserDataType to (if ((payload["ad_user_data"] ?: "denied").equals("granted", true)) granted else denied),
                adPersonalizationType to (if ((payload["ad_personalization"] ?: "denied").equals("granted", true)) granted else denied)
            )
        } catch (_: Throwable) {
            // Disable future attempts (Firebase not available on this device).
            firebaseConsentSupported = false
            return false
        }

        try {
            val fa = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            val setConsent = fa.getMethod("setConsent", Map::class.java)
            // Handles setConsent both as a static method and as an instance method on the object
            // returned by getInstance(Context).
            if (Modifier.isStatic(setConsent.modifiers)) {
                setConsent.invoke(null, typed)
            } else {
                val getInstance = fa.getMethod("getInstance", Context::class.java)
                val inst = getInstance.invoke(null, appCtx)
                setConsent.invoke(inst, typed)
            }
        } catch (_: Throwable) {
            // Disable future attempts after failed (class found but not functional).
            firebaseConsentSupported = false
            return false
        }

        log("[GoogleConsentMode] FirebaseAnalytics.setConsent applied: $payload")
        // The payload is cleared only after a successful call, so failures leave it pending for
        // retries.
        pendingFirebaseConsent = null
        firebaseConsentSupported = true
        return true
    }

    // Put into pending queue and start retries, used when SDK not ready.
    private fun queueFirebaseConsent(payload: Map<String, String>) {
        if (!cmEnabled) return
        // Tries immediately; only when that fails and no retry loop exists is a main-looper
        // handler created, the counter reset and ConsentRetryTask posted.
        pendingFirebaseConsent = payload
        val applied = applyFirebaseConsent()
        if (!applied && retryHandler == null) {
            retryHandler = Handler(Looper.getMainLooper())
            retryCount = 0
            retryHandler?.post(ConsentRetryTask())
        }
    }

    private fun setAdvertiserConsentMode(activity: Activity, enabled: Boolean) {
        val prefs = prefs(activity)
        // -1 marks a missing key, so the first call always writes; afterwards the int 1 or 0 is
        // written only when it differs.
        val cur = prefs.getInt("IABTCF_EnableAdvertiserConsentMode", -1)
        if (cur == if (enabled) 1 else 0) return
        prefs.edit().putInt("IABTCF_EnableAdvertiserConsentMode", if (enabled) 1 else 0).apply()
        log("IABTCF_EnableAdvertiserConsentMode = ${if (enabled) 1 else 0}")
    }

    /**
     * Applies only before any TC string exists: all four Google keys are queued as denied.
     */
    private fun applyStrictDefaults(activity: Activity) {
        if (!cmEnabled) return
        val tc = activity.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE).getString("tc_string", null)
        if (!tc.isNullOrEmpty()) return
        val updates = mapOf(
            "ad_storage" to "denied",
            "analytics_storage" to "denied",
            "ad_user_data" to "denied",
            "ad_personalization" to "denied"
        )
        log("[GoogleConsentMode] No TCString yet \u2192 applying strict default denies $updates")
        queueFirebaseConsent(updates)
    }

    private fun setCmEnabled(activity: Activity, enabled: Boolean) {
        // The advertiser flag is written (when changed) even if the consent-mode toggle itself is
        // unchanged.
        setAdvertiserConsentMode(activity, enabled)

        if (enabled == cmEnabled) return

        // The denies are queued while cmEnabled is still true, because queueFirebaseConsent
        // returns early once the flag is off; afterwards retry, pending, support and dedup state
        // are cleared so a later enable starts fresh.
        if (!enabled) {
            val updates = mapOf(
                "ad_storage" to "denied",
                "analytics_storage" to "denied",
                "ad_user_data" to "denied",
                "ad_personalization" to "denied"
            )
            log("[GoogleConsentMode] Toggle OFF \u2192 pushing one-time denied $updates")
            queueFirebaseConsent(updates)
            retryHandler = null
            pendingFirebaseConsent = null
            firebaseConsentSupported = null
            lastRoutedConsent = null
            ConsentRouter.lastConsent = null
        }

        // Updated only after the off-transition push, then a snapshot is logged in the new state.
        cmEnabled = enabled
        // Always emit a snapshot in the current state.
        snapshotConsentState()

        if (enabled) {
            // Turning consent mode on routes the stored string right away, or strict denies when
            // there is none.
            routeEuTcfConsent(activity)
        } else {
            log("[GoogleConsentMode] Disabled by remote config")
        }
    }

    private fun routeEuTcfConsent(activity: Activity) {
        if (!cmEnabled) return

        // Re-probes Firebase on every EU route so a library that appears later is picked up.
        firebaseConsentSupported = isFirebaseConsentAvailable()

        val tcString = activity.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE).getString("tc_string", null)

        // A stored string is decoded and routed; no string falls back to strict defaults.
        if (!tcString.isNullOrEmpty()) {
            if (!cmEnabled) {
                logGoogleConsentModes("EU-TCF snapshot (CM disabled)", GoogleConsentSnapshot("denied", "denied", "denied", "denied"))
            } else {
                val analyticsGranted = syncAnalyticsFromTc(activity, tcString)
                routeConsentModes("EU-TCF", buildGoogleConsentModes(tcString, analyticsGranted))
            }
        } else {
            applyStrictDefaults(activity)
        }
    }

    // Prefs helper
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)

    /**
     * Filter GVL data based on selectedVendorIds from branding config.
     * If selectedVendorIds is absent, include all vendors.
     */
    private fun filterGvlData() {
        val selectedIds = branding?.selectedVendorIds?.toSet()
        // A null selection keeps every vendor. Purposes survive when a kept vendor declares them
        // for consent or legitimate interest: with vendor 1 (purposes [1, 2], LI [7]) and vendor 2
        // (purposes [1]) and selection {1}, only vendor 1 stays and the purposes are {1, 2, 7}.
        filteredVendors = vendors.filter { selectedIds == null || selectedIds.contains(it.id) }
        val requiredPurposeIds = filteredVendors.flatMap { it.purposes }.toSet() + filteredVendors.flatMap { it.legitimateInterests }.toSet()
        filteredPurposes = purposes.filter { requiredPurposeIds.contains(it.purposeId) }

        // PurposeModel -> vendors lookups (consent and legitimate interest)
        val vendorsByPurpose = filteredPurposes.associate { p ->
            p.purposeId to filteredVendors.filter { it.purposes.contains(p.purposeId) }
        }
        val liVendorsByPurpose = filteredPurposes.associate { p ->
            p.purposeId to filteredVendors.filter { it.legitimateInterests.contains(p.purposeId) }
        }

        // Special features are kept only when some kept vendor declares them.
        val allowedSfIds = filteredVendors.flatMap { it.specialFeatures }.toSet()
        filteredSpecialFeatures = specialFeatures.filter { allowedSfIds.contains(it.featureId) }

        // Build consent matrix from filtered data
        val state = ConsentMatrixBuilder.buildConsentMatrix(
            filteredPurposes, filteredVendors, filteredSpecialFeatures
        )
        // Replaces consentState with a fresh matrix on every call, discarding toggles; callers
        // decode the stored string or hydrate afterwards.
        consentState = state
        // Guarded because this can run before initialize has set appCtx.
        if (::appCtx.isInitialized) {
            state.analyticsStorageGranted = syncAnalyticsFromTc(
                appCtx,
                appCtx.getSharedPreferences("cyrodor_cmp_prefs", Context.MODE_PRIVATE).getString("tc_string", null)
            )
        }

        log("Filtered \u25ba purposes=${filteredPurposes.size}, vendors=${filteredVendors.size}, sf=${filteredSpecialFeatures.size}")
    }

    // Rebuild a consent matrix from a TC string; null when decoding fails.
    private fun decodeConsentState(
        tcString: String,
        purposeList: List<PurposeModel>,
        vendorList: List<VendorModel>,
        sfList: List<SpecialFeatureModel>
    ): ConsentState? = try {
        // Decodes the full string, segments included, into id vectors; the matrix is built from
        // the supplied lists first and then switched on from those vectors.
        val decoded = TcStringHelper.decodeVectors(TCString.decode(tcString))
        val state = ConsentMatrixBuilder.buildConsentMatrix(purposeList, vendorList, sfList)

        // Legitimate interests and special features are rebuilt from the TC string below
        state.purposeLiMasterToggles.replaceAll { _, _ -> false }
        state.vendorLiMasterToggles.replaceAll { _, _ -> false }
        state.vendorLiPurposeToggles.clear()
        state.purposeLiVendorToggles.clear()
        state.sfMasterToggles.replaceAll { _, _ -> false }

        for (id in decoded.purposesConsent) state.purposeConsentToggles[id] = true
        for (id in decoded.purposesLegitimateInterest) state.purposeLiMasterToggles[id] = true
        for (id in decoded.vendorsConsent) state.vendorConsentToggles[id] = true
        for (id in decoded.vendorsLegitimateInterest) state.vendorLiMasterToggles[id] = true

        // A vendor-purpose LI pair is recorded only when both the vendor's LI bit and that
        // purpose's LI bit are set. For example vendor 5 with LI purposes [2, 7] and a string
        // carrying vendor LI 5 and purpose LI 2 yields only the pair (5, 2).
        for (v in vendorList) {
            if (!decoded.vendorsLegitimateInterest.contains(v.id)) continue
            for (purposeId in v.legitimateInterests) {
                if (decoded.purposesLegitimateInterest.contains(purposeId)) {
                    state.vendorLiPurposeToggles.getOrPut(v.id) { LinkedHashMap() }[purposeId] = true
                    state.purposeLiVendorToggles.getOrPut(purposeId) { LinkedHashMap() }[v.id] = true
                }
            }
        }

        // Purposes that have vendor pairs get their LI flag recomputed from those pairs; purposes
        // with an LI bit but no pair keep the true set above.
        for ((purposeId, byVendor) in state.purposeLiVendorToggles) {
            state.purposeLiMasterToggles[purposeId] = byVendor.values.any { it }
        }

        // A special-feature opt-in switches the feature on for every listed vendor that declares
        // it.
        for (sfId in decoded.specialFeatureOptIns) {
            state.sfMasterToggles[sfId] = true
            for (v in vendorList.filter { it.specialFeatures.contains(sfId) }) {
                state.vendorSfToggles.getOrPut(v.id) { LinkedHashMap() }[sfId] = true
            }
        }

        // After initialize the stored analytics preference is used (or derived and stored); before
        // it the flag is derived directly from the decoded consent vectors.
        state.analyticsStorageGranted = if (::appCtx.isInitialized) {
            syncAnalyticsFromTc(appCtx, tcString)
        } else {
            decoded.purposesConsent.isNotEmpty() || decoded.vendorsConsent.isNotEmpty()
        }
        state
    } catch (_: Throwable) {
        null
    }

    // GVL Parsing

    private fun parsePurposes(gvl: JSONObject): ArrayList<PurposeModel> {
        val out = arrayListOf<PurposeModel>()
        val purposesObj = gvl.optJSONObject("purposes")
        // Entries whose key is not an integer or whose value is not an object are skipped; the
        // list follows the JSON key iteration order.
        purposesObj?.keys()?.forEach { key: String ->
            val p = purposesObj.optJSONObject(key) ?: return@forEach
            val id = key.toIntOrNull() ?: return@forEach
            out.add(
                PurposeModel(
                    purposeId = id,
                    purposeName = p.optString("name"),
                    purposeDescription = p.optString("description")
                )
            )
        }
        log("[GVL] Parsed ${out.size} purposes")
        return out
    }

    private fun parseVendors(gvl: JSONObject): ArrayList<VendorModel> {
        val out = arrayListOf<VendorModel>()
        val vendorsObj = gvl.optJSONObject("vendors")
        vendorsObj?.keys()?.forEach { key: String ->
            val id = key.toIntOrNull() ?: return@forEach
            val v = vendorsObj.optJSONObject(key) ?: return@forEach
            val urlsArr = v.optJSONArray("urls")
            // The first urls entry that is an object supplies the privacy URL; when urls is
            // missing or has no object entries, policyUrl is used, which is an empty string when
            // absent.
            val firstUrl = urlsArr?.let { arr ->
                (0 until arr.length()).asSequence().mapNotNull { optPrivacyUrl(arr, it) }.firstOrNull()
            } ?: v.optString("policyUrl")

            out.add(
                VendorModel(
                    id = id,
                    name = v.optString("name"),
                    policyUrl = firstUrl,
                    purposes = v.optJSONArray("purposes")?.let(::parseIntArray) ?: emptyList(),
                    legitimateInterests = v.optJSONArray("legIntPurposes")?.let(::parseIntArray) ?: emptyList(),
                    specialFeatures = v.optJSONArray("specialFeatures")?.let(::parseIntArray) ?: emptyList(),
                    features = v.optJSONArray("features")?.let(::parseIntArray) ?: emptyList(),
                    specialPurposes = v.optJSONArray("specialPurposes")?.let(::parseIntArray) ?: emptyList(),
                    flexiblePurposes = v.optJSONArray("flexiblePurposes")?.let(::parseIntArray) ?: emptyList(),
                    stacks = v.optJSONArray("stacks")?.let(::parseIntArray) ?: emptyList(),
                    dataRetention = parseDataRetention(v.optJSONObject("dataRetention")),
                    dataDeclaration = v.optJSONArray("dataDeclaration")?.let(::parseIntArray) ?: emptyList(),
                    deviceStorageDisclosureUrl = v.optString("deviceStorageDisclosureUrl").takeIf { it.isNotBlank() },
                    deleted = v.has("deletedDate")
                )
            )
        }
        log("[GVL] Parsed ${out.size} vendors")
        return out
    }

    // 'id' may be absent in a special feature; fall back to the object key when missing.
    private fun parseSpecialFeatures(gvl: JSONObject): ArrayList<SpecialFeatureModel> {
        val out = arrayListOf<SpecialFeatureModel>()
        val sfObj = gvl.optJSONObject("specialFeatures")
        sfObj?.keys()?.forEach { keyStr: String ->
            val sf = sfObj.optJSONObject(keyStr) ?: return@forEach
            // A non-numeric key falls back to 0, and an id field inside the object takes
            // precedence over the key.
            val idFromKey = keyStr.toIntOrNull() ?: 0
            val id = sf.optInt("id", idFromKey)
            out.add(
                SpecialFeatureModel(
                    featureId = id,
                    featureName = sf.optString("name"),
                    featureDescription = sf.optString("description"),
                )
            )
        }
        log("[GVL] Parsed ${out.size} special\u2011features")
        return out
    }

    /**
     * Non-numeric array entries become 0 because optInt supplies that default.
     */
    private fun parseIntArray(arr: JSONArray): ArrayList<Int> =
        ArrayList<Int>(arr.length()).apply {
            for (i in 0 until arr.length()) add(arr.optInt(i))
        }

    // Build a map vendorId -> name from JSON object keyed by vendor id strings.
    internal fun parseIdKeyedNames(obj: JSONObject): LinkedHashMap<Int, String> {
        // Entries whose value is not an object are named "id:" plus the key; keys that are not
        // integers map to -1 and are dropped, so {"12": {"name": "A"}, "x": {}} becomes {12: "A"},
        // and a literal key "-1" is dropped as well.
        val out = linkedMapOf<String, String>()
        obj.keys().forEach { key ->
            val v = obj.optJSONObject(key)
            out[key] = v?.optString("name") ?: "id:$key"
        }
        return linkedMapOf<Int, String>().apply {
            out.mapKeys { it.key.toIntOrNull() ?: -1 }
                .forEach { (k, v) -> if (k != -1) put(k, v) }
        }
    }

    private fun parseDataRetention(json: JSONObject?): DataRetention? {
        if (json == null) return null
        // Absent stdRetention stays null rather than 0; the per-purpose maps keep string keys and
        // use optInt values.
        val stdRetention = if (json.has("stdRetention")) json.optInt("stdRetention") else null
        val purposes = json.optJSONObject("purposes")?.let { obj ->
            obj.keys().asSequence().associateWith { obj.optInt(it) }
        } ?: emptyMap()
        val specialPurposes = json.optJSONObject("specialPurposes")?.let { obj ->
            obj.keys().asSequence().associateWith { obj.optInt(it) }
        } ?: emptyMap()
        return DataRetention(
            stdRetention = stdRetention,
            purposes = purposes,
            specialPurposes = specialPurposes
        )
    }

    /**
     * Only calls log, which does nothing in this build, so the dump has no visible effect.
     */
    private fun dumpState(context: String) {
        log("===== CMP STATE DUMP [$context] =====")
        log("lastConfig: $branding")
        log("lastGVL keys: ${gvlJson?.length() ?: "null"}")
        log("purposeConsentDataAll: ${purposes.size}")
        log("vendorDataAll: ${vendors.size}")
        log("specialFeatureDataAll: ${specialFeatures.size}")
        log("purposeConsentDataFiltered: ${filteredPurposes.size}")
        log("vendorDataFiltered: ${filteredVendors.size}")
        log("specialFeatureDataFiltered: ${filteredSpecialFeatures.size}")
        log("consentState?.hashCode() = ${consentState?.hashCode()}")
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun acceptAllSelections(activity: SecondLayerActivity, onFinished: (() -> Unit)? = null) {
        // The runtime check lets callers on older devices get onFinished instead of running API 26
        // code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            log("CyroDorCMP: acceptAllSelections requires API 26+")
            onFinished?.invoke()
            return
        }

        applyConsentAction(activity, AcceptAllAction.instance, onFinished)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun rejectAllSelections(activity: SecondLayerActivity, onFinished: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            log("CyroDorCMP: rejectAllSelections requires API 26+")
            onFinished?.invoke()
            return
        }

        applyConsentAction(activity, RejectAllAction.instance, onFinished)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun applyCustomSelections(
        activity: SecondLayerActivity,
        purposeIds: List<Int>,
        vendorIds: List<Int>,
        analyticsGranted: Boolean? = null,
        onFinished: (() -> Unit)? = null
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            log("CyroDorCMP: applyCustomSelections requires API 26+")
            onFinished?.invoke()
            return
        }

        // The lists are only used when no consentState exists; otherwise applyConsentAction reads
        // the toggles from the in-memory matrix.
        val action = CustomizeAction(
            purposeIds = purposeIds.map { it.toString() },
            vendorIds = vendorIds.map { it.toString() },
            analyticsStorageGranted = analyticsGranted
        )
        applyConsentAction(activity, action, onFinished)
    }

    // First-layer choices from the banner go the same way as the second layer's.
    @RequiresApi(Build.VERSION_CODES.O)
    internal fun applyConsentAction2(activity: ConsentBannerActivity, action: ConsentAction, onFinished: (() -> Unit)? = null) =
        applyConsentAction(activity, action, onFinished)

    @RequiresApi(Build.VERSION_CODES.O)
    private fun applyConsentAction(
        activity: ComponentActivity,
        action: ConsentAction,
        onFinished: (() -> Unit)? = null
    ) {
        // Without branding and the vendor list the action is dropped and onFinished is still
        // invoked.
        if (branding == null || gvlJson == null) {
            log("applyConsentAction(): config or GVL not loaded!")
            onFinished?.invoke()
            return
        }

        // Build sets of legitimate ids present in the GVL
        val gvlPurposeIds = filteredPurposes.map { it.purposeId }.toSet()

        // Map vendorId -> vendor for the filtered GVL
        val vendorsById = filteredVendors.associateBy { it.id }
        // The sorted ids of all filtered vendors form the vendor universe handed to the TC-string
        // encoder and the segment encoder.
        val gvlVendorIds = vendorsById.keys.sorted()

        // Compute vendors allowed by publisher's selectedVendorIds
        val selected = branding?.selectedVendorIds?.toSet()
        // The publisher selection is intersected with the filtered vendors; a null selection
        // allows every filtered vendor.
        val allowedVendorsThroughPublisher = if (selected == null) {
            vendorsById.keys
        } else selected.intersect(vendorsById.keys)

        // Filter vendorsFiltered to those allowed by publisher before any other checks
        val vendorsFiltered = filteredVendors.filter { allowedVendorsThroughPublisher.contains(it.id) }

        // Special features declared by the allowed vendors
        val allowedSfIds = vendorsFiltered.flatMap { it.specialFeatures }.toSet()

        // Prepare vendor-level and purpose-level sets from action
        var purposesConsentFinal: List<Int> = emptyList()
        var purposesLiFinal: List<Int> = emptyList()
        var specialFeaturesOptInFinal: List<Int> = emptyList()
        var vendorsConsentFinal: List<Int> = emptyList()
        var vendorsLiFinal: List<Int> = emptyList()

        when (action) {
            is AcceptAllAction -> {
                // All available purposes/vendors/special features from the filtered GVL
                purposesConsentFinal = filteredVendors.flatMap { it.purposes }
                    .filter { gvlPurposeIds.contains(it) }
                    .toSet()
                    .sorted()

                vendorsConsentFinal = allowedVendorsThroughPublisher.sorted()

                // VendorModel-level and purpose-level legitimate interests
                val purposesLiTmp = LinkedHashSet<Int>()
                val vendorsLiTmp = LinkedHashSet<Int>()
                for (vid in allowedVendorsThroughPublisher) {
                    val v = vendorsById[vid] ?: continue
                    if (v.legitimateInterests.isEmpty()) continue
                    vendorsLiTmp.add(vid)
                    purposesLiTmp.addAll(v.legitimateInterests.filter { gvlPurposeIds.contains(it) })
                }
                purposesLiFinal = purposesLiTmp.sorted()
                vendorsLiFinal = vendorsLiTmp.sorted()

                specialFeaturesOptInFinal = filteredVendors.flatMap { it.specialFeatures }
                    .distinct()
                    .sorted()
            }

            is RejectAllAction -> {
                purposesConsentFinal = emptyList()
                purposesLiFinal = emptyList()
                vendorsConsentFinal = emptyList()
                vendorsLiFinal = emptyList()
                specialFeaturesOptInFinal = emptyList()
            }

            is CustomizeAction -> {
                val state = consentState
                // With a matrix present the action's id lists are ignored and every set is read
                // from the toggles, limited to allowed vendors, known purposes and allowed special
                // features.
                if (state != null) {
                    // Take the user's toggles from the current consent state
                    purposesConsentFinal = state.purposeConsentToggles.filterValues { it }.keys
                        .filter { gvlPurposeIds.contains(it) }.sorted()
                    vendorsConsentFinal = state.vendorConsentToggles.filterValues { it }.keys
                        .filter { allowedVendorsThroughPublisher.contains(it) }.sorted()
                    vendorsLiFinal = state.vendorLiPurposeToggles
                        .filter { (vid, toggles) -> allowedVendorsThroughPublisher.contains(vid) && toggles.values.any { it } }
                        .keys.sorted()
                    purposesLiFinal = state.purposeLiMasterToggles.filterValues { it }.keys
                        .filter { gvlPurposeIds.contains(it) }.sorted()
                    specialFeaturesOptInFinal = state.sfMasterToggles.filterValues { it }.keys
                        .filter { allowedSfIds.contains(it) }.sorted()
                } else {
                    // Only include requested + GVL-legitimate ids
                    purposesConsentFinal = action.purposeIds.map { it.toInt() }.filter { gvlPurposeIds.contains(it) }.sorted()
                    vendorsConsentFinal = action.vendorIds.map { it.toInt() }.filter { allowedVendorsThroughPublisher.contains(it) }.sorted()

                    // Legitimate interests and special features follow the consented vendors
                    val purposesLiTmp = mutableSetOf<Int>()
                    val vendorsLiTmp = mutableSetOf<Int>()
                    val sfTmpFromVendors = mutableSetOf<Int>()

                    for (vid in vendorsConsentFinal) {
                        val v = vendorsFiltered.firstOrNull { it.id == vid } ?: continue

                        val vLis = v.legitimateInterests.filter { gvlPurposeIds.contains(it) }
                        if (vLis.isNotEmpty()) {
                            vendorsLiTmp.add(vid)
                            purposesLiTmp.addAll(vLis)
                        }
                        sfTmpFromVendors.addAll(v.specialFeatures)
                    }

                    purposesLiFinal = purposesLiTmp.sorted()
                    vendorsLiFinal = vendorsLiTmp.sorted()
                    specialFeaturesOptInFinal = sfTmpFromVendors.toList().sorted()
                }
            }
        }

        // Final arrays (sorted numerical)
        val finalPurposesConsent = purposesConsentFinal
        val finalPurposesLi = purposesLiFinal
        val finalVendorsConsent = vendorsConsentFinal
        val finalVendorsLi = vendorsLiFinal
        val finalSfOptIn = specialFeaturesOptInFinal

        // Build TCF v2 TC String
        val gvlVersion = gvlJson?.optInt("vendorListVersion") ?: 1
        val tcfPolicyVersion = gvlJson?.optInt("tcfPolicyVersion") ?: 1
        val lang = try {
            // Two-letter upper-case language code, for example de becomes DE.
            Locale.getDefault().language.take(2).uppercase(Locale.ROOT)
        } catch (_: Exception) {
            "EN"
        }

        val publisherCC = try {
            (branding?.publisherCC ?: "US").take(2).uppercase(Locale.ROOT)
        } catch (_: Exception) {
            "US"
        }

        val encodedTc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TcStringHelper.buildConsentString(
                finalPurposesConsent,
                finalPurposesLi,
                finalSfOptIn,
                finalVendorsConsent,
                finalVendorsLi,
                gvlVendorIds,
                lang,
                gvlVersion,
                tcfPolicyVersion,
                publisherCC
            )
        } else {
            log("CyroDorCMP: encodeTCString requires API 26+")
            ""
        }

        // Append the disclosed-vendors and allowed-vendors segments to the core string
        val segmentVendorIds = allowedVendorsThroughPublisher.sorted()
        // The result has the form core.disclosed.allowed, with segment types 1 and 2 both built
        // from the allowed vendors; a blank core is kept as is, and an encoding failure leaves
        // only the core.
        val tcString = try {
            val coreBase = encodedTc.substringBefore('.')
            if (coreBase.isBlank()) encodedTc else {
                val segDisclosed = TcStringHelper.encodeVendorIdsBase64(1, segmentVendorIds, gvlVendorIds)
                val segAllowed = TcStringHelper.encodeVendorIdsBase64(2, segmentVendorIds, gvlVendorIds)
                "$coreBase.$segDisclosed.$segAllowed"
            }
        } catch (_: Throwable) {
            // Fallback: keep only the core string
            encodedTc.substringBefore('.')
        }

        // Reject-all always gives false; any non-empty list gives true.
        val hasAnyConsent = finalPurposesConsent.isNotEmpty() || finalPurposesLi.isNotEmpty() || finalSfOptIn.isNotEmpty() || finalVendorsConsent.isNotEmpty() || finalVendorsLi.isNotEmpty()
        val newAnalyticsGranted = when (action) {
            is AcceptAllAction -> true
            is RejectAllAction -> false
            is CustomizeAction -> action.analyticsStorageGranted == true
            else -> false
        }
        // Writes through ConsentStore only when the consent flag or the string differs from what
        // is stored.
        val cachedHasConsent = with(ConsentStore) { activity.getPrefs() }.getBoolean("user_consent", false)
        if (cachedHasConsent != hasAnyConsent) {
            ConsentStore.saveConsent(activity, hasAnyConsent, tcString)
        } else {
            val cachedTcString = with(ConsentStore) { activity.getPrefs() }.getString("tc_string", null)
            if (cachedTcString != tcString) {
                ConsentStore.saveConsent(activity, hasAnyConsent, tcString)
            }
        }

        // The user's analytics choice is stored before routing, so the syncAnalyticsFromTc call
        // below returns it instead of deriving from the string.
        storeAnalyticsGranted(activity, newAnalyticsGranted)
        try {
            // Mirrors the new string into the IAB key so TCF readers of nxg_cmp_prefs see it.
            val currentTc = prefs(activity).getString("IABTCF_TCString", null)
            if (currentTc != tcString) {
                activity.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
                    .edit().putString("IABTCF_TCString", tcString).apply()
            }
        } catch (_: Throwable) {
        }
        if (cmEnabled) {
            if (!cmEnabled) logGoogleConsentModes("EU-TCF snapshot (CM disabled)", GoogleConsentSnapshot("denied", "denied", "denied", "denied"))
            else routeConsentModes("EU-TCF", buildGoogleConsentModes(tcString, syncAnalyticsFromTc(activity, tcString)))
        }

        val consentAction = when (action) {
            is AcceptAllAction -> "accepted"
            is RejectAllAction -> "rejected"
            else -> "customized"
        }

        // Posted only when the string or action differs from the last post in this process;
        // without a settings id nothing is posted and the dedup fields stay unchanged, so the next
        // call tries again.
        if (tcString != lastTcString || consentAction != lastConsentAction) {
            val sid = settingsId
            if (sid != null) {
                ConsentApi.postConsentEvent(activity, tcString, sid, consentAction)
                lastTcString = tcString
                lastConsentAction = consentAction
            } else {
                log("settingsId not set \u2013 skipping consent ping")
            }
        }

        // Accept and reject drop the saved vendor-by-feature matrix; customize saves the toggles
        // from the pre-decode matrix, which still holds the user's per-vendor choices.
        if (action is RejectAllAction || action is AcceptAllAction) {
            if (ConsentStore.loadVendorMatrix(activity).isNotEmpty()) {
                ConsentStore.clearVendorMatrix(activity)
            }
        } else {
            val map = consentState?.vendorSfToggles ?: emptyMap()
            val newMap = buildConsentMap(map)

            // Diff-based save: only write changes when the map differs
            if (newMap != buildConsentMap(ConsentStore.loadVendorMatrix(activity))) {
                ConsentStore.saveVendorMatrix(activity, newMap)
            }
        }

        log("Saved consent (consented=$hasAnyConsent) analytics_pref=${if (newAnalyticsGranted) "granted" else "denied"}, pc=${finalPurposesConsent.size}, pli=${finalPurposesLi.size}, sfo=${finalSfOptIn.size}, vc=${finalVendorsConsent.size}, vli=${finalVendorsLi.size}")
        log("TC\u2011String (${tcString.length} chars):\n$tcString")

        try {
            // Re-decodes the final string so memory matches what was stored, then restores the
            // chosen analytics flag on top.
            consentState = decodeConsentState(tcString, filteredPurposes, filteredVendors, filteredSpecialFeatures)
                ?.also { it.analyticsStorageGranted = newAnalyticsGranted }
        } catch (_: Throwable) {
        }
        snapshotConsentState()
        // For customize this reapplies the matrix saved above onto the freshly decoded state.
        hydrateFromCache(activity)

        // Accept saves the normalized matrix after hydration; reject leaves the cache empty.
        if (action !is RejectAllAction) {
            val cur = consentState
            if (cur != null) {
                val newMap = buildConsentMap(cur.vendorSfToggles)

                // Diff-based save: only write changes when the map differs
                if (newMap != buildConsentMap(ConsentStore.loadVendorMatrix(activity))) {
                    ConsentStore.saveVendorMatrix(activity, newMap)
                }
            }
        }

        // Called last, after storage, routing and the event post have been issued.
        onFinished?.invoke()
    }

    private fun showConsentBanner(activity: Activity) {
        val cfg = branding
        // US configs go to the coordinator without forcing the banner; everything else opens the
        // first-layer activity.
        if (cfg != null && RegimeUtils.isUsRegime(cfg)) {
            maybeShowUsBanner(activity, cfg, showBanner = false, onComplete = null)
            return
        }
        activity.startActivity(Intent(activity, ConsentBannerActivity::class.java))
    }

    // VendorModel -> special feature toggles, limited to the special features each filtered vendor declares.
    private fun buildConsentMap(
        map: Map<Int, Map<Int, Boolean>>
    ): LinkedHashMap<Int, MutableMap<Int, Boolean>> {
        // Every filtered vendor gets a row with only the declared features that survived
        // filtering, a missing toggle reads false, and other vendors and features are dropped.
        // With features {1, 2} and vendor 9 declaring [2, 3], the input {9: {2: true, 3: true},
        // 50: {1: true}} gives {9: {2: true}}, plus empty or false rows for the other filtered
        // vendors, while unfiltered vendor 50 disappears.
        val sfIds = filteredSpecialFeatures.map { it.featureId }.toSet()

        val allowed = if (sfIds.isEmpty()) {
            filteredVendors.associate { v -> v.id to emptySet<Int>() }
        } else {
            filteredVendors.associate { v ->
                v.id to v.specialFeatures.filter { it in sfIds }.toSet()
            }
        }

        val result = LinkedHashMap<Int, MutableMap<Int, Boolean>>()
        for ((vendorId, ids) in allowed) {
            val row = map[vendorId].orEmpty()
            val toggles = LinkedHashMap<Int, Boolean>()
            for (sfId in ids) toggles[sfId] = row[sfId] == true
            result[vendorId] = toggles
        }
        return result
    }

    private fun syncConsentState(state: ConsentState) {
        // Normalizes the vendor rows in place: rows for vendors outside the filtered set are
        // removed and the rest are replaced by the normalized rows.
        val allowed = buildConsentMap(state.vendorSfToggles)

        // Prune vendors that are no longer allowed (e.g., deselected in the publisher dashboard)
        for (vendorId in state.vendorSfToggles.keys.filter { it !in allowed.keys }) {
            state.vendorSfToggles.remove(vendorId)
        }

        for ((vendorId, toggles) in allowed) {
            state.vendorSfToggles[vendorId] = toggles
        }

        val validSfIds = filteredSpecialFeatures.map { it.featureId }.toSet()

        // Master toggles for features outside the filtered list are removed.
        val invalidSf = state.sfMasterToggles.keys.filter { it !in validSfIds }
        for (sfId in invalidSf) {
            state.sfMasterToggles.remove(sfId)
        }

        // A special feature is on when any vendor has it on
        for (sfId in validSfIds) {
            // This overrides any master toggle set while decoding; for example vendor 9 with
            // feature 2 on and vendor 11 with it off gives master 2 on.
            state.sfMasterToggles[sfId] = allowed.values.any { it[sfId] == true }
        }
    }

    private fun hydrateFromCache(activity: Activity) {
        val cached = ConsentStore.loadVendorMatrix(activity)
        // Nothing to hydrate before a matrix exists.
        val state = consentState ?: return

        // With no saved matrix the state is only normalized.
        if (cached.isEmpty()) {
            syncConsentState(state)
            return
        }

        val saved = buildConsentMap(cached)
        // The state is normalized before the check so the masters reflect the decoded vendor
        // toggles.
        val cacheHasAnyOn = saved.values.any { row -> row.values.any { it } }
        syncConsentState(state)

        // A saved matrix with every toggle off contradicts a state with a feature on, so the saved
        // matrix is cleared and the decoded state is kept.
        if (state.sfMasterToggles.values.any { it } && !cacheHasAnyOn) {
            log("VendorModel\u00d7SF cache inconsistent with hydrated TC (cache all-OFF, TC has SF ON) \u2192 ignoring cache")
            if (ConsentStore.loadVendorMatrix(activity).isNotEmpty()) {
                ConsentStore.clearVendorMatrix(activity)
            }
            return
        }

        // Saved toggles override the decoded ones, and the final normalization recomputes the
        // masters from the merged rows.
        for ((vid, innerMap) in saved) {
            val dst = state.vendorSfToggles.getOrPut(vid) { LinkedHashMap() }
            for ((fid, flag) in innerMap) {
                dst[fid] = flag
            }
        }
        syncConsentState(state)
    }

    private fun logGoogleConsentModes(source: String, modes: GoogleConsentSnapshot) {
        // Goes through log, so nothing is written in this build.
        log("[GoogleConsentMode] $source \u2192 ad_storage=${modes.adStorage}, analytics_storage=${modes.analyticsStorage}, ad_user_data=${modes.adUserData}, ad_personalization=${modes.adPersonalization}")
    }
}
