/*
 * Wraps one AppVersionData with a success flag and a message.
 */
package com.weltarix.shopmanager.bean

data class AppVersionResult(
    val success: Int,
    val data: AppVersionData,
    val message: String
)
