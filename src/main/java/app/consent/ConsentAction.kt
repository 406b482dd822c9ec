/*
 * The consent choices a user can make. Banner choices (AcceptAllAction, RejectAllAction) and
 * CustomizeAction go to CyroDorCMP.applyConsentAction; US national decisions (ConsentStateGranted,
 * ConsentStateDenied, SaveAction) go to the regime's RegimeDecisionHandler.
 */
package app.consent

abstract class ConsentAction

/** A choice made on the first-layer banner. */
abstract class BannerAction : ConsentAction()

/** A choice made on the US national privacy screen. */
abstract class USNatAction : ConsentAction()

/** What UsConsentCoordinator.saveDecision records: any US decision or save. */
typealias ConsentDecision = ConsentAction

/** Turns a US decision into stored choices for one regime. */
interface RegimeDecisionHandler {
    fun handleAction(action: ConsentAction, context: USRegimeContext)
}
