/*
 * Wraps a LoginData payload with the numeric success flag and a message.
 */
package com.weltarix.shopmanager.bean

data class ChangeAreaResult(val success: Int,//是否请求成功 1为成功；0为失败
                            val data: LoginData,
                            val message: String)
