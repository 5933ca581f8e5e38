/*
 * Runs the screen where the user enters the SMS code sent to the phone number passed in the
 * "Phone" extra. initData registers an SMSSDK event handler, which onDestroy unregisters. It then
 * wires the submit button to request a code and start a 60-second countdown, and sends a completed
 * code to the presenter's checkSmsCode. The presenter reports back through the IRequestView
 * callbacks, and on success ForgotPwdActivity opens with the code and the phone number. The click
 * handler and the timer share timerStart so that requests cannot overlap.
 */
package com.weltarix.shopmanager.ui.login

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.WindowManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.bean.CheckSmsCodeParams
import com.weltarix.shopmanager.presenterimpl.VerifyCodePresenterImpl
import com.weltarix.shopmanager.util.showToast
import com.weltarix.shopmanager.widget.VerifyCodeView

class VerifyCodeActivity : BaseActivity<VerifyCodePresenterImpl>(), IRequestView {

    /**
     * Set by startTimer and cleared only in the countdown's onFinish. While it is true, repeated
     * taps neither request a new code nor start another timer.
     */
    var timerStart: Boolean = false
    var phone :String = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_verifycode
    }

    override fun initInjector(): VerifyCodePresenterImpl {
        return VerifyCodePresenterImpl()
    }

    override fun onDestroy() {
        super.onDestroy()
        SMSSDK.unregisterEventHandler(eventHandler)
    }

    override fun initData() {
        SMSSDK.registerEventHandler(eventHandler)
        // The same phone value feeds the prompt, the code request, the check parameters and the
        // next screen's extras.
        phone = intent.getStringExtra("Phone")
        findViewById<TextView>(R.id.tvInfo).text = "请输入" + phone + "的验证码"
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // While the countdown runs, the code already sent stands.
            if (!timerStart) {
                SMSSDK.getVerificationCode("86", phone)
            }
            // startTimer returns early if a countdown is already running, so calling it on every
            // tap is harmless.
            startTimer()
        }
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener { finish() }
        findViewById<VerifyCodeView>(R.id.verifyCodeView)?.setInputCompleteListener(object :VerifyCodeView.InputCompleteListener{
            override fun invalidContent() {
            }
            override fun inputComplete() {
                // The entered code is read from the view at the moment input completes and is
                // paired with the phone number.
                mPresenter?.checkSmsCode(CheckSmsCodeParams(phone,findViewById<VerifyCodeView>(R.id.verifyCodeView).editContent))
            }
        })
        // Focusing the field and setting SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard as
        // soon as the screen appears.
        showSoftInputFromWindow(findViewById<VerifyCodeView>(R.id.verifyCodeView).editText)
    }

    private fun showSoftInputFromWindow(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Packs event, result and data into a Message and sends it to a Handler on the main looper, so
     * the branches below run on the main thread. Only failures are acted on, by printing the
     * Throwable.
     */
    var eventHandler: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any) {
            val message = Message()
            message.arg1 = event
            message.arg2 = result
            message.obj = data
            Handler(Looper.getMainLooper(), Handler.Callback { msg ->
                val event = msg.arg1
                val result = msg.arg2
                val data = msg.obj
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        //获取验证码成功
                    } else {//如果失败
                        ((data as Throwable).printStackTrace())
                    }
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//校验验证码
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        //校验验证码成功
                    } else {//如果失败
                        ((data as Throwable).printStackTrace())
                    }
                }
                // Returning false lets the plain Handler's own handleMessage run, which does
                // nothing.
                false
            }).sendMessage(message)
        }
    }

    override fun requestNetworkStart() {
    }

    override fun requestNetworkSuccess() {
        val intent = Intent(this@VerifyCodeActivity, ForgotPwdActivity::class.java)
        // The code is read again from the view here, so it matches what was checked unless the
        // field changed since.
        intent.putExtra("VerifyCode",findViewById<VerifyCodeView>(R.id.verifyCodeView).editContent)
        intent.putExtra("Phone",phone)
        startActivityByAnim(intent, android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun requestNetworkError(msg: String) {
        // An empty error message produces no toast.
        if(msg.isNotEmpty()) showToast(this,msg)
    }

    private fun startTimer(){
        if(!timerStart) {
            timerStart = true
            // The countdown runs 60000 ms with a tick every 500 ms. For example, l = 59500 shows
            // 59s, because integer division gives 59500/1000 = 59.
            object :CountDownTimer(60000, 500) {
                override fun onTick(l: Long) {
                    // Skips view updates once the activity is finishing.
                    if(!isFinishing){
                        findViewById<TextView>(R.id.tvMessage).text = "已发送(" + l/1000 + "s)"
                    }
                }
                override fun onFinish() {
                    if(!isFinishing){
                        findViewById<TextView>(R.id.tvMessage).text = "获取验证码"
                    }
                    // Cleared even while finishing, so a later tap can request a new code.
                    timerStart = false
                }
            }.start()
        }
    }
}
