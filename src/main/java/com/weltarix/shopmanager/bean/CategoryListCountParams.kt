/*
 * Holds fields for a count request; area code and token default to AccountManager values, read at
 * construction.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class CategoryListCountParams(
    var areaCode: String = AccountManager.getInstance().areaCode,
    var startDate: String? = null,
    var endDate: String? = null,
    var token: String = AccountManager.getInstance().token
)
