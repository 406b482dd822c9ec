/*
 * Hosts the US national privacy dialog in USNatConsentActivity. Accept all, required only and
 * save each become a decision recorded through the coordinator, after which the activity closes.
 */
package app.consent

import android.app.Activity
import androidx.compose.runtime.Composable

@Composable
internal fun ConsentScreenContent(
    config: BrandingConfig,
    openPrefsOnly: Boolean,
    coordinator: UsConsentCoordinator,
    activity: Activity
) {
    val decide = { decision: ConsentDecision -> coordinator.saveDecision(decision); activity.finish() }
    PrivacyDialog(
        config = config,
        initiallyVisible = openPrefsOnly,
        onAcceptAll = { decide(ConsentStateGranted.instance) },
        onRequiredOnly = { decide(ConsentStateDenied.instance) },
        onSave = { choices -> decide(SaveAction(choices)) }
    )
}
