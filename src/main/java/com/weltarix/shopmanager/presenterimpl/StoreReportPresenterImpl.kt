/*
 * Requests a store's trade-ratio and trade-trend report data and hands the results to the report
 * screen. Each method ties the request to the view's activity lifecycle, runs it on the IO
 * scheduler and delivers results on the main thread. Code 1 counts as success; any other code goes
 * to NormalHandler first, and the view shows the error only if that returns false. Both methods
 * need mView to be a StoreReportActivity, or the casts throw.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.StoreTradeRatioParams
import com.weltarix.shopmanager.bean.StoreTradeTrendParams
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.StoreReportActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class StoreReportPresenterImpl: BasePresenterImpl<IRequestView>(), IPresenter {

    /**
     * 交易占比
     */
    @SuppressLint("CheckResult")
    fun storeTradeRatio(params: StoreTradeRatioParams){

        RetrofitHelper.api.storeTradeRatio(params).compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Destructuring relies on the response's component order being code, data,
                    // msg.
                    val (code, data, msg) = it

                    if(code == 1){
                        mView.requestNetworkSuccess()
                        (mView as StoreReportActivity).setTradeRatioData(data)

                    } else {
                        // A true return means NormalHandler dealt with this code itself, so no
                        // error message reaches the view.
                        if(!NormalHandler.handle(code, mView.context)){
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer {
                    ErrorHandler.handle(it, mView.context)
                    // The view gets an empty message here, because ErrorHandler has already
                    // handled the throwable.
                    mView.requestNetworkError("")
                })
    }

    /**
     * 交易趋势
     */
    @SuppressLint("CheckResult")
    fun storeTradeTrend(params: StoreTradeTrendParams){
        // This is the same pipeline as storeTradeRatio, but the data goes to setTradeTrendData.
        RetrofitHelper.api.storeTradeTrend(params).compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val (code, data, msg) = it

                    if(code == 1){
                        mView.requestNetworkSuccess()
                        (mView as StoreReportActivity).setTradeTrendData(data)

                    } else {
                        if(!NormalHandler.handle(code, mView.context)){
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }
}
