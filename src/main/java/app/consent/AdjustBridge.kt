/*
 * Forwards consent signals to the Adjust SDK through reflection on static methods, and does
 * nothing when the class cannot be loaded.
 */
package app.consent

import android.content.Context
import java.lang.reflect.Method

object AdjustBridge {
    fun applyConsent(context: Context, adStorage: String, analytics: String, userData: String, personalization: String) {
        // The Adjust SDK is optional and is only reached through reflection.
        val cls: Class<*> = try {
            Class.forName("com.adjust.sdk.Adjust")
        } catch (_: Throwable) {
            return
        }
        try {
            // Denied user data triggers the forget call before any other setting is applied.
            if (userData == "denied") {
                try {
                    val m: Method = cls.getMethod("gdprForgetMe", Context::class.java)
                    // The receiver is null because these are static methods.
                    m.invoke(null, context)
                } catch (_: NoSuchMethodException) {
                    // Not available in this SDK version; skipped.
                }
            }

            // For example, adStorage "granted" with analytics "denied" gives enabled false, so
            // offline mode becomes true.
            val enabled = (adStorage == "granted" && analytics == "granted")
            try {
                val m: Method = cls.getMethod("setEnabled", Boolean::class.javaPrimitiveType)
                m.invoke(null, enabled)
            } catch (_: NoSuchMethodException) {
                // Not available in this SDK version; skipped.
            }

            val offline = !enabled
            try {
                val m: Method = cls.getMethod("setOfflineMode", Boolean::class.javaPrimitiveType)
                m.invoke(null, offline)
            } catch (_: NoSuchMethodException) {
                // Not available in this SDK version; skipped.
            }

            // Any value other than "denied", including an unexpected string, is passed on as
            // "granted".
            val mode = if (personalization == "denied") "denied" else "granted"
            try {
                val m: Method = cls.getMethod("addSessionCallbackParameter", String::class.java, String::class.java)
                m.invoke(null, "nxg_personalization", mode)
            } catch (_: NoSuchMethodException) {
                // Not available in this SDK version; skipped.
            }
        } catch (_: Throwable) {
            // A failed consent update is ignored.
        }
    }
}
