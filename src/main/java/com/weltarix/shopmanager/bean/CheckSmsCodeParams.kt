/*
 * Pairs a username with a verification code; both fields are mutable.
 */
package com.weltarix.shopmanager.bean

data class CheckSmsCodeParams(var username:String,var verifyCode:String)
