package com.weltarix.shopmanager.bean

/**
 * Description:
 * 修改用户手机号出参
 */
data class ModifyPhoneResult(
    val success: Int,
    val data: LoginData,
    val message: String
)
