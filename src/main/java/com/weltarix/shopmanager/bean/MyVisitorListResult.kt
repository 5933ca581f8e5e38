/*
 * Reply holding a status code, a list of SnapData entries and a message.
 */
package com.weltarix.shopmanager.bean

data class MyVisitorListResult(
    val success: Int,
    val data: List<SnapData>,
    val message: String
)
