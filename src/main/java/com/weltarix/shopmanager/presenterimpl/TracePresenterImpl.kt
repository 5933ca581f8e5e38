/*
 * Sends the trace screen's requests through RetrofitHelper.api and passes the results back to the
 * attached view. Each method builds one RxJava chain: it is bound to the activity lifecycle, runs
 * on the io scheduler, delivers on the main thread, and unpacks each response into a code, data
 * and message. A code of 1 counts as success and goes to a TraceActivity callback or to
 * requestNetworkSuccess. Other codes go to NormalHandler first, and the message is shown only if
 * it returns false. Every method except addTraceInfo casts mView to TraceActivity, so the attached
 * view must be one.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AddTraceInfoParams
import com.weltarix.shopmanager.bean.BatchTraceParams
import com.weltarix.shopmanager.bean.CheckPersonParams
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.SaveFirstTraceInfoParams
import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.TraceActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Keeps no fields of its own; every call reads mView from BasePresenterImpl, so a view must be
 * attached before any method runs, or the casts and context lookups fail.
 */
class TracePresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is dropped;
     * bindToLifecycle is the only thing that ends each stream when the activity's lifecycle ends.
     */
    @SuppressLint("CheckResult")
    fun getSnapDetail(params: SnapDetailParams){
        // The data of a success response is handed unchanged to setSnapDetail; no loading callback
        // is sent before the request starts.
        RetrofitHelper.api.snapDataDetail(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, data,msg) ->
                    if (code == 1){
                        (mView as TraceActivity).setSnapDetail(data)
                    } else if (!NormalHandler.handle(code,mView.context)){
                        // Reached only when code is not 1 and NormalHandler reports it did not
                        // handle the code. Codes it does handle end with no view callback at all.
                        mView.requestNetworkError(msg)
                    }
                },{
                    // Transport or parsing failures are passed to ErrorHandler, and then
                    // requestNetworkError is still called with an empty message. The view
                    // therefore gets an error callback on every thrown failure.
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getFaceImages(params:FaceImageListParams){
        // Works the same as getSnapDetail, but the success data goes to setFaceImageData.
        RetrofitHelper.api.faceImageList(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, data,msg) ->
                    if (code == 1){
                        (mView as TraceActivity).setFaceImageData(data)
                    } else if (!NormalHandler.handle(code,mView.context)){
                        mView.requestNetworkError(msg)
                    }
                },{
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getTraceRecords(params:TraceRecordParams){
        // Works the same as getSnapDetail, but the success data goes to setTraceRecordData.
        RetrofitHelper.api.traceRecordList(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, data,msg)  ->
                    if (code == 1){
                        (mView as TraceActivity).setTraceRecordData(data)
                    }else if (!NormalHandler.handle(code,mView.context)){
                        mView.requestNetworkError(msg)
                    }
                },{
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getLabels(){
        // The token is read from AccountManager each time this runs, so the request carries
        // whatever token is current at call time.
        RetrofitHelper.api.brandTagList(TokenParams(AccountManager.getInstance().getToken()))
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, data,msg) ->
                    if (code == 1){
                        (mView as TraceActivity).setLabelData(data)
                    } else if (!NormalHandler.handle(code,mView.context)){
                        mView.requestNetworkError(msg)
                    }
                },{
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun markSnapType(params:MarkSnapTypeParams){
        // The response body is ignored. On success the view receives the same params that were
        // sent, not server data.
        RetrofitHelper.api.markSnapType(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, _,msg) ->
                    if (code == 1){
                        (mView as TraceActivity).markSnapTypeSuccess(params)
                    } else if (!NormalHandler.handle(code,mView.context)){
                        mView.requestNetworkError(msg)
                    }
                },{
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun addTraceInfo(params:AddTraceInfoParams){
        RetrofitHelper.api.addTraceInfo(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, _,msg) ->
                    if (code == 1){
                        // Success here carries no data back; the view only learns that the save
                        // completed.
                        mView.requestNetworkSuccess()
                    } else if (!NormalHandler.handle(code,mView.context)){
                        mView.requestNetworkError(msg)
                    }
                },{
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun addMyVisitor(params: SaveFirstTraceInfoParams){
        // Unlike the fetch methods, this signals the start before subscribing. Every outcome
        // except a code claimed by NormalHandler then reports success or an error to close that
        // state.
        mView.requestNetworkStart()
        RetrofitHelper.api.saveFirstTraceInfo(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, personCode,msg) ->
                    if (code == 1){
                        (mView as TraceActivity).snapData?.personCode = personCode.toInt()
                        // Before this call, the personCode returned by the server is converted
                        // with toInt and stored on the activity's snapData. The store is skipped
                        // when snapData is null.
                        mView.requestNetworkSuccess()
                    } else if (!NormalHandler.handle(code,mView.context)){
                        mView.requestNetworkError(msg)
                    }
                },{
                    ErrorHandler.handle(it,mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun checkPerson(params: CheckPersonParams){
        // A silent lookup with no start callback. Only a code of 1 reaches hasPerson; other codes
        // are neither passed to NormalHandler nor shown, and thrown errors are swallowed.
        RetrofitHelper.api.checkPerson(params)
                .compose(( mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, person,_) ->
                    if (code == 1){
                        (mView as TraceActivity).hasPerson(person)
                    }
                },{
                    // errors are ignored for this lookup
                })
    }

    @SuppressLint("CheckResult")
    fun batchTrace(params: BatchTraceParams){
        // Follows the same start, success and error sequence as addMyVisitor, including the
        // personCode update.
        mView.requestNetworkStart()
        RetrofitHelper.api.batchTrace(params)
            .compose(( mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (code, personCode,msg) ->
                if (code == 1){
                    (mView as TraceActivity).snapData?.personCode = personCode.toInt()
                    // Reached after snapData's personCode has been set from the response, so the
                    // view sees the new code when it handles this success.
                    mView.requestNetworkSuccess()
                } else if (!NormalHandler.handle(code,mView.context)){
                    mView.requestNetworkError(msg)
                }
            },{
                ErrorHandler.handle(it,mView.context)
                mView.requestNetworkError("")
            })
    }
}
