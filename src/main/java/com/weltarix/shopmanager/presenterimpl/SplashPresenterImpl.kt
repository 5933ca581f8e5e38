/*
 * Runs the splash screen's automatic login from cached credentials, an optional area switch after
 * login, and an app version check. The view must be both a BaseActivity and a SplashActivity.
 * attachView loads the cached account and password into two fields, so it must run before request
 * or login, which would otherwise see nulls and skip the network. When a cached area code exists,
 * a successful login goes on to changeArea, and the account is stored and bound for push only
 * after that step.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint

import com.zalnefen.basemvplib.IView
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.presenter.IRequestPresenter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.AppVersionParams
import com.weltarix.shopmanager.bean.AppVersionResult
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
import com.weltarix.shopmanager.ui.login.SplashActivity
import com.weltarix.shopmanager.util.Md5Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SplashPresenterImpl : BasePresenterImpl<IRequestView>(), IRequestPresenter {
    /**
     * Only attachView fills these from the cached login. Both are passed unchanged to
     * AccountManager.login; the password is hashed only for the request.
     */
    private var userName: String? = null
    private var password: String? = null

    @SuppressLint("CheckResult")
    override fun request() {
        // request is the IRequestPresenter entry point and just starts the login flow.
        login()
    }

    @SuppressLint("CheckResult")
    fun login() {
        // With no cached credentials, the view is told the request succeeded without any call
        // being made, and requestNetworkStart is never sent. This guard also makes the userName!!
        // below non-null.
        if (userName.isNullOrEmpty() || password.isNullOrEmpty()) {
            mView.requestNetworkSuccess()
            return
        }

        mView.requestNetworkStart()
        // The password goes to the server as its MD5 digest from Md5Utils, while the user name is
        // sent as is.
        RetrofitHelper.getApi().login(LoginParams(userName!!, Md5Utils.getMd5(password)))
                .compose((this.mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<LoginResult> {
                    override fun accept(result: LoginResult) {
                        val (code, data, message) = result
                        if (code == 1) {
                            // A cached area is switched to before the login is stored
                            if (AccountManager.getInstance().areaCode.isNotEmpty()) {
                                // The fresh token from this login authorises the area switch. The
                                // login data is carried along so changeArea can fall back to it.
                                changeArea(
                                    ChangeAreaParams(AccountManager.getInstance().areaCode, data.token),
                                    data)
                            } else {
                                AccountManager.getInstance().login(userName, password, data)
                                AliPush.getInstance().bindAccount(data.pushid)
                                mView.requestNetworkSuccess()
                            }
                        } else {
                            // An unhandled failure code clears the account state through
                            // AccountManager.logout before the server's message is shown.
                            if (!NormalHandler.handle(code, mView.context)) {
                                AccountManager.getInstance().logout()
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

    @SuppressLint("CheckResult")
    fun changeArea(params: ChangeAreaParams, loginData: LoginData) {
        RetrofitHelper.getApi().changeArea(params)
                .compose((this.mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ChangeAreaResult> {
                    override fun accept(result: ChangeAreaResult) {
                        val (code, data, message) = result
                        if (code == 1) {
                            // On success, the login is stored with the data returned by the area
                            // switch rather than the first login's data, and push is bound to its
                            // pushid.
                            AccountManager.getInstance().login(userName, password, data)
                            AliPush.getInstance().bindAccount(data.pushid)
                            mView.requestNetworkSuccess()
                        } else {
                            if (!NormalHandler.handle(code, mView.context)) {
                                // An unhandled failure code still completes the login with the
                                // data from the first call, so a failed area switch does not block
                                // sign-in.
                                AccountManager.getInstance().login(userName, password, loginData)
                                AliPush.getInstance().bindAccount(loginData.pushid)
                                mView.requestNetworkSuccess()
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // A thrown error here reports a failure, and the login from the first call
                        // is not stored.
                        ErrorHandler.handle(e, mView.context)
                        mView.requestNetworkError("")
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun getAppVersion(params: AppVersionParams) {
        RetrofitHelper.getApi().appVersion(params)
                .compose((this.mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<AppVersionResult> {
                    override fun accept(result: AppVersionResult) {
                        val (code, data, message) = result
                        if (code == 1) {
                            (mView as SplashActivity).appUpdate(data)
                        } else {
                            // Each unhandled code and each thrown error ends with appUpdate(null),
                            // while a code that NormalHandler handles gets no callback.
                            if (!NormalHandler.handle(code, mView.context)) {
                                (mView as SplashActivity).appUpdate(null)
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        ErrorHandler.handle(e, mView.context)
                        (mView as SplashActivity).appUpdate(null)
                    }
                })
    }

    override fun attachView(iView: IView) {
        super.attachView(iView)

        // The cached login is loaded before the account and password are read, so the fields hold
        // whatever was last stored.
        AccountManager.getInstance().loadCacheLogin()
        userName = AccountManager.getInstance().account
        password = AccountManager.getInstance().password
    }
}
