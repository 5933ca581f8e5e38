/*
 * Loads face images, trace records and brand labels, submits a batch trace and checks for a person
 * for the batch trace screen, each through one Retrofit call observed with RxJava. Every request
 * is bound to the hosting BaseActivity's lifecycle, runs on the IO scheduler and delivers its
 * result on the main thread. There the view is cast to BatchTraceActivity to receive the data. A
 * response code of 1 means success; other codes are first offered to NormalHandler and, if it does
 * not take them, their message goes to requestNetworkError.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.BatchTraceParams
import com.weltarix.shopmanager.bean.CheckPersonParams
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.BatchTraceActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BatchTracePresenterImpl:BasePresenterImpl<IRequestView>(),IPresenter {

    @SuppressLint("CheckResult")
    fun getFaceImages(params: FaceImageListParams) {
        // Precondition: mView must be a BaseActivity for bindToLifecycle and a BatchTraceActivity
        // for the result cast, or a ClassCastException is thrown.
        RetrofitHelper.api.faceImageList(params)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Destructuring takes the response's first three components in declaration order,
                // so that order decides which value becomes code, data and msg.
                val (code,data,msg) = it
                if (code==1){
                    (mView as BatchTraceActivity).setFaceImageData(data)
                }else{
                    // A failure code reaches the view with the server's msg only when
                    // NormalHandler.handle returns false for it.
                    if (!NormalHandler.handle(code,mView.context))
                        mView.requestNetworkError(msg)
                }
            },{
                // Thrown errors carry no server message, so after ErrorHandler the view is told of
                // the failure with an empty string.
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }

    @SuppressLint("CheckResult")
    fun getTraceRecords(params: TraceRecordParams){
        RetrofitHelper.api.traceRecordList(params)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (code,data,msg) = it
                if (code==1){
                    (mView as BatchTraceActivity).setTraceRecordData(data)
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
    fun getLabels(){
        // No caller parameters are needed; the request is built from whatever token AccountManager
        // holds at call time.
        RetrofitHelper.api.brandTagList(TokenParams(AccountManager.getInstance().token))
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (code,data,msg) = it
                if (code==1){
                    (mView as BatchTraceActivity).setLabelData(data)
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
    fun batchTrace(params: BatchTraceParams){
        // This is the only method here that signals a start, so the view gets requestNetworkStart
        // before the matching success or error callback.
        mView.requestNetworkStart()
        RetrofitHelper.api.batchTrace(params)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (code,data,msg) = it
                if (code == 1){
                    (mView as BatchTraceActivity).headSnapData?.personCode = data.toInt()
                    mView.requestNetworkSuccess()
                } else{
                    if (!NormalHandler.handle(code,mView.context))
                        mView.requestNetworkError(msg)
                }
            },{
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }

    @SuppressLint("CheckResult")
    fun checkPerson(params:CheckPersonParams){
        RetrofitHelper.api.checkPerson(params)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val (code,data,msg) = it
                if (code==1){
                    (mView as BatchTraceActivity).hasPerson(data)
                }
            },{

            })
    }
}
