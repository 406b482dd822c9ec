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
    luCoordinator: UsConsentCoordinator,
    activity: Activity
) {
    PrivacyDialog(
        config = config,
        initiallyVisible = openPrefsOnly,
        onAcceptAll = { luCoordinator.saveDecision(ConsentStateGranted.instance); activity.finish() },
        onRequiredOnly = { luCoordinator.saveDecision(ConsentStateDenied.instance); activity.finish() },
        onSave = { choices -> luCoordinator.saveDecision(SaveAction(choices)); activity.finish() }
    )
}
