/*
 * Applies one yes/no value to every purpose in the list while keeping entries for other ids, then
 * calls the per-purpose callback for each id and the master callback last.
 */
package app.consent

internal class MasterToggleHandler(
    private val purposes: List<VendorModel>,
    private val onMasterToggled: (Boolean) -> Unit,
    private val selectionState: androidx.compose.runtime.MutableState<Map<Int, Boolean>>,
    private val onPurposeToggled: (Int, Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(allSelected: Boolean) {
        // Copying and then assigning a new map lets observers of the state see the change.
        val updated = selectionState.value.toMutableMap()
        purposes.forEach { purpose ->
            updated[purpose.id] = allSelected
        }
        selectionState.value = updated
        
        // Notify parent of each purpose change
        purposes.forEach { purpose ->
            onPurposeToggled(purpose.id, allSelected)
        }
        onMasterToggled(allSelected)
    }
}
