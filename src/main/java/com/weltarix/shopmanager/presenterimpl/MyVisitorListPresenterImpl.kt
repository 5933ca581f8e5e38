/*
 * Loads the visitor list from the remote API and hands it to MyVisitorListActivity. The request
 * runs on an IO thread and its reply is handled on the main thread. A code of 1 marks success;
 * other codes go to NormalHandler, and the server message is shown only if it returns false. A
 * thrown error goes to ErrorHandler, followed by an empty error message.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.MyVisitorListParams
import com.weltarix.shopmanager.bean.MyVisitorListResult
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.mine.MyVisitorListActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyVisitorListPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun myVisitorList(params: MyVisitorListParams){
        // mView must be both a BaseActivity, for bindToLifecycle, and a MyVisitorListActivity, for
        // setNewData, or a cast throws ClassCastException.
        RetrofitHelper.api.myVisitorList(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<MyVisitorListResult> { (code, list, msg) ->
                    if (code == 1) {
                        mView.requestNetworkSuccess()
                        (mView as MyVisitorListActivity).setNewData(list)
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
