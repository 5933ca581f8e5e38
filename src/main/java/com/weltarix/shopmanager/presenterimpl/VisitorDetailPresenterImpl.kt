/*
 * Fetches and updates a visitor's detail data over the network and hands each result to the
 * visitor detail screen. Every method runs the same RxJava pipeline: an API call from
 * RetrofitHelper, bound to the activity lifecycle, executed on the IO scheduler, with its
 * callbacks delivered on the main thread. A response code of 1 is treated as success and its
 * payload is passed to a VisitorDetailActivity setter. Other codes go to NormalHandler first.
 * Thrown errors go to ErrorHandler and then to requestNetworkError with an empty message. After a
 * successful add or modify of trace info, the trace record list is requested again.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AddTraceInfoParams
import com.weltarix.shopmanager.bean.BrandTagListResult
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.FaceImageListResult
import com.weltarix.shopmanager.bean.ModifyTraceInfoParams
import com.weltarix.shopmanager.bean.ModifyVisitorParams
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.bean.SnapDetailResult
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.bean.TraceRecordResult
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.VisitorDetailActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * mView is cast both to BaseActivity and to VisitorDetailActivity, so the attached view has to be
 * a VisitorDetailActivity, or these calls fail with a ClassCastException.
 */
class VisitorDetailPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    /**
     * CheckResult is suppressed because the returned Disposable is not kept; the lifecycle binding
     * ends the subscription instead.
     */
    @SuppressLint("CheckResult")
    fun getSnapDetail(params: SnapDetailParams) {
        // bindToLifecycle ties the stream to the activity's lifecycle. subscribeOn(io) runs the
        // request off the main thread, and observeOn(mainThread) lets the consumers touch views.
        RetrofitHelper.getApi().snapDataDetail(params)
                .compose<SnapDetailResult>((mView as BaseActivity<*>).bindToLifecycle<SnapDetailResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<SnapDetailResult> { (code, snapData, msg) ->
                    if (code == 1) {
                        (mView as VisitorDetailActivity).setSnapDetail(snapData)
                    } else {
                        // NormalHandler.handle returns true when it has dealt with the code
                        // itself; only when it returns false is the server's msg shown through
                        // requestNetworkError.
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    // For transport or parsing failures there is no server message, so
                    // requestNetworkError gets an empty string after ErrorHandler has reacted to
                    // the throwable.
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getFaceImages(params: FaceImageListParams) {
        // Same pattern as getSnapDetail; on code 1 the face image payload goes to
        // setFaceImageData.
        RetrofitHelper.getApi().faceImageList(params)
                .compose<FaceImageListResult>((mView as BaseActivity<*>).bindToLifecycle<FaceImageListResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<FaceImageListResult> { (code, faceImages, msg) ->
                    if (code == 1) {
                        (mView as VisitorDetailActivity).setFaceImageData(faceImages)
                    } else {
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun modifyVisitorInfo(params: ModifyVisitorParams) {
        // Only this method calls requestNetworkStart before the request; the others start their
        // calls without it.
        mView.requestNetworkStart()
        // On success the original params, not the response body, are passed to modifySuccess, so
        // the screen applies the values it sent.
        RetrofitHelper.getApi().modifyVisitorInfo(params)
                .compose<NormalResult>((mView as BaseActivity<*>).bindToLifecycle<NormalResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<NormalResult> { (code, _, msg) ->
                    if (code == 1) {
                        (mView as VisitorDetailActivity).modifySuccess(params)
                    } else {
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getTraceRecords(params: TraceRecordParams) {
        // Besides being called directly, this runs again after addTraceInfo or modifyTraceInfo
        // succeeds, to show the updated trace list.
        RetrofitHelper.getApi().traceRecordList(params)
                .compose<TraceRecordResult>((mView as BaseActivity<*>).bindToLifecycle<TraceRecordResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<TraceRecordResult> { (code, traceRecords, msg) ->
                    if (code == 1) {
                        (mView as VisitorDetailActivity).setTraceRecordData(traceRecords)
                    } else {
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getLabels() {
        // The request body is just the current account token, wrapped in TokenParams; the
        // resulting label list goes to setLabelData.
        RetrofitHelper.getApi().brandTagList(TokenParams(AccountManager.getInstance().getToken()))
                .compose<BrandTagListResult>((mView as BaseActivity<*>).bindToLifecycle<BrandTagListResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BrandTagListResult> { (code, labels, msg) ->
                    if (code == 1) {
                        (mView as VisitorDetailActivity).setLabelData(labels)
                    } else {
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun addTraceInfo(params: AddTraceInfoParams) {
        RetrofitHelper.getApi().addTraceInfo(params)
                .compose<NormalResult>((mView as BaseActivity<*>).bindToLifecycle<NormalResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<NormalResult> { (code, _, msg) ->
                    if (code == 1) {
                        // No success callback reaches the view here. Instead the trace list is
                        // re-fetched using the personCode and snapId taken from the add request.
                        getTraceRecords(TraceRecordParams(personCode = params.personCode, snapId = params.snapId))
                    } else {
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun modifyTraceInfo(params: ModifyTraceInfoParams) {
        RetrofitHelper.getApi().modifyTraceInfo(params)
                .compose<NormalResult>((mView as BaseActivity<*>).bindToLifecycle<NormalResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<NormalResult> { (code, _, msg) ->
                    if (code == 1) {
                        // Mirrors addTraceInfo: on code 1 the trace list is reloaded with the
                        // personCode and snapId from the modify request.
                        getTraceRecords(TraceRecordParams(personCode = params.personCode, snapId = params.snapId))
                    } else {
                        // As in the other methods, a non-1 code that NormalHandler does not handle
                        // is reported with the server's msg.
                        if (!NormalHandler.handle(code, mView.getContext())) {
                            mView.requestNetworkError(msg)
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    ErrorHandler.handle(throwable, mView.getContext())
                    // A failed modify leaves the trace list as it was, because the reload only
                    // happens in the success branch.
                    mView.requestNetworkError("")
                })
    }

}
