/*
 * Loads the boss store report in two chained requests. storeTradeList fetches per-store trade data
 * and, on success, calls maxStoreCount for the same date range, carrying the trade list along. The
 * fragment gets data only after both succeed, through one setNewData call with the list and the
 * max count result. A failure in either step leaves the fragment's data unchanged and reports an
 * error instead. Both calls use the same lifecycle-bound, IO-then-main-thread pipeline and treat
 * result 1 as success.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MaxCountParams
import com.weltarix.shopmanager.bean.StoreTradeData
import com.weltarix.shopmanager.bean.StoreTradeListParams
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.boss.report.FragmentBossStoreReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BossStoreReportPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun storeTradeList(params: StoreTradeListParams) {
        RetrofitHelper.api
            .storeTradeList(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, data, msg) ->
                when(result) {
                    1 -> {
                        // Only startDate and endDate are copied, so the second request covers the
                        // same period as the trade list just received.
                        maxStoreCount(MaxCountParams().apply {
                            startDate = params.startDate
                            endDate = params.endDate
                        }, data)
                    }
                    else -> { if (!NormalHandler.handle(result,mView.context)) mView.requestNetworkError(msg)
                    }
                }
            }, {
                // 错误的处理
                ErrorHandler.handle(it,mView.context)
                // An error here ends the chain before maxStoreCount is issued.
                mView.requestNetworkError("")
            })
    }

    @SuppressLint("CheckResult")
    fun maxStoreCount(params: MaxCountParams,list: List<StoreTradeData>) {
        RetrofitHelper.api
            .maxStoreCount(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, data, msg) ->
                when(result) {
                    1 -> {
                        // requestNetworkSuccess is called here rather than in storeTradeList, so
                        // the view hears of success once, after the second response.
                        mView.requestNetworkSuccess()
                        (mView as FragmentBossStoreReport).setNewData(list,data)
                    }
                    else -> { if (!NormalHandler.handle(result,mView.context)) mView.requestNetworkError(msg) }
                }
            }, {
                // 错误的处理
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }

}
