package com.cyrodor.cmp.models

/**
 * Device storage disclosure entry.
 */
data class DeviceStorageEntry(
    val identifier: String,
    val type: String,
    val maxAgeSeconds: Int,
    val cookieRefresh: Boolean,
    val domains: List<String>? = emptyList(),
    val purposes: List<Int>? = emptyList(),
)
