/*
 * Runs three snap requests for a fragment view: fetching the list, fetching the counts and marking
 * one snap's type. Each method binds its API observable to the fragment's lifecycle, runs the call
 * on the IO scheduler and delivers the result on the main thread. A result code of 1 means success
 * and the data goes to the view. For the casts to hold, the view must be both a BaseFragment and a
 * FragmentMain. Other codes go to NormalHandler first, and thrown errors go to ErrorHandler.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseFragment
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.SnapCountParams
import com.weltarix.shopmanager.bean.SnapCountResult
import com.weltarix.shopmanager.bean.SnapListParams
import com.weltarix.shopmanager.bean.SnapListResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.fragment.FragmentMain

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SnapListPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun getSnapList(params: SnapListParams) {
        // The subscription is tied to the fragment's lifecycle. The returned Disposable is not
        // kept, which the CheckResult suppression on the method covers.
        RetrofitHelper.getApi().snapDataList(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<SnapListResult> {
                    override fun accept(result: SnapListResult) {
                        // Destructuring takes the result's first three components in order: code,
                        // list and message. The message is unused here.
                        val (code, list, message) = result
                        if (code == 1) {
                            mView.requestNetworkSuccess()
                            (mView as FragmentMain).setNewData(list)
                        } else {
                            // If NormalHandler returns false, it did not handle the code, and the
                            // view is still told the request succeeded, so loading ends without
                            // new data. If it returns true, nothing more happens here.
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkSuccess()
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // A transport or parsing failure goes to ErrorHandler first, then the view
                        // gets an error with an empty message.
                        ErrorHandler.handle(e, mView.context)
                        mView.requestNetworkError("")
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun getSnapCount(params: SnapCountParams) {
        RetrofitHelper.getApi().snapDataCount(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<SnapCountResult> {
                    override fun accept(result: SnapCountResult) {
                        // This follows the same flow as getSnapList, but the second component is
                        // count data, which is passed to setCountData.
                        val (code, data, message) = result
                        if (code == 1) {
                            mView.requestNetworkSuccess()
                            (mView as FragmentMain).setCountData(data)
                        } else {
                            if (!NormalHandler.handle(code, mView.context)) {
                                mView.requestNetworkSuccess()
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        ErrorHandler.handle(e, mView.context)
                        mView.requestNetworkError("")
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun markSnapType(params: MarkSnapTypeParams, position: Int) {
        RetrofitHelper.getApi().markSnapType(params)
                .compose((mView as BaseFragment<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<NormalResult> {
                    override fun accept(result: NormalResult) {
                        val (code, data, message) = result
                        // Success skips requestNetworkSuccess and calls markSnapTypeSuccess with
                        // the caller's position and original params, so the fragment can update
                        // the entry at that index.
                        if (code == 1) {
                            (mView as FragmentMain).markSnapTypeSuccess(position, params)
                        } else {
                            if (!NormalHandler.handle(code, mView.context)) {
                                // Unlike the two fetches, an unhandled failure code here reports
                                // an error carrying the server's message.
                                mView.requestNetworkError(message)
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        ErrorHandler.handle(e, mView.context)
                        mView.requestNetworkError("")
                    }
                })
    }
}
