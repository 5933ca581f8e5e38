/*
 * Sends a password reset request for the activity that is attached as the view and reports the
 * outcome to it. The view is told the request has started before the call is made. A response code
 * of 1 counts as success and its data is not read. A thrown error goes only to ErrorHandler, so in
 * that case the view receives neither success nor error.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ResetPwdParams
import com.weltarix.shopmanager.bean.ResetPwdResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @Package: com.weltarix.shopmanager.presenterimpl
 * @ClassName: ForgotPwdPresenterImpl
 * @Description: 重置密码Presenter实现类
 */
class ForgotPwdPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun resetPwd(params : ResetPwdParams) {

        // Start is signalled synchronously, before the request is subscribed, so the view is in
        // its loading state before any result can arrive.
        mView.requestNetworkStart()

        // The view is cast to BaseActivity for lifecycle binding, so attaching a fragment here
        // would throw a ClassCastException.
        RetrofitHelper.api.resetPassword(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle<ResetPwdResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { (code, data, msg)->
                    when (code) {
                        // 1:成功
                        1 -> {
                            mView.requestNetworkSuccess()
                        }
                        else -> {
                            // Codes that NormalHandler does not take go to the view with the
                            // server's message.
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                },  Consumer { throwable ->
                    ErrorHandler.handle(throwable, mView.context) })

    }

}
