package com.weltarix.shopmanager.bean

/**
 * Description:
 * 修改用户手机号入参
 */
data class ModifyPhoneParams(
    var appKey: String,
    var phoneNo: String,
    var smsCode: String,
    var token: String
)
