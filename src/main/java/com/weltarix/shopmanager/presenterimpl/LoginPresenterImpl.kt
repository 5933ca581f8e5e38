/*
 * Logs a user in and, when an area code is already stored, switches the session to that area
 * before saving the account. setAccount must run before request or login, because login
 * dereferences userName with !! and hashes the stored password with Md5Utils for the request. A
 * successful login either saves the account and binds push at once, or hands its token and data to
 * changeArea. changeArea then saves whichever login data it ends up with and reports to the view.
 * In this file, login is the only method that calls requestNetworkStart, so the start signal
 * covers the whole chain.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.presenter.IRequestPresenter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ChangeAreaParams
import com.weltarix.shopmanager.bean.ChangeAreaResult
import com.weltarix.shopmanager.bean.LoginData
import com.weltarix.shopmanager.bean.LoginParams
import com.weltarix.shopmanager.bean.LoginResult
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.push.AliPush
import com.weltarix.shopmanager.util.Md5Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LoginPresenterImpl : BasePresenterImpl<IRequestView>(), IRequestPresenter {

    /**
     * These are set by setAccount and kept unhashed. The password is hashed only when the request
     * is built, while AccountManager.login receives the plain value.
     */
    private var userName: String? = null
    private var password: String? = null

    override fun request() {

        login()
    }

    //登录接口
    @SuppressLint("CheckResult")
    fun login() {

        mView.requestNetworkStart()
        val loginParams = LoginParams(userName!!, Md5Utils.getMd5(password))
        RetrofitHelper.getApi().login(loginParams)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<LoginResult> {
                override fun accept(result: LoginResult) {
                    val (resultCode, data, resultMsg) = result

                    if (1 == resultCode) {
                        // When a stored area code is not empty, the flow goes through changeArea,
                        // which then owns the view's success or error report. AccountManager is
                        // not updated on this branch.
                        if (AccountManager.getInstance().areaCode.isNotEmpty()){
                            changeArea(ChangeAreaParams(AccountManager.getInstance().areaCode,data.token),data)
                        }else {
                            AccountManager.getInstance().login(userName, password, data)
                            AliPush.getInstance().bindAccount(data.pushid)
                            mView.requestNetworkSuccess()
                        }
                    } else {
                        if (!NormalHandler.handle(resultCode, mView.context)) {
                            // On a failure NormalHandler did not handle, the account is cleared
                            // through AccountManager.logout before resultMsg is shown.
                            AccountManager.getInstance().logout()
                            mView.requestNetworkError(resultMsg)
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    ErrorHandler.handle(throwable, mView.context)
                    mView.requestNetworkError("")
                }
            })
    }

    //切换省市
    @SuppressLint("CheckResult")
    fun changeArea(params: ChangeAreaParams,loginData: LoginData){

        RetrofitHelper.getApi().changeArea(params)
            .compose((mView as BaseActivity<*>).bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ChangeAreaResult> {
                override fun accept(result: ChangeAreaResult) {
                    val (resultCode, data, resultMsg) = result

                    if (1 == resultCode) {
                        // The area-switch response takes the place of the login data, so the saved
                        // account and the push binding both use the data returned for the area.
                        AccountManager.getInstance().login(userName, password, data)
                        AliPush.getInstance().bindAccount(data.pushid)
                        mView.requestNetworkSuccess()
                    } else {
                        if (!NormalHandler.handle(resultCode, mView.context)) {
                            // If the switch fails with a code NormalHandler did not handle, the
                            // user is still logged in with the original login data and the view
                            // sees success. Push is not bound on this path.
                            AccountManager.getInstance().login(userName, password, loginData)
                            mView.requestNetworkSuccess()
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    ErrorHandler.handle(throwable, mView.context)
                    // A transport failure here reports an error even though the login call
                    // succeeded, and no account is saved.
                    mView.requestNetworkError("")
                }
            })
    }

    fun setAccount(userName: String, pwd:String){
        this.userName = userName
        this.password = pwd
    }

}
