package app.consent

/** GCM の各パラメータ。 */
internal data class GcmParams(
    val adStorage: String,
    val analyticsStorage: String,
    val adUserData: String,
    val adPersonalization: String,
)
