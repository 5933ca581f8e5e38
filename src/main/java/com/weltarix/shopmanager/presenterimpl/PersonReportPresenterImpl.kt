/*
 * Fetches a person's trade ratio and trade trend for PersonReportActivity. Both methods follow one
 * pattern: the call runs on an IO thread, is composed with the activity's bindToLifecycle, and is
 * handled on the main thread, where the destructured result code decides the branch. A code of 1
 * calls requestNetworkSuccess before passing the data to the activity. Other codes go to
 * NormalHandler, and the server message is shown only when it returns false. A thrown error goes
 * to ErrorHandler, then to requestNetworkError with an empty message.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.PersonTradeRatioParams
import com.weltarix.shopmanager.bean.PersonTradeRatioResult
import com.weltarix.shopmanager.bean.PersonTradeTrendParams
import com.weltarix.shopmanager.bean.PersonTradeTrendResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.PersonReportActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PersonReportPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun personTradeRatio(params: PersonTradeRatioParams){
        // The cast needs mView to be a BaseActivity, and the success branch needs it to be a
        // PersonReportActivity; any other view throws ClassCastException.
        RetrofitHelper.api.personTradeRatio(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<PersonTradeRatioResult> { (code, data, msg) ->
                    if (code == 1) {
                        mView.requestNetworkSuccess()
                        (mView as PersonReportActivity).setTradeRatioData(data)
                    } else{
                        if (!NormalHandler.handle(code, mView.context))
                            mView.requestNetworkError(msg)
                    }
                }, Consumer<Throwable> {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun personTradeTrend(params: PersonTradeTrendParams){
        RetrofitHelper.api.personTradeTrend(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<PersonTradeTrendResult> { (code, list, msg) ->
                    if (code == 1) {
                        mView.requestNetworkSuccess()
                        (mView as PersonReportActivity).setTradeTrendData(list)
                    } else{
                        if (!NormalHandler.handle(code, mView.context))
                            mView.requestNetworkError(msg)
                    }
                }, Consumer<Throwable> {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }
}
