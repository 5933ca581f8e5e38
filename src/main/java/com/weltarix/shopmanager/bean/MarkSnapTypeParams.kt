/*
 * The token defaults to AccountManager's current token, read when each instance is built; vipType
 * and markType default to null.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class MarkSnapTypeParams(
    var snapId:Int,
    var token:String = AccountManager.getInstance().token,
    var vipType:Int? = null,
    var markType:Int? = null
)
