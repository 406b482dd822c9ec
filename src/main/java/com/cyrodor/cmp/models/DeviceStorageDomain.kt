package com.cyrodor.cmp.models

/**
 * Device storage domain model.
 */
data class DeviceStorageDomain(
    val domain: String,
    val use: String? = null,
)
