/*
 * Mutable holder with one nullable field per US national consent signal: notice and opt-out
 * entries as ConsentNotice, two string lists for sensitive-data and known-child consents, MSPA
 * mode entries, and two Booleans for GPC. Every field defaults to null, so a fresh instance
 * carries no signals.
 */
package app.consent

data class USNatV1Model (
    var SharingNotice: ConsentNotice? = null,
    var SaleOptOutNotice: ConsentNotice? = null,
    var SharingOptOutNotice: ConsentNotice? = null,
    var TargetedAdvertisingOptOutNotice: ConsentNotice? = null,
    var SensitiveDataProcessingOptOutNotice: ConsentNotice? = null,
    var SensitiveDataLimitUseNotice: ConsentNotice? = null,
    var SaleOptOut: ConsentNotice? = null,
    var SharingOptOut: ConsentNotice? = null,
    var TargetedAdvertisingOptOut: ConsentNotice? = null,
    var SensitiveDataProcessing: ArrayList<String?>? = null,
    var KnownChildSensitiveDataConsents: ArrayList<String?>? = null,
    var PersonalDataConsents: ConsentNotice? = null,
    var MspaCoveredTransaction: ConsentNotice? = null,
    var MspaOptOutOptionMode: ConsentNotice? = null,
    var MspaServiceProviderMode: ConsentNotice? = null,
    var GpcSegmentIncluded: Boolean? = null,
    var Gpc: Boolean? = null
   )
