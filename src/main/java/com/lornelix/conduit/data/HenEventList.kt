/*
 * A list of event names; CaseLambda case 12 stores an empty one as mHenEvent.
 */
package com.lornelix.conduit.data

import kotlinx.serialization.Serializable

@Serializable
data class HenEventList(
    val list: List<String> = emptyList()
)
