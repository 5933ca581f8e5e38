/*
 * Callbacks a view implements to show a network request's start, success and error message.
 */
package com.weltarix.shopmanager.base.view

import com.zalnefen.basemvplib.IView

/**
 * describe:网络请求页面类继承自此类
 */
interface IRequestView : IView {

    fun requestNetworkStart()
    fun requestNetworkSuccess()
    fun requestNetworkError(msg: String)
}
