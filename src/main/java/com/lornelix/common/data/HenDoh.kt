/*
 * A DoH server entry; only ip and isSelected may be absent when decoding.
 */
package com.lornelix.common.data

import kotlinx.serialization.Serializable

@Serializable
data class HenDoh(
    val id: String,
    val name: String,
    val url: String,
    val ip: String? = null,
    val isSelected: Boolean = false
)
