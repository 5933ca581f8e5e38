package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

/**
 * Description:修改顾客信息 请求入参
 *
 */
data class ModifyTraceInfoParams(
    var personCode: Int,
    var personName: String,
    var phone: String,
    var snapId: Int,
    var traceId: Int,
    var areaCode: String,
    var token: String = AccountManager.getInstance().token,
    var isTrade: Int?=null,
    var remark: String? = null,
    var tradeSum: Int? = null,
    var labelList: List<LabelList>?=null
)
