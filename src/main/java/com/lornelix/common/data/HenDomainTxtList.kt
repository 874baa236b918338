/*
 * Wraps the TXT domain items that are stored as mTxtLocal and mTxtRemote.
 */
package com.lornelix.common.data

import kotlinx.serialization.Serializable

@Serializable
data class HenDomainTxtList(
    val list: List<HenDomainTxtItem> = emptyList()
)
