/*
 * Holds a response made of a success code, a list of trend data and a message.
 */
package com.weltarix.shopmanager.bean

data class PersonTradeTrendResult(
    val success: Int,
    val data: List<TradeTrendData>,
    val message: String
)
