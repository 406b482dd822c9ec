/*
 * Describes one special feature by its numeric id, name and description.
 */
package app.consent

data class SpecialFeatureModel(
    val featureId: Int,
    val featureName: String,
    val featureDescription: String
)
