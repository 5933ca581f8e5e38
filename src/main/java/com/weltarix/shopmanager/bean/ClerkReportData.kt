package com.weltarix.shopmanager.bean

/**
 * Every field but doing is required and non-null, with no defaults provided.
 */
data class ClerkReportData(
    val areaCode: String,
    val doneCount: Int,
    val hasCount: Int,
    val imagePath: String,
    val nickname: String,
    val phoneNo: String,
    val doing: String?
)
