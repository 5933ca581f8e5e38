/*
 * Pairs a month number with its done count, both plain integers.
 */
package com.weltarix.shopmanager.bean

data class TradeTrendData(
    val doneCount: Int,
    val month: Int
)
