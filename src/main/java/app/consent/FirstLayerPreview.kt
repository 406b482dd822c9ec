/*
 * Holds stack names plus stack and vendor counts for a first-layer preview.
 */
package app.consent

internal data class FirstLayerPreview(
    val stackNames: List<String>,
    val stacksCount: Int,
    val vendorCount: Int
)
