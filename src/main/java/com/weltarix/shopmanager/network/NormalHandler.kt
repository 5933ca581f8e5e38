/*
 * Reacts to a result code returned by the server: -1 shows an expiry toast and calls logout.
 * handle returns true in that case so the caller can stop its own handling; any other code does
 * nothing and returns false. logout follows the same sequence as ErrorHandler.logout, clearing
 * local state at subscription and only printing server errors.
 */
package com.weltarix.shopmanager.network

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import com.zalnefen.basemvplib.AppActivityManager
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.push.AliPush
import com.weltarix.shopmanager.ui.login.LoginActivity
import com.weltarix.shopmanager.util.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 单一处理器，用来自定义处理服务器返回的错误情况
 * 只能处理返回码不正确的情况，无法捕捉网络问题
 */

object NormalHandler {

    /**
     * @return true if the result code was handled
     */
    fun handle(code: Int, context: Context): Boolean {
        // Example: handle(-1) returns true; handle(0) or handle(500) returns false with no toast.
        if (code == -1) {
            context.showToast("登录已过期，请重新登录")
            logout(context)
            return true
        }
        return false
    }


    @SuppressLint("CheckResult")
    fun logout(context: Context) {
        // Captured before AccountManager.logout() below clears the account.
        val token = AccountManager.getInstance().token
        RetrofitHelper.api.logout(TokenParams(token))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Runs on subscription, before any reply, so the request's outcome does not affect
                // the local logout.
                ReportDateManager.clearDate()
                AccountManager.getInstance().logout()
                AliPush.getInstance().unbindAccount()
                val intent = Intent(context, LoginActivity::class.java)
                context.startActivity(intent)

                //关闭所有Activity
                val appActivityManager = AppActivityManager.getInstance()
                // Entries whose Activity was already collected are skipped.
                appActivityManager.activities.forEach { it.get()?.finish() }
            }
            .subscribe({
                //do nothing
            }, {
                it.printStackTrace()
            })
    }
}
