/*
 * Every field has a default, so a missing Status decodes as -1 and isSuccess gives false.
 */
package com.lornelix.common.data

import kotlinx.serialization.Serializable

/**
 * The JSON form of a DoH answer; Status 0 (NOERROR) is success.
 */
@Serializable
data class HenDohResponse(
    val Status: Int = -1,
    val Question: List<HenQuestionItem> = emptyList(),
    val Answer: List<HenAnswerItem> = emptyList()
) {
    val isSuccess: Boolean get() = Status == 0
}
