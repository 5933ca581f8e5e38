/*
 * Turns a failed request's Throwable into a toast and a status code, and signs the user out when
 * the session has expired. handle first tries to parse the HTTP error body as a NormalResult and
 * picks a toast by its success code, calling logout on -1. If no body can be parsed, it matches
 * the exception message against connection-failure and timeout text. For connection failures it
 * sends RetrofitHelper.baiduApi.ping() and picks the toast by whether that call gets any response.
 * logout sends the token to the server, but clears local state and opens LoginActivity as soon as
 * the call is subscribed.
 */
package com.weltarix.shopmanager.network

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.zalnefen.basemvplib.AppActivityManager
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.push.AliPush
import com.weltarix.shopmanager.ui.login.LoginActivity
import com.weltarix.shopmanager.util.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.adapter.rxjava2.HttpException

object ErrorHandler {

    val NORMAL_RESULT = 0  //正常情况
    val LOGOUT_RESULT = 1  //需要退出的情况
    val NETWORK_ERROR_RESULT = 2  //网络问题

    /**
     * Returns NETWORK_ERROR_RESULT only for a non-HTTP throwable with a non-null message. Every
     * other path returns NORMAL_RESULT, including the -1 path that logs out.
     */
    fun handle(throwable: Throwable, context: Context): Int {
        throwable.printStackTrace()
        if (throwable is HttpException) {
            var result: NormalResult? = null
            try {
                // errorBody() is force-unwrapped. A null body or unparsable JSON throws, is caught
                // below and leaves result null, so the message-based branch runs instead.
                val error = throwable.response().errorBody()!!.string()//错误串
                Log.e("Error", error)
                result = Gson().fromJson<NormalResult>(error, NormalResult::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (result != null) {
                // Example: a body with success -1 shows the expiry toast and logs out. A code
                // other than 500 or -1 shows the server's own message.
                if (result.success == 500) {
                    context.showToast("服务器出问题了，请稍等")
                } else if (result.success == -1) {
                    context.showToast("登录已过期，请重新登录")
                    logout(context)
                } else context.showToast(result.message)
            } else {
                // Both capitalizations of the text are checked.
                if (throwable.message?.contains("Failed to connect to") == true
                        || throwable.message?.contains("failed to connect to") == true) {
                    // The toast is chosen later, after handle has returned. Any response, even an
                    // error status, blames the server; onFailure blames the device's connection.
                    RetrofitHelper.baiduApi.ping()
                            .enqueue(object : Callback<ResponseBody> {
                                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                    context.showToast("服务器连接失败")
                                }

                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    context.showToast("网络出错，请重新连接网络")
                                }
                            })
                } else if (throwable.message?.contains("connect timed out") == true
                        || throwable.message?.contains("Connect timed out") == true) {
                    context.showToast("请求超时，请重试")
                } else if (throwable.message?.contains("null") == false) {
                    context.showToast(throwable.message ?: "请求失败")
                }
                return NORMAL_RESULT
            }

        } else {
            //通常为网络出现问题
            if (throwable.message != null) {
                // Same matching as the HTTP branch; only the return value differs.
                if (throwable.message?.contains("Failed to connect to") == true
                        || throwable.message?.contains("failed to connect to") == true) {
                    RetrofitHelper.baiduApi.ping()
                            .enqueue(object : Callback<ResponseBody> {
                                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                    context.showToast("服务器连接失败")
                                }

                                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                    context.showToast("网络出错，请重新连接网络")
                                }
                            })
                } else if (throwable.message?.contains("connect timed out") == true
                        || throwable.message?.contains("Connect timed out") == true) {
                    context.showToast("请求超时，请重试")
                } else if (throwable.message?.contains("null") == false) {
                    context.showToast(throwable.message ?: "请求失败")
                }
                return NETWORK_ERROR_RESULT
            }
        }
        // Reached by HttpExceptions with a parsed body and by non-HTTP throwables with a null
        // message, which show no toast.
        return NORMAL_RESULT
    }


    @SuppressLint("CheckResult")
    fun logout(context: Context) {
        // The token is read before AccountManager.logout() clears it.
        val token = AccountManager.getInstance().token
        RetrofitHelper.api.logout(TokenParams(token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs when the chain is subscribed, ahead of the server's reply, so local
                    // sign-out happens even if the request fails.
                    ReportDateManager.clearDate()
                    AccountManager.getInstance().logout()
                    AliPush.getInstance().unbindAccount()
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivity(intent)

                    //关闭所有Activity
                    val appActivityManager = AppActivityManager.getInstance()
                    // Activities are held weakly; references already collected are skipped.
                    appActivityManager.activities.forEach { it.get()?.finish() }
                }
                .subscribe({
                    //do nothing
                }, {
                    // Server-side logout errors are only printed; local state is already cleared.
                    it.printStackTrace()
                })
    }


}
