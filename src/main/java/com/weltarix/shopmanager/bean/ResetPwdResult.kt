/*
 * Holds a password-reset response whose data is login data.
 */
package com.weltarix.shopmanager.bean

data class ResetPwdResult(
    val success: Int,
    val data: LoginData,
    val message: String
)
