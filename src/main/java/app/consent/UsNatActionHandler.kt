/*
 * Maps consent actions to USNatChoices and always ends by calling ConsentStorage.saveChoices with
 * some value. Grant and deny decisions build fixed, mirror-image flag sets. A save action passes
 * its payload through, parses it from a JSON string, or, if neither works, saves the choices read
 * back from context.storage again.
 */
package app.consent

import org.json.JSONObject

/**
 * US-National regime handler.
 * - On a consent decision: saves fixed opt-out and allow flags.
 * - On SaveAction(choices): accepts a USNatChoices model or a JSON string and saves it.
 */
class UsNatActionHandler : RegimeDecisionHandler {

    /**
     * Each branch shown ends in exactly one saveChoices call.
     */
    override fun handleAction(action: ConsentAction, context: USRegimeContext) {
        when (action) {
            is ConsentStateGranted -> {
                // Granting sets all four opt-outs to false and both allow flags to true.
                val sale = false
                val share = false
                val targeted = false
                val sensitive = false
                val analytics = true
                val advertising = true

                val choices = USNatChoices(
                    sale,
                    share,
                    targeted,
                    sensitive,
                    analytics,
                    advertising
                )

                ConsentStorage.saveChoices(choices, context)
            }
            is ConsentStateDenied -> {
                // Denying is the exact inverse: all four opt-outs true and both allows false.
                val sale = true
                val share = true
                val targeted = true
                val sensitive = true
                val analytics = false
                val advertising = false

                val choices = USNatChoices(
                    sale,
                    share,
                    targeted,
                    sensitive,
                    analytics,
                    advertising
                )

                ConsentStorage.saveChoices(choices, context)
            }
            is SaveAction -> {
                // The payload is matched by runtime type: a ready model is saved directly, and a
                // String is treated as JSON.
                when (val c = action.choices) {
                    is USNatChoices -> {
                        ConsentStorage.saveChoices(c, context)
                    }
                    is String -> {
                        // optBoolean returns false for a missing or non-boolean key, so
                        // {"allowAnalytics":true} yields every flag false except allowAnalytics.
                        // Malformed text or a top-level array makes JSONObject throw, which
                        // runCatching turns into null.
                        val parsed = runCatching {
                            val o = JSONObject(c)
                            USNatChoices(
                                o.optBoolean("saleOptOut"),
                                o.optBoolean("sharingOptOut"),
                                o.optBoolean("targetedAdvertisingOptOut"),
                                o.optBoolean("sensitiveDataProcessingOptOut"),
                                o.optBoolean("allowAnalytics"),
                                o.optBoolean("allowAdvertising")
                            )
                        }.getOrNull()
                        if (parsed != null) {
                            ConsentStorage.saveChoices(parsed, context)
                        } else {
                            // Unsupported string payload: save the stored choices again
                            ConsentStorage.saveChoices(ConsentStorage.loadChoices(context.appContext), context)
                        }
                    }
                    else -> {
                        // Unsupported model: save the stored choices again
                        ConsentStorage.saveChoices(ConsentStorage.loadChoices(context.appContext), context)
                    }
                }
            }
        }
    }
}
