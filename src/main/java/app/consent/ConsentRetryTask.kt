/*
 * Retries applying Firebase consent every 500 ms, and clears the shared retryHandler on success or
 * once the retries run out.
 */
package app.consent

import com.cyrodor.cmp.CyroDorCMP

class ConsentRetryTask : Runnable {
    override fun run() {
        if (CyroDorCMP.applyFirebaseConsent()) {
            CyroDorCMP.retryHandler = null
            return
        }

        // The count is compared before it is incremented, so with maxRetries 3 the fourth failed
        // run stops.
        if (CyroDorCMP.retryCount++ >= CyroDorCMP.maxRetries) {
            // Firebase Analytics is still missing after all retries; the denies stay in effect.
            CyroDorCMP.loggedOnceKeys.add("gcm.skip.noFirebase")
            CyroDorCMP.retryHandler = null
            return
        }

        CyroDorCMP.retryHandler?.postDelayed(this, 500)
    }
}
