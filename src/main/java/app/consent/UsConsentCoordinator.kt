/*
 * Decides whether to show the US privacy consent screen and records the user's decision.
 * showUsBanner checks a stored decision flag and either finishes right away or starts
 * USNatConsentActivity from the host Activity. In that last case onComplete stays pending until
 * saveDecision stores the flag, passes the decision to the regime and fires it.
 */
package app.consent

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cyrodor.cmp.us.ui.USNatConsentActivity
import java.lang.ref.WeakReference
import java.util.Locale

internal class UsConsentCoordinator(
    private val context: USRegimeContext,
    private val regime: RegimeDecisionHandler
) {
    /**
     * Held weakly so the coordinator does not keep the Activity alive; get() returns null once it
     * is gone.
     */
    var hostActivity: WeakReference<Activity>? = null
    /**
     * One-shot callback: every path that finishes invokes it and then clears it, so it runs at
     * most once for each assignment.
     */
    var onComplete: (() -> Unit)? = null

    fun showUsBanner(forceShowPreferences: Boolean) {
        // Reading through all accepts a flag stored as a boolean, the number 1, or a string such
        // as "yes"; anything else counts as no decision.
        val hasDecision = context.appContext.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
            .all["cyrodor_cmp_decision"].let { raw ->
                when (raw) {
                    null -> false
                    is Boolean -> raw
                    is Number -> raw.toInt() == 1
                    is String -> when (raw.trim().lowercase(Locale.ROOT)) {
                        "1", "true", "yes" -> true
                        else -> false
                    }
                    else -> false
                }
            }
        // A decision is already stored, so the banner is suppressed.
        if (hasDecision && !forceShowPreferences) {
            onComplete?.invoke()
            onComplete = null
            return
        }
        val activity = hostActivity?.get()
        // Without a host Activity the banner cannot be presented.
        if (activity == null) {
            onComplete?.invoke()
            onComplete = null
            return
        }
        // A forced show over a stored decision lets the user revisit the preferences directly.
        val intent = Intent(activity, USNatConsentActivity::class.java)
            .putExtra("nxg_usnat_start_prefs", forceShowPreferences && hasDecision)
        activity.startActivity(intent)
    }

    /**
     * The flag is written before the handler runs, and the cast requires regime to be a
     * UsNatActionHandler, otherwise it throws.
     */
    fun saveDecision(decision: ConsentDecision) {
        context.appContext.getSharedPreferences("nxg_cmp_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("cyrodor_cmp_decision", true)
            .apply()
        (regime as UsNatActionHandler).handleAction(action = decision, context = context)
        onComplete?.invoke()
        onComplete = null
    }
}
