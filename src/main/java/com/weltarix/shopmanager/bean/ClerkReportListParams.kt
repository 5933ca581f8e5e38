package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

/**
 * 导购日志参数
 */
data class ClerkReportListParams (
        var areaCode : String? = AccountManager.getInstance().areaCode,
        var page : Int = 1,
        var row : Int = 10,
        var sortType : Int ? = 0,
        var tradeType : Int ? = 1,
        var startDate : String? =null,
        var endDate : String? =null,
        var orderByTrack : Int? = null,
        var orderByDone : Int? = null,
        var token: String = AccountManager.getInstance().token
)
