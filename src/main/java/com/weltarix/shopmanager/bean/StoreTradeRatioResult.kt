/*
 * Wraps a trade-ratio reply: a success code, one TradeRatioData payload and a message.
 */
package com.weltarix.shopmanager.bean

data class StoreTradeRatioResult(val success: Int, val data: TradeRatioData, val message: String)
