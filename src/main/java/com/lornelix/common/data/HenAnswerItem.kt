/*
 * One DNS answer record; every field has a default, so missing JSON fields still decode.
 */
package com.lornelix.common.data

import kotlinx.serialization.Serializable

@Serializable
data class HenAnswerItem(
    val name: String = "",
    val type: Int = 0,
    val TTL: Int = 0,
    val data: String = ""
)
