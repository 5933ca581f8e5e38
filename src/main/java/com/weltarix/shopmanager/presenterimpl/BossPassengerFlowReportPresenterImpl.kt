/*
 * Fetches three data sets for the boss passenger-flow report screen through the Retrofit API and
 * pushes each result into the attached view. Every request is bound to the fragment's lifecycle,
 * runs on the IO scheduler and is observed on the main thread, then branches on the response's
 * result code, where 1 is success. Other codes go to NormalHandler first and only reach
 * requestNetworkError when it returns false, while thrown errors go to ErrorHandler. The attached
 * view has to be both a BaseFragment and a FragmentBossPassengerFlowReport, because each call
 * casts mView to those types.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.CategoryListCountParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.bean.VisitorIntentCountParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.boss.report.FragmentBossPassengerFlowReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BossPassengerFlowReportPresenterImpl:BasePresenterImpl<IRequestView>(),IPresenter{
    /**
     * The Disposable returned by subscribe is dropped; the lifecycle binding is what ends the
     * subscription.
     */
    @SuppressLint("CheckResult")
    fun categoryListCount(params:CategoryListCountParams){
        RetrofitHelper.api
            .categoryListCount(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, data, msg) ->
                when(result) {
                    1 -> {
                        mView.requestNetworkSuccess()
                        (mView as FragmentBossPassengerFlowReport).setCategoryData(data)
                    }
                    else -> { if (!NormalHandler.handle(result,mView.context)) mView.requestNetworkError(msg)}
                }
            }, {
                // 错误的处理
                ErrorHandler.handle(it,mView.context)
                // The throwable path passes no message from the server to the view.
                mView.requestNetworkError("")
            })
    }

    @SuppressLint("CheckResult")
    fun customerIntentCount(params:VisitorIntentCountParams){
        // Same pipeline as categoryListCount; only the endpoint and the fragment setter that
        // receives the data differ.
        RetrofitHelper.api
            .customerIntentCount(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, data, msg) ->
                when(result) {
                    1 -> {
                        mView.requestNetworkSuccess()
                        (mView as FragmentBossPassengerFlowReport).setCustomerIntentCountData(data)
                    }
                    else -> { if (!NormalHandler.handle(result,mView.context)) mView.requestNetworkError(msg)}
                }
            }, {
                // 错误的处理
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }

    @SuppressLint("CheckResult")
    fun getStoreList(){
        // No caller parameters are needed; the request wraps the account's current token.
        RetrofitHelper.api
            .storeList(TokenParams(AccountManager.getInstance().token))
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (result, data, msg) ->
                when(result) {
                    // On success the list is assigned straight to the fragment's storeList
                    // property, and requestNetworkSuccess is not called.
                    1 -> {
                        (mView as FragmentBossPassengerFlowReport).storeList = ArrayList<AreaData>(data).apply {
                            // The response is copied into a mutable ArrayList so that an entry
                            // built from the account's area code and
                            // ReportDateManager.COMPANY_NAME can be inserted at index 0, ahead of
                            // the server's stores. For example, two returned stores give the
                            // fragment three entries.
                            add(0, AreaData(AccountManager.getInstance().areaCode, ReportDateManager.COMPANY_NAME))
                        }
                    }
                    else -> { if (!NormalHandler.handle(result,mView.context)) mView.requestNetworkError(msg)}
                }
            }, {
                // 错误的处理
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }
}
