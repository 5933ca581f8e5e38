/*
 * Carries a visitor's person code, an optional name and phone, and a token read from
 * AccountManager when built.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class ModifyVisitorParams(
    var personCode: Int?,
    var personName: String? = null,
    var phone: String? = null,
    var token:String = AccountManager.getInstance().token,
)
