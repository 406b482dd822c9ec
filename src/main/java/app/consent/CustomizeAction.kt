/*
 * Bundles selected purpose IDs, vendor IDs and a nullable analytics-storage flag as one customize
 * action with readable toString.
 */
package app.consent

data class CustomizeAction(
    val purposeIds: List<String>,
    val vendorIds: List<String>,
    val analyticsStorageGranted: Boolean?
) : ConsentAction() {
    override fun toString(): String =
        "Customize(purposeIds=$purposeIds, vendorIds=$vendorIds, analyticsStorageGranted=$analyticsStorageGranted)"
}
