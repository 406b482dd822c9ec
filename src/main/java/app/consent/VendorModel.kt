/*
 * Holds one vendor's record as an immutable data class of id, name, optional URLs and retention,
 * integer lists and a deleted flag; @Parcelize generates its Parcelable implementation.
 */
package app.consent

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VendorModel(
  val id: Int,
  val name: String,
  val policyUrl: String?,
  val purposes: List<Int>,
  val legitimateInterests: List<Int>,
  val specialFeatures: List<Int>,
  val features: List<Int>,
  val specialPurposes: List<Int>,
  val flexiblePurposes: List<Int>,
  val stacks: List<Int>,
  val dataRetention: DataRetention?,
  val dataDeclaration: List<Int>,
  val deviceStorageDisclosureUrl: String?,
  val deleted: Boolean,
) : Parcelable
