/*
 * Wraps a list of TraceRecordData with a success code and message.
 */
package com.weltarix.shopmanager.bean

data class TraceRecordResult(
    val success: Int,
    val data: List<TraceRecordData>,
    val message: String
)
