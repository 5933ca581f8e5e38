/*
 * These are SMS code steps for an IRequestView. sendSmsCode does nothing, and checkSmsCode reports
 * success to the view at once, making no network call and ignoring its params.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.CheckSmsCodeParams
import com.weltarix.shopmanager.bean.SmsCodeParams

class VerifyCodePresenterImpl: BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun sendSmsCode(params: SmsCodeParams){
    }

    @SuppressLint("CheckResult")
    fun checkSmsCode(params: CheckSmsCodeParams){
        mView.requestNetworkSuccess()
    }

}
