/*
 * Forwards four consent strings to the AppsFlyer SDK through reflection, so the app builds and
 * runs whether or not that SDK is linked. applyConsent first checks that the class loads and then
 * fetches the singleton. It maps denied ad storage and denied analytics onto the boolean stop and
 * anonymize setters through invokeVoid. Last, it passes the raw values to the Map-taking consent
 * and additional-data methods when the linked SDK exposes them. Any throwable raised after the
 * availability check is logged as a warning and not rethrown.
 */
package app.consent

import android.util.Log

object AppsFlyerConsentBridge {

    fun applyConsent(
        adStorage: String,
        analytics: String,
        userData: String,
        personalization: String
    ) {
        if (!isAppsFlyerAvailable()) {
            Log.d("AppsFlyerBridge", "AppsFlyer SDK not linked → skipping")
            return
        }
        Log.d("AppsFlyerBridge", "Bridging → ad=$adStorage an=$analytics ud=$userData ap=$personalization")
        try {
            val lib = Class.forName("com.appsflyer.AppsFlyerLib")
            val instance = lib.getMethod("getInstance").invoke(null)
            if (instance == null) {
                Log.d("AppsFlyerBridge", "AppsFlyerLib.getInstance() returned null – aborting")
                return
            }

            // Only the string "denied", in any letter case, stops the SDK; any other value,
            // including an empty or unknown one, passes false.
            invokeVoid(instance, "setIsStopped", Boolean::class.java, adStorage.equals("denied", ignoreCase = true))

            invokeVoid(instance, "anonymizeUser", Boolean::class.java, analytics.equals("denied", ignoreCase = true))

            val consentMap = HashMap<String, String>().apply {
                put("ad_storage", adStorage)
                put("analytics", analytics)
                put("user_data", userData)
                put("personalization", personalization)
            }

            // The method is found by name and parameter shape, not by getMethod, so any Map-typed
            // parameter matches; if several overloads fit, the first one in the methods array is
            // used.
            val setConsentDataMethod = instance.javaClass.methods.firstOrNull {
                it.name == "setConsentData" &&
                        it.parameterTypes.size == 1 &&
                        Map::class.java.isAssignableFrom(it.parameterTypes[0])
            }

            if (setConsentDataMethod != null) {
                Log.d("AppsFlyerBridge", "Using setConsentData(Map) for DMA consent → $consentMap")
                setConsentDataMethod.invoke(instance, consentMap)
                Log.d("AppsFlyerBridge", "✓ setConsentData(Map) applied")
            } else {
                Log.d("AppsFlyerBridge", "setConsentData(Map) not available – relying on legacy privacy APIs")
            }

            val setAdditional = instance.javaClass.methods.firstOrNull {
                it.name == "setAdditionalData" &&
                        it.parameterTypes.size == 1 &&
                        Map::class.java.isAssignableFrom(it.parameterTypes[0])
            }
            if (setAdditional != null) {
                val map = HashMap<String, String>().apply {
                    put("nxg_personalization", personalization)
                }
                Log.d("AppsFlyerBridge", "setAdditionalData(nxg_personalization=$personalization)")
                setAdditional.invoke(instance, map)
                Log.d("AppsFlyerBridge", "✓ personalization applied via setAdditionalData")
            } else {
                Log.d("AppsFlyerBridge", "setAdditionalData(Map) not found – personalization metadata skipped")
            }
        } catch (t: Throwable) {
            Log.w("AppsFlyerBridge", "Consent update failed: $t")
        }
    }

    /**
     * Calls a one-argument setter by its exact signature; Boolean::class.java is the primitive
     * boolean. A missing method is only logged, so the later consent steps still run. Any other
     * reflection error reaches the catch in applyConsent.
     */
    private fun invokeVoid(target: Any, name: String, argType: Class<*>?, value: Boolean) {
        try {
            val m = target.javaClass.getMethod(name, argType)
            Log.d("AppsFlyerBridge", "$name($value)")
            m.invoke(target, value)
            Log.d("AppsFlyerBridge", "✓ $name applied")
        } catch (_: NoSuchMethodException) {
            Log.d("AppsFlyerBridge", "$name(boolean) not found on AppsFlyerLib – skipping")
        }
    }

    private fun isAppsFlyerAvailable(): Boolean =
        try { Class.forName("com.appsflyer.AppsFlyerLib"); true } catch (_: Throwable) { false }
}
