package com.weltarix.shopmanager.bean

/**
 * Description:修改用户信息 出参
 *
 */
data class ModifyUserInfoResult(
    val success: Int,
    val data: LoginData,
    val message: String
)
