package com.lornelix.common.data

import kotlinx.serialization.Serializable

/**
 * type "dns" names a DNS name; any other type gives a URL that answers in DoH's JSON form.
 */
@Serializable
data class HenDomainTxtItem(
    val domain: String = "",
    val type: String = ""
)
