/*
 * Pairs a URL string with an integer duration as a plain data holder.
 */
package com.lornelix.common.data

data class HenPingResult(
    val url: String,
    val duration: Int
)
