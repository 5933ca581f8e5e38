/*
 * Wraps a response carrying a success code, tag groups and a message.
 */
package com.weltarix.shopmanager.bean

data class BrandTagListResult(
    val success: Int,
    val data: List<BrandTagListData>,
    val message: String
)
