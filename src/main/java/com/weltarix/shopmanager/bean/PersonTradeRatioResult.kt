/*
 * Holds a response made of a success code, ratio data and a message.
 */
package com.weltarix.shopmanager.bean

data class PersonTradeRatioResult(
    val success: Int,
    val data: TradeRatioData,
    val message: String
)
