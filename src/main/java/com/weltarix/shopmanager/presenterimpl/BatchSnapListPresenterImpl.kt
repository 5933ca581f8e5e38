/*
 * Loads a snap data list and applies a batch snap type update for the batch snap screen. Each is
 * one Retrofit call that runs on an io thread, is observed on the main thread and ends with the
 * activity lifecycle through bindToLifecycle. A state of 1 counts as success, while other states
 * go to NormalHandler and reach the view as the server message only if it returns false. Thrown
 * errors go to ErrorHandler and then to requestNetworkError with an empty message. Both success
 * paths cast mView to BatchSnapListActivity, so this presenter works only when attached to that
 * screen.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.SnapListParams
import com.weltarix.shopmanager.bean.SnapListResult
import com.weltarix.shopmanager.bean.UpdateSnapTypesParams
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.BatchSnapListActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BatchSnapListPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun getSnapList(params: SnapListParams) {
        RetrofitHelper.getApi().snapDataList(params)
                .compose<SnapListResult>((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<SnapListResult> {
                    override fun accept(result: SnapListResult) {
                        val (state, data, message) = result
                        if (state == 1) {
                            // On success the view first hears requestNetworkSuccess and only then
                            // receives the list through setNewData, so anything reset by the
                            // success callback happens before the new data arrives.
                            mView.requestNetworkSuccess()
                            (mView as BatchSnapListActivity).setNewData(data)

                        } else if (!NormalHandler.handle(state, mView.context)) {
                            // An unhandled failure state reaches the view with the server message.
                            mView.requestNetworkError(message)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        ErrorHandler.handle(throwable, mView.context)
                        mView.requestNetworkError("")
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun batchSnapType(params: UpdateSnapTypesParams) {
        RetrofitHelper.getApi().batchSnapType(params)
                .compose<NormalResult>((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<NormalResult> {
                    override fun accept(result: NormalResult) {
                        val (state, _, message) = result
                        // The success path hands back the request params rather than response
                        // data, since the middle component of NormalResult is dropped when it is
                        // destructured. No requestNetworkSuccess call is made here.
                        if (state == 1) {
                            (mView as BatchSnapListActivity).batchSnapTypeSuccess(params)
                        } else if (!NormalHandler.handle(state, mView.context)) {
                            mView.requestNetworkError(message)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        // Thrown errors reach ErrorHandler and then the view, which gets an empty
                        // message because no server response exists.
                        ErrorHandler.handle(throwable, mView.context)
                        mView.requestNetworkError("")
                    }
                })
    }
}
