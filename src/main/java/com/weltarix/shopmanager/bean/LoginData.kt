/*
 * Holds the account fields of a login result, including the session token, role type and push id.
 */
package com.weltarix.shopmanager.bean

data class LoginData(
    val areaCode: String,
    val areaName: String,
    val brandName: String,
    val imagePath: String,
    val nickname: String,
    val phoneNo: String,
    val roleType: Int,
    val token: String,
    val pushid: String//推送用的id
)
