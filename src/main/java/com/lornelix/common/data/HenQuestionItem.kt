/*
 * Serializable pair of a name, empty by default, and a required integer type.
 */
package com.lornelix.common.data

@kotlinx.serialization.Serializable
data class HenQuestionItem(
    val name: String="",
    val type: Int,
)
