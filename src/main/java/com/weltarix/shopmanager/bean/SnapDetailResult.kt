/*
 * Response holding a single SnapData with its success code and message.
 */
package com.weltarix.shopmanager.bean

data class SnapDetailResult(
        val success: Int,
        val data: SnapData,
        val message: String
)
