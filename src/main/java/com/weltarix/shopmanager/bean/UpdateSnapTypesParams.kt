/*
 * Bundles snap ids, a vipType and a token, which is read from AccountManager each time an instance
 * is built unless passed in.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class UpdateSnapTypesParams(
    var snapIds: List<Int>?,
    var token: String = AccountManager.getInstance().token,
    var vipType: Int
)
