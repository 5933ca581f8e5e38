/*
 * Date-range query whose area code and token default to AccountManager's values at construction,
 * dates to null.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class StoreTradeRatioParams (
    var areaCode : String = AccountManager.getInstance().areaCode,//用户所属店铺
    var startDate: String? = null,//查询开始时间
    var endDate: String? = null,//查询结束时间
    var token: String = AccountManager.getInstance().token, //登陆后的用户信息
    )
