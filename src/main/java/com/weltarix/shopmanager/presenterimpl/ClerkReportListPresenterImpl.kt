/*
 * Loads a clerk trade list and then the maximum clerk count for the same area and date range
 * before anything is shown. The two requests are chained: a successful list call starts
 * maxClerkCount and passes the list into it. The fragment gets both values together through
 * setNewData only after the second call also returns code 1. A failure in either step sends an
 * error to the view, so a list is never displayed without its maximum count.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ClerkReportData
import com.weltarix.shopmanager.bean.ClerkReportListParams
import com.weltarix.shopmanager.bean.ClerkReportListResult
import com.weltarix.shopmanager.bean.MaxCountParams
import com.weltarix.shopmanager.bean.MaxCountResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.fragment.report.FragmentClerkReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @Package: com.weltarix.shopmanager.presenterimpl
 * @ClassName: ClerkReportListPresenterImpl
 */
class ClerkReportListPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun clerkReportList(params: ClerkReportListParams){
        // Success is not reported here; the view hears of success only from maxClerkCount, after
        // the second request.
        RetrofitHelper.api.clerkTradeList(params).compose((mView as BaseFragment<*>).bindToLifecycle<ClerkReportListResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { (code, data, msg) ->
                    when (code) {
                        1 -> {
                            //先查询最大数量，再刷新列表
                            maxClerkCount(MaxCountParams().apply {
                                // The area code and both dates are copied from the list request,
                                // so the maximum is computed over the same data the list covers.
                                areaCode = params.areaCode
                                startDate = params.startDate
                                endDate = params.endDate
                            },data)
                        }
                        else -> {
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, Consumer { throwable ->
                    ErrorHandler.handle(throwable, mView.context)
                    // A transport failure here stops the chain, so maxClerkCount never runs and
                    // the view gets only this error.
                    mView.requestNetworkError("")
                });
    }

    @SuppressLint("CheckResult")
    fun maxClerkCount(params: MaxCountParams, list: List<ClerkReportData>){
        // The list is passed through unchanged and comes back out only in the success branch
        // below.
        RetrofitHelper.api.maxClerkCount(params).compose((mView as BaseFragment<*>).bindToLifecycle<MaxCountResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { (code, data, msg) ->
                    when (code) {
                        1 -> {
                            // Both results are ready at this point: the list from the first call
                            // and the maximum count from this one.
                            mView.requestNetworkSuccess()
                            (mView as FragmentClerkReport).setNewData(list, data)
                        }
                        else -> {
                            // Server codes other than 1 are handled as in clerkReportList, so a
                            // failure at either step looks the same to the view.
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, Consumer { throwable ->
                    ErrorHandler.handle(throwable, mView.context)
                    // On a transport failure the list already fetched is discarded and the view
                    // receives only an empty error message.
                    mView.requestNetworkError("")
                });
    }
}
