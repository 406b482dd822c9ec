/*
 * Keeps regime handlers in a concurrent map keyed by normalized region.
 */
package app.consent

import java.util.concurrent.ConcurrentHashMap

/** Registry of US regime handlers keyed by normalized region. */
object USRegimeRegistry {
    internal val regimes = ConcurrentHashMap<String, RegimeDecisionHandler>()
    fun register(regime: RegimeDecisionHandler) {
        // The key is always us-nat, whatever handler is passed, so each call replaces the previous
        // entry.
        val regionKey = RegimeUtils.normalizeRegion("us-nat")
        regimes[regionKey] = regime
    }
}
