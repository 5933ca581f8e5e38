/*
 * Saves a first trace record and loads brand tag labels for the add-visitor screen. Each is one
 * Retrofit call that runs on an io thread, is observed on the main thread and is bound to the
 * activity lifecycle. Both treat state 1 as success and let NormalHandler claim other states,
 * falling back to requestNetworkError with the server message. Thrown errors go to ErrorHandler
 * and then to requestNetworkError with an empty message, so every thrown error also reaches the
 * view.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.BrandTagListResult
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.SaveFirstTraceInfoParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.mine.AddMyVisitorActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AddMyVisitorPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun addMyVisitor(params: SaveFirstTraceInfoParams) {
        // The start signal is sent before subscribing. The matching end is requestNetworkSuccess
        // on state 1, or requestNetworkError otherwise, except when NormalHandler handles the
        // state and returns true, in which case the view gets neither.
        mView.requestNetworkStart()
        RetrofitHelper.getApi().saveFirstTraceInfo(params)
                .compose<NormalResult>((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<NormalResult> {
                    override fun accept(result: NormalResult) {
                        // The middle component of NormalResult is discarded, so success carries no
                        // data to the view.
                        val (state, _, message) = result
                        if (state == 1) {
                            mView.requestNetworkSuccess()
                        } else if (!NormalHandler.handle(state, mView.context)) {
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
    fun getLabels() {
        // The token is read from AccountManager when the call is built, so the request uses
        // whatever token is held at that moment.
        RetrofitHelper.getApi().brandTagList(TokenParams(AccountManager.getInstance().token))
                .compose<BrandTagListResult>((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<BrandTagListResult> {
                    override fun accept(result: BrandTagListResult) {
                        val (state, data, message) = result
                        // Success requires the view to be an AddMyVisitorActivity and hands it the
                        // labels without calling requestNetworkSuccess or a start signal.
                        if (state == 1) {
                            (mView as AddMyVisitorActivity).setLabelData(data)
                        } else if (!NormalHandler.handle(state, mView.context)) {
                            mView.requestNetworkError(message)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable) {
                        ErrorHandler.handle(throwable, mView.context)
                        // An empty message is passed because a thrown error has no server response
                        // to take one from.
                        mView.requestNetworkError("")
                    }
                })
    }
}
