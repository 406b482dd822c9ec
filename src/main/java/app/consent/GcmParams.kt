package app.consent

/** GCM の各パラメータ。 */
internal data class GcmParams(
    val adStorage: String,
    val analyticsStorage: String,
    val adUserData: String,
    val adPersonalization: String,
)

/** The name CyroDorCMP and ConsentStorage use for the same four values. */
internal typealias GoogleConsentSnapshot = GcmParams
