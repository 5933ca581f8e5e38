/*
 * Carries the app key, new password, phone number and SMS code used to reset a password.
 */
package com.weltarix.shopmanager.bean

data class ResetPwdParams (
    var appKey: String,
    var password: String,
    var phoneNo: String,
    var smsCode: String
)
