/*
 * Query parameters with an optional date range, where area code, phone number (the account) and
 * token are read from AccountManager when built.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class PersonTradeRatioParams(
    var areaCode: String = AccountManager.getInstance().areaCode,
    var phoneNo: String = AccountManager.getInstance().account,
    var startDate: String? = null,
    var endDate:String? = null,
    var token: String = AccountManager.getInstance().token,
)
