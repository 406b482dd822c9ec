/*
 * Pairs an id, name and desc with lists of purposes and special features.
 */
package app.consent

data class StackPreview(
    val id: Int,
    val name: String,
    val desc: String,
    val purposes: List<Int>,
    val specialFeatures: List<Int>
)
