/*
 * Pairs an integer success value and a message with a SnapCountData payload.
 */
package com.weltarix.shopmanager.bean

data class SnapCountResult(
    val success: Int,
    val data: SnapCountData,
    val message: String
)
