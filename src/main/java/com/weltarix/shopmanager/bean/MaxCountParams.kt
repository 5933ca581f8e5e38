/*
 * The area code and token default to AccountManager's current values, read when each instance is
 * built; both dates default to null.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class MaxCountParams(
    var areaCode: String? = AccountManager.getInstance().areaCode,
    var startDate: String? = null,
    var endDate: String? = null,
    var token: String = AccountManager.getInstance().token
)
