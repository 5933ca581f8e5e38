/*
 * Fetches two store-report data sets for a fragment view: the channel ratio and the trade trend.
 * Each request runs on the io scheduler and is handled on the main thread. A result code of 1
 * reports success to the view and then passes the payload to FragmentStoreReport. Any other code
 * goes to NormalHandler first and becomes a view error only if that handler returns false.
 * Transport failures go to ErrorHandler and then to the view with an empty message. The view must
 * be both a BaseFragment and a FragmentStoreReport, or the casts throw.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.StoreTradeRatioParams
import com.weltarix.shopmanager.bean.StoreTradeRatioResult
import com.weltarix.shopmanager.bean.StoreTradeTrendParams
import com.weltarix.shopmanager.bean.StoreTradeTrendResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.fragment.report.FragmentStoreReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FragmentStoreReportPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    //渠道占比数据
    @SuppressLint("CheckResult")
    fun storeTradeRatio(params: StoreTradeRatioParams){

        // The cast to BaseFragment means this presenter works only with a fragment view, and
        // bindToLifecycle ties the subscription to that fragment's lifecycle.
        RetrofitHelper.getApi().storeTradeRatio(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<StoreTradeRatioResult> {
                override fun accept(result: StoreTradeRatioResult) {
                    // Destructuring uses the result's component1 to component3 by position, so
                    // these local names depend on the order of the result's properties, not on
                    // their names.
                    val (resultCode, data, resultMsg) = result

                    if (1 == resultCode) {
                        mView.requestNetworkSuccess()
                        (mView as FragmentStoreReport).setTradeRatioData(data)
                    } else {
                        // A true return means NormalHandler took care of the code itself, so the
                        // view is not also given an error.
                        if (!NormalHandler.handle(resultCode, mView.context)) {
                            mView.requestNetworkError(resultMsg)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    ErrorHandler.handle(throwable, mView.context)
                    // This runs after ErrorHandler and passes an empty message, since a transport
                    // failure carries no server text.
                    mView.requestNetworkError("")
                }
            })
    }

    //交易趋势数据
    @SuppressLint("CheckResult")
    fun storeTradeTrend(params: StoreTradeTrendParams){

        // Follows the same flow as storeTradeRatio, except that the payload goes to
        // setTradeTrendData.
        RetrofitHelper.getApi().storeTradeTrend(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<StoreTradeTrendResult> {
                override fun accept(result: StoreTradeTrendResult) {
                    val (resultCode, data, resultMsg) = result

                    if (1 == resultCode) {
                        mView.requestNetworkSuccess()
                        (mView as FragmentStoreReport).setTradeTrendData(data)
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
