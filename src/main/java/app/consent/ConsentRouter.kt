/*
 * Forwards four consent values to each attribution SDK found in the app at runtime by class name,
 * using one bridge object per SDK. route does nothing when its four values match those of the
 * previous call. Otherwise it probes each SDK in turn and, where the SDK is present, has its
 * bridge apply the values.
 */
package app.consent

import android.content.Context

internal object ConsentRouter {

    /**
     * Holds the last four values joined with '|'. It is null until the first call, so the first
     * call always routes.
     */
    internal var lastConsent: String? = null
    /**
     * Holds the keys already passed to safeLog. It only grows, so each keyed message is recorded
     * at most once for the life of this object.
     */
    private val reportedErrors = mutableSetOf<String>()

    // Messages are not written anywhere; a keyed message is only recorded the first time.
    private fun safeLog(message: String, key: String? = null) {
        if (key == null || !reportedErrors.contains(key)) {

            if (key != null) reportedErrors.add(key)
        }
    }

    fun route(
        context: Context,
        adStorage: String,
        analytics: String,
        userData: String,
        personalization: String
    ) {
        // Example: "1", "0", "1" and "1" become "1|0|1|1".
        val currentState = "$adStorage|$analytics|$userData|$personalization"
        if (currentState == lastConsent) {
            safeLog("No-op routing skipped (unchanged consent params)")
            return
        }
        // This is stored before any bridge runs, so an identical later call is skipped even if a
        // bridge threw during this one.
        lastConsent = currentState

        val routedSDKs = mutableListOf<String>()

        // -------------------- Adjust --------------------
        val adjustExists = try {
            // Class.forName throws when the class is absent, and any Throwable counts as not
            // linked, so a bridge is only called when its SDK class loads.
            Class.forName("com.adjust.sdk.Adjust")
            true
        } catch (e: Throwable) {
            safeLog("Adjust SDK not linked → routing skipped", "adjust")
            false
        }

        if (adjustExists) {
            AdjustBridge.applyConsent(
                context,
                adStorage, analytics, userData, personalization
            )
            routedSDKs.add("Adjust")
        }

        // -------------------- AppsFlyer --------------------
        val afExists = try {
            Class.forName("com.appsflyer.AppsFlyerLib")
            true
        } catch (e: Throwable) {
            safeLog("AppsFlyer SDK not linked → routing skipped", "appsflyer")
            false
        }

        if (afExists) {
            AppsFlyerConsentBridge.applyConsent(
                adStorage, analytics, userData, personalization
            )
            routedSDKs.add("AppsFlyer")
        }

        // -------------------- Branch --------------------
        val branchExists = try {
            Class.forName("io.branch.referral.Branch")
            true
        } catch (e: Throwable) {
            safeLog("Branch SDK not linked → routing skipped", "branch")
            false
        }

        if (branchExists) {
            BranchConsentBridge.applyConsent(
                context,
                adStorage, analytics, userData, personalization
            )
            routedSDKs.add("Branch")
        }

        // The list only feeds this summary message, which shows "none" when nothing was routed.
        val activeSDKs = if (routedSDKs.isEmpty()) "none" else routedSDKs.joinToString(",")

        safeLog("Routing complete [$activeSDKs] → ad=$adStorage an=$analytics ud=$userData ap=$personalization")
    }
}
