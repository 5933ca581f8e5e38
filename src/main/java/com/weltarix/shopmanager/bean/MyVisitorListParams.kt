/*
 * Query for one page of visitors (page 1 and 10 rows by default), with area code and token read
 * from AccountManager when the object is built.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class MyVisitorListParams(
    var areaCode: String = AccountManager.getInstance().areaCode,
    var dataType: Int? = null,
    var name: String? = null,
    var page: Int = 1,
    var row: Int = 10,
    var startDate: String? = null,
    var endDate: String? = null,
    var token: String = AccountManager.getInstance().token
)
