/*
 * Checks the phone number typed for password recovery and, if it passes, asks the presenter to run
 * its request. On success it opens ForgotPwdActivity with the number in the "Phone" extra and
 * waits for a result. When that screen returns RESULT_OK, this activity adds the phone to the
 * returned intent, passes it back to its own caller and closes.
 */
package com.weltarix.shopmanager.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View

import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.presenter.IRequestPresenter
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.presenterimpl.CheckPhonePresenterImpl
import com.weltarix.shopmanager.util.InputCheckUtil
import com.weltarix.shopmanager.util.showToast

import kotlinx.android.synthetic.main.activity_checkphone.*

class CheckPhoneActivity : BaseActivity<IRequestPresenter>(), IRequestView {

    // Request code used when ForgotPwdActivity is opened, and matched again in onActivityResult.
    private val SMS_CODE_REQUEST = 1

    override fun initInjector(): IRequestPresenter {
        return CheckPhonePresenterImpl()
    }

    override fun initData() {

        tvTitle.text = getString(R.string.forgot_password)

        tvNext?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // Ignores repeated taps, so one click cannot start two requests.
                if (fastClick()) return

                val phone = etInput.text.toString()

                // Checks run in order, empty first and then format, and the first failure shows a
                // toast and stops.
                if (phone.isEmpty()){
                    context.showToast("请输入手机号码")
                    return
                }

                if (!InputCheckUtil.isMobileNo(phone)){
                    context.showToast("手机号码格式不正确")
                    return
                }

                // The request carries no phone number, so requestNetworkSuccess reads it again
                // from etInput; if the field is edited while the request runs, the new text is
                // what gets forwarded.
                mPresenter.request()

            }
        })

        rlBack.setOnClickListener { finish() }

    }

    override fun requestNetworkSuccess() {
        val intent = Intent(this,ForgotPwdActivity::class.java)
        val phone = etInput.text.toString()
        intent.putExtra("Phone",phone)
        startActivityForResultByAnim(intent,SMS_CODE_REQUEST,android.R.anim.fade_in,android.R.anim.fade_out)
    }

    override fun requestNetworkError(msg: String) {
    }

    override fun requestNetworkStart() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_checkphone
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == SMS_CODE_REQUEST){

            // When data is null the extra is skipped, and the caller gets RESULT_OK with a null
            // intent and no phone.
            data?.putExtra("Phone",etInput.text.toString())
            setResult(resultCode,data)
            finish()

        }
    }

}
