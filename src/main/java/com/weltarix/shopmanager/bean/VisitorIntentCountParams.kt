/*
 * areaCode and token are read from AccountManager on each construction unless passed in; both
 * dates default to null.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class VisitorIntentCountParams(
    var areaCode: String = AccountManager.getInstance().areaCode,
    var startDate: String? = null,
    var endDate: String? = null,
    var token: String = AccountManager.getInstance().token
)
