/*
 * Holds a trend query's optional date range plus account and token fields.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class PersonTradeTrendParams (
    var areaCode: String = AccountManager.getInstance().areaCode,
    var phoneNo: String = AccountManager.getInstance().account,
    var startDate: String? = null,
    var endDate: String? = null,
    var token: String = AccountManager.getInstance().token
)
