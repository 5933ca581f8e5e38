/*
 * Response carrying a list of SnapData, with success code and message.
 */
package com.weltarix.shopmanager.bean

data class SnapListResult(
        val success: Int,
        val data: List<SnapData>,
        val message: String
)
