/*
 * Snapshot list query whose area code and token are read from AccountManager each time an instance
 * is built, a null token becoming empty.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class SnapListParams(
        var areaCode: String? = AccountManager.getInstance().areaCode,
        var dataType: Int? = null,	//0.今天 1.月2.周 3.年4.点击某一天(3 4必填)
        var page: Int = 1,	//页码
        var row: Int = 10,	//行数
        var pageFlag: Int = 0,	//是否分页 0.分页1.不分页，默认分页
        var startDate: String? = null,
        var endDate: String? = null,
        var token: String = AccountManager.getInstance().token ?: ""
)
