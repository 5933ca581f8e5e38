/*
 * Paged store trade query defaulting to page 1 with 10 rows; area code and token come from
 * AccountManager whenever not passed.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class StoreTradeListParams(

    var areaCode:String = AccountManager.getInstance().areaCode,//用户所属店铺
    var page: Int = 1,//当前页数
    var row: Int = 10,//每页显示数据量
    var sortType: Int? = 0,//排序类型，0：正序；1：逆序
    var tradeType: Int? = 1,//交易类型，1：业绩，2：参谋
    var startDate: String? = null,//查询开始时间
    var endDate: String? = null,//查询结束时间
    var token: String = AccountManager.getInstance().token //登陆后的用户信息
)
