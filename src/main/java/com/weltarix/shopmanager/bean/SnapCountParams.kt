/*
 * Area code and token are read from the account at creation; the other filters and paging stay
 * null unless set.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class SnapCountParams(
    var areaCode: String? = AccountManager.getInstance().areaCode,
    var dataType: Int? = null,
    var page: Int? = null,
    var row: Int? = null,
    var startDate : String? = null,
    var endDate : String? = null,
    var token: String = AccountManager.getInstance().token
)
