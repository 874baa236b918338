/*
 * Generic result wrapper where success requires code 200 and non-null data, computed once at
 * construction.
 */
package com.lornelix.common.data

import kotlinx.serialization.Serializable

@Serializable
data class HenNullResult<T>(
    val code: Int = 200,
    val message: String = "",
    val data: T? = null,
    val action: TipAction? = null
) {
    /* 是否成功 */
    val isSuccess: Boolean = code == 200 && data != null
}
