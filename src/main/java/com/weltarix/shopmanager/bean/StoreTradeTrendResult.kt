/*
 * Wraps a trade-trend reply: a success code, a TradeTrendData list and a message.
 */
package com.weltarix.shopmanager.bean

data class StoreTradeTrendResult(val success: Int, val data: List<TradeTrendData>, val message: String)
