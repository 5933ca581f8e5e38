package com.weltarix.shopmanager.bean

/**
 * 导购日志返回数据
 */
data class ClerkReportListResult (
        val success: Int,
        val data: List<ClerkReportData>,
        val message: String
)
