/*
 * Serializable generic wrapper for a status code, a message, a payload and an optional TipAction.
 */
package com.lornelix.common.data

@kotlinx.serialization.Serializable
data class HenResult<T>(
    val code: Int=200,
    val message: String="",
    var data: T,
    val action: TipAction? =null,
){
    /**
     * True only for code 200 with non-null data; it is set once at construction, so reassigning
     * data later leaves it unchanged.
     */
    val isSuccess:Boolean = code == 200 && data !=null
}
