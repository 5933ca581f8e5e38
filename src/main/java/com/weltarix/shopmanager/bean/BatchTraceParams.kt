package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

/**
 * @description: 批量添加快客请求参数
 */
data class BatchTraceParams(
        var personName: String,
        var phone: String,
        var snapId: Int = 0,
        var snapIdList: List<Int>? = null,
        var imageHeader: String? = null,
        var imagePathList: List<String>? = null,
        var labelList: List<LabelList>? = null,
        var isTrade: Int? = null,
        var personCode: Int = 0,
        var remark: String? = null,
        var tradeSum: Int? = null,
        var areaCode: String,
        var token: String = AccountManager.getInstance().token
)
