/*
 * Describes one trace record: its creator, the traced person and phone number, a remark, a trade
 * flag, labels and an update time.
 */
package com.weltarix.shopmanager.bean

/**
 * Only tradeSum has a default, 0, and areaName alone may be null.
 */
data class TraceRecordData(val createName: String,
                           val isTrade: Int,
                           val personName: String,
                           val phoneNo: String,
                           val remark: String,
                           val traceId: Int,
                           val tradeSum: Int = 0,
                           val updateTime: String,
                           val areaName: String?,
                           val labelList: List<LabelList>)
