/*
 * Resets the password for the phone number passed in the "Phone" extra. SMSSDK events are
 * registered in initData and unregistered in onDestroy, and a tap on tvVerifyCode requests a code
 * and starts a 60-second countdown. Submit checks both password fields and the code, fills the
 * shared params with the MD5 of the password, and hands them to the presenter. The presenter
 * reports back through requestNetworkSuccess, which opens ResultToLoginActivity and finishes, or
 * requestNetworkError, which shows the message.
 */
package com.weltarix.shopmanager.ui.login

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.application.RecoShopManagerApplication
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.ResetPwdParams
import com.weltarix.shopmanager.presenterimpl.ForgotPwdPresenterImpl
import com.weltarix.shopmanager.util.EditTextHelper
import com.weltarix.shopmanager.util.InputCheckUtil
import com.weltarix.shopmanager.util.Md5Utils
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.ToastDialog

import kotlinx.android.synthetic.main.activity_replacepwd.*

class ForgotPwdActivity : BaseActivity<ForgotPwdPresenterImpl>(), IRequestView {

    // Filled in stages: phoneNo and appKey once in initData, then smsCode and password again on
    // every submit, so a retry overwrites the earlier values.
    val params = ResetPwdParams("","","","")
    override fun initInjector(): ForgotPwdPresenterImpl {
        return ForgotPwdPresenterImpl()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData, so the handler is removed when the activity is
        // destroyed.
        SMSSDK.unregisterEventHandler(eventHandler)
    }

    override fun initData() {

        // Registered before any code can be requested, so the result events of the first request
        // reach the handler.
        SMSSDK.registerEventHandler(eventHandler)

        params.phoneNo = intent.getStringExtra("Phone")
        params.appKey = RecoShopManagerApplication.mobAppKey

        tvTitle.text = getString(R.string.set_new_password)

        // Shows the number received from CheckPhoneActivity.
        tvInfo.text = "为${params.phoneNo}设置新密码"

        tvPoint.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                ToastDialog(context!!).apply {
                    setTitle("密码格式")
                    setMainView(LayoutInflater.from(context).inflate(R.layout.holder_password,null))
                }.show()

            }
        })

        tvSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                if (fastClick()) return

                // Checks run in order: new password empty, confirmation empty, then mismatch. For
                // example, "abc" and "abd" stop at the mismatch toast, before the SMS code is
                // read.
                val pwd = etPwd.text.toString()

                if (pwd.isEmpty()){
                    context.showToast("请输入新密码")
                    return
                }

                val pwd2 = etPwd2.text.toString()

                if (pwd2.isEmpty()){
                    context.showToast("请输入确认密码")
                    return
                }else if (pwd2 != pwd){
                    context.showToast("两次密码不一致")
                    return
                }

                val smsCode = etCode.text.toString()

                if (smsCode.isEmpty()){
                    context.showToast("请输入验证码")
                    return
                }

                params.smsCode = smsCode

                // Only the MD5 hash goes into params; pwd2 is used only for the comparison above.
                params.password = Md5Utils.getMd5(pwd)
                mPresenter?.resetPwd(params)

            }
        })

        rlBack.setOnClickListener { finish() }

        tvVerifyCode.setOnClickListener {

            // This is the only format check of the number on this screen, and it guards only the
            // code request, not submit.
            if (!InputCheckUtil.isMobileNo(params.phoneNo)){
                context.showToast("手机号码格式不正确")
                return@setOnClickListener
            }

            // The first argument is the country code that goes with the number.
            SMSSDK.getVerificationCode ( "86", params.phoneNo )

            // The countdown starts right away without waiting for the send result; failures are
            // only printed by eventHandler, so the label counts down even if sending fails.
            startTimer()

        }

        ibPwd.setOnClickListener {

            // Compares against the shared instance; any other transformation, including none,
            // makes the click switch the field to masked.
            if (etPwd.transformationMethod == PasswordTransformationMethod.getInstance()){
                etPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ibPwd.setImageResource(R.mipmap.secure_no)
            }else{
                etPwd.transformationMethod = PasswordTransformationMethod.getInstance()
                ibPwd.setImageResource(R.mipmap.secure_yes)
            }

        }

        ibPwd2.setOnClickListener {

            if (etPwd2.transformationMethod == PasswordTransformationMethod.getInstance()){
                etPwd2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                ibPwd2.setImageResource(R.mipmap.secure_no)
            }else{
                etPwd2.transformationMethod = PasswordTransformationMethod.getInstance()
                ibPwd2.setImageResource(R.mipmap.secure_yes)
            }

        }

        // Both password fields block copy and paste.
        EditTextHelper.disableCopyAndPaste(etPwd)

        EditTextHelper.disableCopyAndPaste(etPwd2)

    }

    override fun requestNetworkSuccess() {
        // Passes 2 and the phone number, then closes this screen.
        ResultToLoginActivity.LaunchActivity(this,2,params.phoneNo)
        finish()
    }

    override fun requestNetworkError(msg: String) {
        context.showToast(msg)
    }

    override fun requestNetworkStart() {
    }

    // Stops a second tap from starting an overlapping countdown; onFinish sets it back to false.
    var timerStart = false
    private fun startTimer(){

        if (!timerStart){

            timerStart = true

            // 60,000 ms in all, ticking every 500 ms. The label shows whole seconds by integer
            // division, so 59,700 ms remaining shows "59s".
            val timer = object : CountDownTimer(60 * 1000,500){

                override fun onTick(millisUntilFinished: Long) {
                    // Nothing cancels the timer, so callbacks can still arrive after finish();
                    // this check skips the view updates then.
                    if (!isFinishing){
                        tvVerifyCode.setTextColor(resources.getColor(R.color.textHintColor))
                        tvVerifyCode.text = "已发送(${millisUntilFinished / 1000}s)"
                    }
                }

                override fun onFinish() {
                    if (!isFinishing){
                        tvVerifyCode.setTextColor(resources.getColor(R.color.colorPrimary))
                        tvVerifyCode.text = "获取验证码"
                    }
                    // Reset outside the isFinishing check, so the flag clears either way.
                    timerStart = false
                }

            }

            timer.start()

        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_replacepwd
    }

    // afterEvent only packs event, result and data into a Message and passes it to a Handler on
    // the main looper.
    var eventHandler : EventHandler = object : EventHandler(){
        override fun afterEvent(event: Int, result: Int, data: Any) {
            val message = Message()
            message.arg1 = event
            message.arg2 = result
            message.obj = data
            // Handled on the main thread; for a code request or check, a result other than
            // RESULT_COMPLETE carries a Throwable
            Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                val event = msg.arg1
                val result = msg.arg2
                val data = msg.obj

                // Only failures are acted on, and only by printing the stack trace; success causes
                // no change in the UI.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    if (result != SMSSDK.RESULT_COMPLETE) {
                        (data as Throwable).printStackTrace()
                    }
                }else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && result != SMSSDK.RESULT_COMPLETE) {
                    (data as Throwable).printStackTrace()
                }
                // Returning false marks the message as not handled by the callback, and this
                // Handler does not override handleMessage.
                false
            }).sendMessage(message)
        }
    }
}
