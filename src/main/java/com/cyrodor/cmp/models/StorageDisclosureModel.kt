/*
 * Groups device storage disclosure entries with the domains they reference.
 */
package com.cyrodor.cmp.models

data class StorageDisclosureModel(
    val disclosures: List<DeviceStorageEntry> = emptyList(),
    val domains: List<DeviceStorageDomain> = emptyList(),
)
