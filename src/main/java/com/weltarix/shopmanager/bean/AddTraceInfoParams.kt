/*
 * Holds the fields sent when adding a trace record for a person, with area code, snap id and
 * optional labels, trade details and remark.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

/**
 * The token default reads AccountManager's current token each time an instance is built without
 * one.
 */
data class AddTraceInfoParams(
    var personCode: Int,
    var personName: String,
    var phone: String,
    var snapId: Int,
    var areaCode: String,
    var token: String = AccountManager.getInstance().getToken(),
    val labelList: List<LabelList>? = null,
    var isTrade: Int? = null,
    var remark: String? = null,
    var tradeSum: Int? = null
)
