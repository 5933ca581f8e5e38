/*
 * Wraps a MaxCountData payload with an integer success code and a message string.
 */
package com.weltarix.shopmanager.bean

data class MaxCountResult(
    val success: Int,
    val data: MaxCountData,
    val message: String
)
