/*
 * Describes one special feature by its numeric id, name and description.
 */
package app.consent

data class SpecialFeatureModel(
    val id: Int,
    val name: String,
    val description: String
)
