/*
 * Sends a phone-number change to the remote API and, on success, records the new number and login
 * data in AccountManager. modifyPhone tells the view the request has started, runs the call on an
 * IO thread and handles the reply on the main thread. A result code other than 1 goes first to
 * NormalHandler, and the server message is shown only when that handler returns false.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ModifyPhoneParams
import com.weltarix.shopmanager.bean.ModifyPhoneResult
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ModifyMyPhonePresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun modifyPhone(params: ModifyPhoneParams) {
        mView.requestNetworkStart()
        // The view must be a BaseActivity, or the cast throws ClassCastException before the
        // request starts.
        RetrofitHelper.api.modifyPhone(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ModifyPhoneResult> { (result, loginData, msg) ->
                    if (result == 1) {
                        // AccountManager is updated before requestNetworkSuccess, so the view
                        // already sees the new number and login data when it is notified.
                        AccountManager.getInstance().account = params.phoneNo
                        AccountManager.getInstance().loginData = loginData
                        mView.requestNetworkSuccess()
                    } else {
                        if (!NormalHandler.handle(result, mView.context))
                            mView.requestNetworkError(msg)
                    }

                }, Consumer<Throwable> { e ->
                    ErrorHandler.handle(e, mView.context)
                })
    }
}
