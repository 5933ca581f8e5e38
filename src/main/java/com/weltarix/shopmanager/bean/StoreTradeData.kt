/*
 * Holds one store's code, name, and its done and expected customer counts.
 */
package com.weltarix.shopmanager.bean

data class StoreTradeData(val areaCode:String,//店铺编码
                          val areaName:String,//店铺名字
                          val doneCount:Int,//完成客户数
                          val hasCount:Int//应完成客户数
)
