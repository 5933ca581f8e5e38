/*
 * Fetches the per-clerk trade report and the store list for the boss clerk report fragment through
 * Retrofit and RxJava. Both requests are bound to the hosting BaseFragment's lifecycle, run on the
 * IO scheduler and deliver on the main thread, where the view is cast to FragmentBossClerkReport.
 * Code 1 means success; other codes go to NormalHandler and, if it returns false, to
 * requestNetworkError with the server message.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.ClerkReportListParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.boss.report.FragmentBossClerkReport

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BossClerkReportPresenterImpl : BasePresenterImpl<IRequestView>(),IPresenter{

    @SuppressLint("CheckResult")
    fun clerkReportList(params: ClerkReportListParams){
        // Precondition: mView must be a BaseFragment, and for the result a
        // FragmentBossClerkReport, or the casts throw.
        RetrofitHelper.api.clerkTradeList(params)
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (code,data,msg) = it
                if (code==1){
                    // The view is told of success before setNewData receives the report rows.
                    mView.requestNetworkSuccess()
                    (mView as FragmentBossClerkReport).setNewData(data)
                }else{
                    if (!NormalHandler.handle(code,mView.context))
                        mView.requestNetworkError(msg)
                }
            },{
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }

    @SuppressLint("CheckResult")
    fun getStoreList(){
        // Uses the token AccountManager holds at call time; the result is stored on the fragment's
        // storeList and no success callback is sent.
        RetrofitHelper.api.storeList(TokenParams(AccountManager.getInstance().token))
            .compose((mView as BaseFragment<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (code,data,msg) = it
                if (code==1){
                    // Copying into a new ArrayList lets the extra entry be inserted at index 0
                    // without changing data itself; for example 3 stores from the server give a
                    // 4-item list.
                    val list = ArrayList(data)
                    // first entry stands for all stores of the current area
                    list.add(0,AreaData(AccountManager.getInstance().areaCode,ReportDateManager.COMPANY_NAME))
                    (mView as FragmentBossClerkReport).storeList = list
                }else{
                    if (!NormalHandler.handle(code,mView.context))
                        mView.requestNetworkError(msg)
                }
            },{
                // Thrown errors go to ErrorHandler and then to the view with an empty message,
                // since no server text exists.
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }
}
