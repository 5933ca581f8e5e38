/*
 * Fetches app version data for the about screen. The request runs on an io thread, reports back on
 * the main thread, and is bound to the hosting activity's lifecycle through bindToLifecycle. A
 * state of 1 passes the data to AboutActivity. Any other state goes first to NormalHandler, and
 * the server message reaches the view as a network error only when NormalHandler returns false.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AppVersionParams
import com.weltarix.shopmanager.bean.AppVersionResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.mine.AboutActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AboutPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun getAppVersion(params: AppVersionParams) {
        // The casts of mView require the attached view to be an AboutActivity that is also a
        // BaseActivity, or the call throws ClassCastException.
        RetrofitHelper.getApi().appVersion(params)
                .compose<AppVersionResult>((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<AppVersionResult> {
                    override fun accept(result: AppVersionResult) {
                        val (state, data, message) = result
                        if (state == 1) {
                            (mView as AboutActivity).setAppVersionData(data)
                        } else if (!NormalHandler.handle(state, mView.context)) {
                            mView.requestNetworkError(message)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // Thrown errors go only to ErrorHandler here, and the view gets no
                        // requestNetworkError call for them.
                        ErrorHandler.handle(throwable, mView.context)
                    }
                })
    }
}
