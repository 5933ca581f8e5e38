/*
 * Checks a pushed message id with the server and, on code 1, asks MainActivity to open the push
 * screen with a flag made from the response data by toBoolean. Other codes and transport failures
 * give no feedback to the view: the codes are ignored and the failures only print a stack trace.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.MainActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MainPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    //推送消息跳转判断
    @SuppressLint("CheckResult")
    fun checkPushMsg(msgid: String){

        // The same msgid that is wrapped in SnapDetailParams is passed to gotoPushActivity, so the
        // screen opens for the id that was checked.
        RetrofitHelper.getApi().snapIsFollow(SnapDetailParams(msgid))
            .compose((mView as BaseActivity<*>).bindToLifecycle<NormalResult>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NormalResult> {
                override fun accept(result: NormalResult) {
                    val (resultCode, data, resultMsg) = result

                    if (1 == resultCode) {
                        (mView as MainActivity).gotoPushActivity(msgid, data.toBoolean())
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    throwable.printStackTrace()
                }
            })
    }
}
