/*
 * Sends profile edits, area changes, area-list fetches and logout through RetrofitHelper's API and
 * reports back to an IRequestView. Requests run on the io scheduler and deliver results on the
 * main thread. The first three are bound to the view's lifecycle, so the view must be a
 * BaseActivity. A response code of 1 means success. Other codes go to NormalHandler first, and
 * request failures go to ErrorHandler. Changing area and logging out both reset local session
 * state and replace the whole activity stack with a new screen.
 */
package com.weltarix.shopmanager.presenterimpl

import android.annotation.SuppressLint
import android.content.Intent

import com.zalnefen.basemvplib.AppActivityManager
import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.impl.BaseActivity
import com.zalnefen.basemvplib.impl.BasePresenterImpl
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ChangeAreaParams
import com.weltarix.shopmanager.bean.ModifyUserInfoParams
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.manager.ReportDateManager
import com.weltarix.shopmanager.network.ErrorHandler
import com.weltarix.shopmanager.network.NormalHandler
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.push.AliPush
import com.weltarix.shopmanager.ui.MainActivity
import com.weltarix.shopmanager.ui.login.LoginActivity
import com.weltarix.shopmanager.ui.mine.UserInfoActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserInfoPresenterImpl : BasePresenterImpl<IRequestView>(), IPresenter {

    @SuppressLint("CheckResult")
    fun updateInfo(params: ModifyUserInfoParams) {
        // Only updateInfo signals a start to the view; changeArea and getAreaList begin without
        // one.
        mView.requestNetworkStart()
        // The cast throws if the view is not a BaseActivity, and bindToLifecycle stops delivery
        // once that activity's lifecycle ends.
        RetrofitHelper.getApi().modifyUserInfo(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, data, msg) ->
                    when(code){
                        1->{
                            // The returned data replaces the stored login data before the view
                            // hears of success.
                            AccountManager.getInstance().setLoginData(data)
                            mView.requestNetworkSuccess()
                        }
                        else->{
                            // NormalHandler returns true when it has dealt with the code itself;
                            // only otherwise does the server message reach the view.
                            if(!NormalHandler.handle(code, mView.context)){
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, {
                    // After ErrorHandler reacts to the throwable, the view receives an empty
                    // message.
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun changeArea(params: ChangeAreaParams){
        RetrofitHelper.getApi().changeArea(params)
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, data, msg) ->
                    when(code){
                        1->{
                            // A successful switch clears cached report dates and logs in again
                            // with the stored account and password plus the new data.
                            ReportDateManager.clearDate()
                            AccountManager.getInstance().login(AccountManager.getInstance().account,
                                    AccountManager.getInstance().password, data)
                            // Push is bound to the pushid of the newly returned data.
                            AliPush.getInstance().bindAccount(data.pushid)
                            (mView as BaseActivity<*>).startActivityByAnim(Intent(mView.context, MainActivity::class.java),
                                android.R.anim.fade_in, android.R.anim.fade_out)
                            // Every activity held by AppActivityManager at this point is finished;
                            // references already cleared are skipped.
                            AppActivityManager.getInstance().activities.forEach { activity ->
                                activity.get()?.finish()
                            }
                        }
                        else->{
                            if(!NormalHandler.handle(code, mView.context)){
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun getAreaList(){
        RetrofitHelper.getApi().brandList(TokenParams(AccountManager.getInstance().token))
                .compose((mView as BaseActivity<*>).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (code, list, msg) ->
                    when(code){
                        1->{
                            // This requires the view to be a UserInfoActivity. Its areaList is
                            // replaced wholesale, so repeated calls add no duplicates, and an
                            // empty response empties it.
                            val activity = mView as UserInfoActivity
                            activity.areaList.clear()
                            activity.areaList.addAll(list)
                        }
                        else->{
                            if(!NormalHandler.handle(code, mView.context)){
                                mView.requestNetworkError(msg)
                            }
                        }
                    }
                }, {
                    ErrorHandler.handle(it, mView.context)
                    mView.requestNetworkError("")
                })
    }

    @SuppressLint("CheckResult")
    fun logout(){
        // The token is read before AccountManager.logout() runs, so the request still carries it.
        val token = AccountManager.getInstance().token
        RetrofitHelper.getApi().logout(TokenParams(token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // This cleanup runs in doOnSubscribe, as soon as subscribe is called, so it
                    // does not wait for the reply and happens whether the request succeeds or
                    // fails.
                    ReportDateManager.clearDate()
                    AccountManager.getInstance().logout()
                    AliPush.getInstance().unbindAccount()
                    (mView as BaseActivity<*>).startActivityByAnim(Intent(mView.context, LoginActivity::class.java),
                            android.R.anim.fade_in, android.R.anim.fade_out)
                    // This chain has no lifecycle binding, so the request continues after these
                    // activities finish.
                    AppActivityManager.getInstance().activities.forEach {
                        it.get()?.finish()
                    }
                }
                .subscribe({

                }, {
                    // Failures are only printed, because the user has already been sent to
                    // LoginActivity.
                    it.printStackTrace()
                })
    }

}
