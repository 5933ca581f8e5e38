/*
 * Holds four integer counts and a ratio; none is computed here.
 */
package com.weltarix.shopmanager.bean

data class TradeRatioData(
    val doneCount: Int,
    val hasCount: Int,
    val meaningCount: Int,
    val ratio: Int,
    val sumCount: Int
)
