/*
 * Wraps one VisitorIntentCountData with a success code and message.
 */
package com.weltarix.shopmanager.bean

data class VisitorIntentCountResult(
    val success: Int,
    val data: VisitorIntentCountData,
    val message: String
)
