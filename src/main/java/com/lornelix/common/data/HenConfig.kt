package com.lornelix.common.data

import kotlinx.serialization.Serializable

/**
 * The remote config: the TXT domains to look lines up in, and the user's maximum age in days.
 */
@Serializable
data class HenConfig(
    val txtDomains: List<HenDomainTxtItem> = emptyList(),
    val userCreatedAtDays: Int = 0
)
