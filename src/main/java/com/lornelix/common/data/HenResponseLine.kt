/*
 * Holds a duration, a domain and HenLineItem entries, which are empty unless given.
 */
package com.lornelix.common.data

data class HenResponseLine(
    val duration:Long,
    val domain: String,
    val data: List<HenLineItem> =  emptyList(),
)
