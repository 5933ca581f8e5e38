/*
 * Changes the login phone in three steps: an SMS code is requested for the new number, the code is
 * submitted through the presenter, and on success the account is stored again. The SMSSDK event
 * handler is registered in initData and removed in onDestroy. While the 60-second countdown runs,
 * a second timer cannot start.
 */
package com.weltarix.shopmanager.ui.mine

import android.app.Activity
import android.os.CountDownTimer

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.application.RecoShopManagerApplication
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ModifyPhoneParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.ModifyMyPhonePresenterImpl
import com.weltarix.shopmanager.util.InputCheckUtil
import com.weltarix.shopmanager.util.showToast

import kotlinx.android.synthetic.main.activity_replace_my_phone.*

/**
 * 更换手机号: the new login phone and the SMS code sent to it. RESULT_OK once the server accepts.
 */
class ReplaceMyPhoneActivity1 : BaseActivity<ModifyMyPhonePresenterImpl>(), IRequestView {

    override fun getLayoutResId(): Int {
        return R.layout.activity_replace_my_phone
    }

    override fun initInjector(): ModifyMyPhonePresenterImpl? {
        return ModifyMyPhonePresenterImpl()
    }

    override fun initData() {
        // Paired with the unregister in onDestroy.
        SMSSDK.registerEventHandler(eventHandler)

        tvTitle.setText(R.string.replace_phone_title)
        rlBack.setOnClickListener { finish() }

        tvVerifyCode.setOnClickListener {
            val phone = etPhone.text.toString()
            // The number is checked before any SMS is requested.
            if (!InputCheckUtil.isMobileNo(phone)) {
                showToast(this, "手机号码格式不正确")
                return@setOnClickListener
            }
            // The code is requested with country code 86, and the countdown starts at once without
            // waiting for the send result.
            SMSSDK.getVerificationCode("86", phone)
            startTimer()
        }

        tvSubmit.setOnClickListener {
            // Stops double submission while the request is in flight.
            if (fastClick()) return@setOnClickListener
            val phone = etPhone.text.toString()
            if (!InputCheckUtil.isMobileNo(phone)) {
                showToast(this, "手机号码格式不正确")
                return@setOnClickListener
            }
            val smsCode = etCode.text.toString()
            if (smsCode.isEmpty()) {
                showToast(this, "请输入验证码")
                return@setOnClickListener
            }
            // The request carries the app key, the new phone, the typed code and the current login
            // token.
            mPresenter?.modifyPhone(ModifyPhoneParams(RecoShopManagerApplication.mobAppKey, phone, smsCode,
                    AccountManager.getInstance().token))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SMSSDK.unregisterEventHandler(eventHandler)
    }

    override fun requestNetworkStart() {
    }

    // The presenter has set the new account in memory; it is stored too, so the next automatic
    // login (SplashActivity, from the stored account) uses the new phone.
    override fun requestNetworkSuccess() {
        AccountManager.getInstance().apply { login(account, password, token) }
        showToast(this, "修改成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun requestNetworkError(msg: String) {
        if (msg.isNotEmpty()) showToast(this, msg)
    }

    // Set while a countdown runs, so further taps do not start a second timer.
    var timerStart = false
    private fun startTimer() {
        if (!timerStart) {
            timerStart = true
            // Ticks every 500 ms so the whole-second label stays current. For example, 59500 ms
            // left shows 59s.
            object : CountDownTimer(60 * 1000, 500) {
                override fun onTick(millisUntilFinished: Long) {
                    // Views are not touched once the activity is finishing.
                    if (!isFinishing) {
                        tvVerifyCode.setTextColor(resources.getColor(R.color.textHintColor))
                        tvVerifyCode.text = "已发送(${millisUntilFinished / 1000}s)"
                    }
                }

                override fun onFinish() {
                    if (!isFinishing) {
                        tvVerifyCode.setTextColor(resources.getColor(R.color.colorPrimary))
                        tvVerifyCode.text = "获取验证码"
                    }
                    // Reset outside the guard, so the flag is cleared even when the screen is
                    // finishing.
                    timerStart = false
                }
            }.start()
        }
    }

    // A failed send (result other than RESULT_COMPLETE) carries a Throwable, as in ForgotPwdActivity.
    val eventHandler: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            // as? gives null for data that is not a Throwable, so nothing is printed then.
            if (result != SMSSDK.RESULT_COMPLETE) (data as? Throwable)?.printStackTrace()
        }
    }
}
