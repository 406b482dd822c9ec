/*
 * Wraps USNat choices in a save action with a short toString.
 */
package app.consent

data class SaveAction(
    val choices: USNatChoices
) : USNatAction() {
    override fun toString(): String = "Save(choices=$choices)"
}
