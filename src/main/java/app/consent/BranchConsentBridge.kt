/*
 * Passes consent signals to the Branch SDK using reflection only, so the app builds and runs
 * without it. applyConsent checks that the class is present, then sets tracking from the
 * ad-storage and analytics values, logs out when user data is denied, and sends the
 * personalization value as request metadata. A missing method skips only its own step. Other
 * errors end the whole bridge and are logged.
 */
package app.consent

import android.content.Context

internal object BranchConsentBridge {
    /** Obtain the Branch SDK instance via reflection */
    private fun getBranchInstance(context: Context, branchClazz: Class<*>): Any? {
        // Prefer getInstance(Context) if available
        val withContext = runCatching {
            // getMethod throws when no such overload exists, and runCatching turns that into null.
            branchClazz.getMethod("getInstance", Context::class.java)
        }.getOrNull()

        return runCatching {
            if (withContext != null) {
                withContext.invoke(null, context)
            } else {
                // Both getInstance variants are invoked with a null receiver, so they are called
                // as static methods.
                branchClazz.getMethod("getInstance").invoke(null)
            }
        }.getOrElse { e ->
            log("BranchBridge", "Error obtaining Branch instance: $e")
            // Callers treat null as "no instance" and skip any step that needs one.
            null
        }
    }

    /**
     * Apply consent to Branch SDK:
     * 1. Enable/disable tracking based on consent
     * 2. Logout if user data is denied
     * 3. Set personalization metadata
     */
    fun applyConsent(context: Context, adStorage: String, analytics: String, userData: String, personalization: String) {
        // Step 0: Check if Branch SDK is available
        runCatching { Class.forName("io.branch.referral.Branch") }.getOrElse {
            // Without the class there is nothing to bridge, so the method returns before logging
            // any values.
            log("BranchBridge", "Branch SDK not linked → skipping")
            return
        }

        log("BranchBridge", "Bridging → ad=$adStorage an=$analytics ud=$userData ap=$personalization")

        // Step 1: Tracking Disable
        runCatching {
            val branchClazz = Class.forName("io.branch.referral.Branch")

            // Determine if analytics/ad tracking should be disabled
            // If BOTH are granted, we can enable tracking (disable=false).
            // If EITHER is denied (or unknown), we should disable tracking (disable=true).
            val shouldDisable = if (adStorage == "granted" && analytics == "granted") {
                false // Enable tracking
            } else {
                true  // Disable tracking
            }

            try {
                val method = branchClazz.getMethod("disableTracking", Boolean::class.java)
                log("BranchBridge", "disableTracking($shouldDisable)")
                // Only NoSuchMethodException is caught here; an exception thrown by the invoked
                // method goes to the outer onFailure and skips steps 2 and 3.
                method.invoke(null, shouldDisable)
                log("BranchBridge", "✓ disableTracking applied")
            } catch (e: NoSuchMethodException) {
                log("BranchBridge", "disableTracking(boolean) not found on Branch – skipping")
            }

            // Step 2: Logout if User Data is Denied
            if (userData == "denied") {
                // We need an instance to call logout()
                val branch = getBranchInstance(context, branchClazz)
                if (branch != null) {
                    try {
                        val logout = branch.javaClass.getMethod("logout")
                        log("BranchBridge", "Calling Branch.logout() due to userData=denied")
                        logout.invoke(branch)
                        log("BranchBridge", "✓ logout applied")
                    } catch (e: NoSuchMethodException) {
                        log("BranchBridge", "logout() not found on Branch instance – skipping")
                    }
                }
            }

            // Step 3: Personalization Metadata
            runCatching {
                // The instance is looked up again rather than reused from step 2, so this step
                // also runs when userData was not denied.
                val branch = getBranchInstance(context, branchClazz)
                if (branch != null) {
                    val setMetadata =
                        branch.javaClass.getMethod("setRequestMetadata", String::class.java, String::class.java)
                    log("BranchBridge", "setRequestMetadata(nxg_personalization=$personalization)")
                    // The raw consent string is passed as the value, for example "granted".
                    setMetadata.invoke(branch, "nxg_personalization", personalization)
                    log("BranchBridge", "✓ request metadata applied")
                }
            }.onFailure { e ->
                if (e is NoSuchMethodException) {
                    log("BranchBridge", "setRequestMetadata(String,String) not found – skipping personalization")
                } else {
                    log("BranchBridge", "Error applying request metadata: $e")
                }
            }
        }.onFailure { e ->
            log("BranchBridge", "Consent update failed: $e")
        }
    }
}
