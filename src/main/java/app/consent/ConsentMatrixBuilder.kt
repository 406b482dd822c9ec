/*
 * Builds the starting ConsentState from lists of purposes, vendors and special features. All
 * consent and special-feature toggles start off, and legitimate-interest toggles start on where
 * they apply. Vendor legitimate-interest purposes are indexed both ways: per vendor over all
 * purposes, and per purpose over the vendors that declare it.
 */
package app.consent

object ConsentMatrixBuilder {

    fun buildConsentMatrix(
        purposeData: List<PurposeModel>,
        vendorData: List<VendorModel>,
        specialFeatureData: List<SpecialFeatureModel>
    ): ConsentState {

        val purposeConsentToggles = purposeData.associate { it.purposeId to false }.toMutableMap()
        val purposeLiMasterToggles = purposeData.associate { it.purposeId to true }.toMutableMap()

        val vendorConsentToggles = vendorData.associate { it.id to false }.toMutableMap()
        // A vendor's LI master toggle starts on only if the vendor declares at least one
        // legitimate-interest purpose.
        val vendorLiMasterToggles = vendorData.associate { it.id to it.legitimateInterests.isNotEmpty() }.toMutableMap()

        val vendorLiPurposeToggles = mutableMapOf<Int, MutableMap<Int, Boolean>>()
        val purposeVendorIndex = mutableMapOf<Int, MutableMap<Int, Boolean>>()
        vendorData.forEach { vendor ->
            val lis = vendor.legitimateInterests
            val vendorPurposeMap = mutableMapOf<Int, Boolean>()
            lis.forEach { purposeId ->
                vendorPurposeMap[purposeId] = true
                purposeVendorIndex.getOrPut(purposeId) { mutableMapOf() }[vendor.id] = true
            }
            // Every listed purpose the vendor did not declare is set to false, so a lookup by any
            // purpose id finds a value. For example, LIs [2] over purposes 1, 2 and 3 gives
            // {2=true, 1=false, 3=false}.
            purposeData.forEach { p ->
                if (!vendorPurposeMap.containsKey(p.purposeId)) {
                    vendorPurposeMap[p.purposeId] = false
                }
            }

            vendorLiPurposeToggles[vendor.id] = vendorPurposeMap
        }
        // Purposes that no vendor claims still map to an empty vendor map.
        purposeData.forEach { p ->
            purposeVendorIndex.getOrPut(p.purposeId) { mutableMapOf() }
        }

        val specialFeatureToggles = specialFeatureData.associate { it.featureId to false }.toMutableMap()
        val vendorSpecialFeatureToggles = vendorData.associate { v ->
            v.id to specialFeatureData.associate { it.featureId to false }.toMutableMap()
        }.toMutableMap()

        return ConsentState(
            purposeConsentToggles,
            purposeLiMasterToggles,
            vendorConsentToggles,
            vendorLiMasterToggles,
            vendorLiPurposeToggles,
            purposeVendorIndex,
            specialFeatureToggles,
            vendorSpecialFeatureToggles,
            strictPublisherRestrictions = false
        )
    }
}
