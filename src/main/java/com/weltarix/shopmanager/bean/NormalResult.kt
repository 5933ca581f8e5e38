/*
 * Reply holding a status code, one string payload and a message.
 */
package com.weltarix.shopmanager.bean

data class NormalResult(
    val success: Int,
    val data: String,
    val message: String
)
