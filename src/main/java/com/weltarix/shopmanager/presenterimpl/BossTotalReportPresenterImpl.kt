/*
 * Fetches two store trade reports, a ratio and a trend, and hands each result to the boss total
 * report fragment. Both methods take the same path: call the shared API, bind the request to the
 * attached fragment's lifecycle, run it on the IO scheduler and deliver it on the main thread. A
 * response code of 1 reports success to the view and then passes the payload on. Any other code
 * goes to NormalHandler first and reaches the view as an error only if that handler declines it.
 * The attached view must be a BaseFragment, and a FragmentBossTotalReport on success, or the casts
 * throw a ClassCastException.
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
import com.weltarix.shopmanager.ui.boss.report.FragmentBossTotalReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @Package: com.weltarix.shopmanager.presenterimpl
 * @ClassName: BossTotalReportPresenterImpl
 */
class BossTotalReportPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun storeTradeRatio(params: StoreTradeRatioParams){
        // The returned Disposable is not kept, which is why CheckResult is suppressed;
        // bindToLifecycle ties the stream to the fragment instead. Unlike the password reset
        // presenter, no requestNetworkStart is sent here.
        RetrofitHelper.api.storeTradeRatio(params).compose((mView as BaseFragment<*>).bindToLifecycle<StoreTradeRatioResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { (code, data, msg) ->
                    when (code) {
                        1 -> {
                            // Success is signalled before the data is handed over, so the view
                            // leaves its loading state before setTradeRatioData runs.
                            mView.requestNetworkSuccess()
                            (mView as FragmentBossTotalReport).setTradeRatioData(data)
                        }
                        else -> {
                            // The handler returns true when it has dealt with the code itself;
                            // only on false does the server message reach the view.
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, Consumer { throwable ->
                    ErrorHandler.handle(throwable, mView.context)
                    // The message is empty because ErrorHandler has already dealt with the
                    // throwable.
                    mView.requestNetworkError("")
                });
    }

    @SuppressLint("CheckResult")
    fun storeTradeTrend(params: StoreTradeTrendParams){
        // Same flow as storeTradeRatio, but typed for the trend result and routed to
        // setTradeTrendData.
        RetrofitHelper.api.storeTradeTrend(params).compose((mView as BaseFragment<*>).bindToLifecycle<StoreTradeTrendResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { (code, data, msg) ->
                    when (code) {
                        1 -> {
                            mView.requestNetworkSuccess()
                            (mView as FragmentBossTotalReport).setTradeTrendData(data)
                        }
                        else -> {
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, Consumer { throwable ->
                    ErrorHandler.handle(throwable, mView.context)
                    // Transport failures end with an empty message for the same reason as in the
                    // ratio request.
                    mView.requestNetworkError("")
                });
    }

}
