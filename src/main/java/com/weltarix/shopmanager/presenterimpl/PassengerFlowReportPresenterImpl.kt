/*
 * Fetches two passenger-flow figures for FragmentPassengerFlowReport: per-category counts and
 * visitor intent counts. Each method sends its own request on an IO thread, composes it with the
 * fragment's bindToLifecycle, and handles the reply on the main thread. On a code of 1 it reports
 * success before handing the data to the fragment. The two requests share no state and may finish
 * in either order, so requestNetworkSuccess can be called twice, once per request. Failure codes
 * go through NormalHandler, and the server message is shown only when it returns false. Thrown
 * errors go to ErrorHandler and then to an empty error message.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.CategoryListCountParams
import com.weltarix.shopmanager.bean.CategoryListCountResult
import com.weltarix.shopmanager.bean.VisitorIntentCountParams
import com.weltarix.shopmanager.bean.VisitorIntentCountResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.fragment.report.FragmentPassengerFlowReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PassengerFlowReportPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    /**
     * The Disposable returned by subscribe is not kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    fun categoryListCount(params: CategoryListCountParams){
        // mView must be a BaseFragment and a FragmentPassengerFlowReport, otherwise the casts
        // throw ClassCastException.
        RetrofitHelper.api.categoryListCount(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<CategoryListCountResult> { (code, categoryCountList, msg) ->
                    if (code == 1) {
                        mView.requestNetworkSuccess()
                        (mView as FragmentPassengerFlowReport).setCategoryData(categoryCountList)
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
    fun customerIntentCount(params: VisitorIntentCountParams){
        // Same flow as categoryListCount, differing only in the endpoint and in the fragment
        // setter that receives the data.
        RetrofitHelper.api.customerIntentCount(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<VisitorIntentCountResult> { (code, customerIntentCountData, msg) ->
                    if (code == 1) {
                        mView.requestNetworkSuccess()
                        (mView as FragmentPassengerFlowReport).setCustomerIntentCountData(customerIntentCountData)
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
