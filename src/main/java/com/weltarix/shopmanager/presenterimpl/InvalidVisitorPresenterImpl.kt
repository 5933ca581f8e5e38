/*
 * Sends one request to restore a capture's snap type and reports the outcome to an activity-based
 * view. Code 1 counts as success, and no payload is used. Other codes reach the view as errors
 * only when NormalHandler returns false. Transport failures go through ErrorHandler and then to
 * the view with an empty message.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class InvalidVisitorPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    //恢复抓拍类型
    @SuppressLint("CheckResult")
    fun resumeSnapType(params: MarkSnapTypeParams) {

        // The view must be a BaseActivity, or this cast throws before anything is subscribed.
        RetrofitHelper.getApi().resumeSnapType(params)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NormalResult> {
                override fun accept(result: NormalResult) {
                    // The data component is discarded, so only the code and the message decide
                    // what the view is told.
                    val (resultCode, _, resultMsg) = result

                    if (1 == resultCode) {
                        mView.requestNetworkSuccess()
                    } else {
                        if (!NormalHandler.handle(resultCode, mView.context)) {
                            mView.requestNetworkError(resultMsg)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    ErrorHandler.handle(throwable, mView.context)
                    mView.requestNetworkError("")
                }
            })
    }

}
