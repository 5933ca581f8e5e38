/*
 * Wraps a list of AreaData with a success flag and a message.
 */
package com.weltarix.shopmanager.bean

data class AreaListResult(
    val success: Int,
    val data: List<AreaData>,
    val message: String
)
