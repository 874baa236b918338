/*
 * Serializable user record holding an id, a Long creation value and a token.
 */
package com.lornelix.common.data

@kotlinx.serialization.Serializable
data class HenUser(
    val userId: String,
    val userCreatedAt: Long,
    val token: String,
     )
