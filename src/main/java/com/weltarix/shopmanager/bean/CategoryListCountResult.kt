/*
 * Wraps a list of CategoryListCountData with a numeric success flag and a message.
 */
package com.weltarix.shopmanager.bean

data class CategoryListCountResult(val success: Int,//是否请求成功 1为成功；0为失败
                                   val data: List<CategoryListCountData>,
                                   val message: String)
