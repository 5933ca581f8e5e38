/*
 * Wraps a LoginData payload with an integer success code and a message string.
 */
package com.weltarix.shopmanager.bean

data class LoginResult(
    val success: Int,
    val data: LoginData,
    val message: String
)
