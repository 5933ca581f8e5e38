/*
 * Loads the visitor list, the store list and visitor-type marks for a fragment through
 * RetrofitHelper.api. Each request runs on the IO scheduler, reports back on the Android main
 * thread and is bound to the fragment's lifecycle. All three calls follow one pattern: the
 * response splits into code, data and msg, and code 1 means success. Any other code goes first to
 * NormalHandler, and msg is shown only if that handler returns false. Network or parsing failures
 * go to ErrorHandler, then to requestNetworkError with an empty message. mView must be both a
 * BaseFragment and a FragmentVisitor, or the casts throw.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AreaData
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.MyVisitorListParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.fragment.FragmentVisitor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VisitorListPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun visitorList(params: MyVisitorListParams) {
        // bindToLifecycle ends the stream with the fragment's lifecycle, so a late response is not
        // delivered to a view that has gone away.
        RetrofitHelper.api
                .snapPersonList(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The destructuring relies on the response type's component order being code,
                    // data, msg.
                    val (code, data, msg) = it
                    if (code == 1) {
                        // Success is reported before the new data is handed over, so the view
                        // leaves its loading or error state first.
                        mView.requestNetworkSuccess()
                        (mView as FragmentVisitor).setNewData(data)
                    } else {
                        // NormalHandler returns true when it has dealt with the code itself, and
                        // then no extra error message is shown.
                        if (!NormalHandler.handle(code, mView.context)) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, {
                    ErrorHandler.handle(it, mView.context)
                    // Transport errors pass an empty message because ErrorHandler has already
                    // reported the throwable.
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getStoreList() {
        RetrofitHelper.api
                .storeList(TokenParams(AccountManager.getInstance().token))
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val (code, data, msg) = it
                    if (code == 1) {
                        // Copy the stores and put an "all stores" entry for the current area first
                        val list = ArrayList(data)
                        // For example, if the server returns 3 stores, the fragment gets 4
                        // entries, with the area entry (account area code, COMPANY_NAME) at index
                        // 0.
                        list.add(0, AreaData(AccountManager.getInstance().areaCode, ReportDateManager.COMPANY_NAME))
                        (mView as FragmentVisitor).storeList = list
                    } else {
                        if (!NormalHandler.handle(code, mView.context)) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun markSnapType(params: MarkSnapTypeParams, position:Int) {
        // The position is not sent to the server; it is passed back on success so the fragment can
        // update that row with the submitted params, and the response data is ignored.
        RetrofitHelper.api
                .markSnapType(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val (code, data, msg) = it
                    if (code == 1) {
                        (mView as FragmentVisitor).markSnapTypeSuccess(position, params)
                    } else {
                        if (!NormalHandler.handle(code, mView.context)) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }
}
