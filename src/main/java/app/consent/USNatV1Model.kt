/*
 * Mutable holder with one nullable field per US national consent signal: notice and opt-out
 * entries as ConsentNotice, two ConsentNotice lists for sensitive-data and known-child consents, MSPA
 * mode entries, and two Booleans for GPC. Every field defaults to null, so a fresh instance
 * carries no signals.
 */
package app.consent

data class USNatV1Model (
    var sharingNotice: ConsentNotice? = null,
    var saleOptOutNotice: ConsentNotice? = null,
    var sharingOptOutNotice: ConsentNotice? = null,
    var targetedAdvertisingOptOutNotice: ConsentNotice? = null,
    var sensitiveDataProcessingOptOutNotice: ConsentNotice? = null,
    var sensitiveDataLimitUseNotice: ConsentNotice? = null,
    var saleOptOut: ConsentNotice? = null,
    var sharingOptOut: ConsentNotice? = null,
    var targetedAdvertisingOptOut: ConsentNotice? = null,
    var sensitiveDataProcessing: List<ConsentNotice>? = null,
    var knownChildSensitiveDataConsents: List<ConsentNotice>? = null,
    var personalDataConsents: ConsentNotice? = null,
    var mspaCoveredTransaction: ConsentNotice? = null,
    var mspaOptOutOptionMode: ConsentNotice? = null,
    var mspaServiceProviderMode: ConsentNotice? = null,
    var gpcSegmentIncluded: Boolean? = null,
    var gpc: Boolean? = null
   )
