/*
 * Immutable grouping of a settings ID, branding config, preferences holder, consent API and
 * Android Context.
 */
package app.consent

import android.content.Context

data class USRegimeContext(
    val settingsId: String,
    val config: BrandingConfig,
    val gpp: PrefsHolder,
    val api: ConsentApi,
    val appContext: Context
)
