/*
 * Runs the login screen: it fills the user name and password fields from the AccountManager
 * singleton, checks that both are non-empty when tvLogin is tapped, and then gives them to the
 * presenter through setAccount followed by request. The presenter reports back through the
 * IRequestView callbacks: success opens MainActivity and closes this screen, and an error shows
 * its message as a toast. The forgot-password link starts CheckPhoneActivity for a result, and its
 * returned VerifyCode and Phone are passed on to ForgotPwdActivity. In debug builds only, a hidden
 * path edits AccountManager's ip instead of logging in.
 */
package com.weltarix.shopmanager.ui.login

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.widget.EditText
import android.widget.TextView
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.BuildConfig
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.base.view.IRequestView
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.presenterimpl.LoginPresenterImpl
import com.weltarix.shopmanager.ui.MainActivity
import com.weltarix.shopmanager.ui.mine.WebActivity
import com.weltarix.shopmanager.util.showToast

class LoginActivity : BaseActivity<LoginPresenterImpl>(), IRequestView {

    /**
     * Both addresses go unchanged to WebActivity.runActivity, each paired with a title taken from
     * string resources.
     */
    private val agreementUrl = "http://www.storeapp.example/user.html"
    private val privacyUrl = "http://www.storeapp.example/privacy.html"

    companion object {
        /**
         * onActivityResult matches this code to tell when CheckPhoneActivity has returned.
         */
        private var CHECK_PHONE_REQUEST = 1
    }

    var dialog: ProgressDialog? = null

    override fun initData() {
        var etName = findViewById<EditText>(R.id.etUserName)
        // etName and etPwd are captured by the click listener, so it reads the field text at tap
        // time, including any edits made after this prefill.
        etName.setText(AccountManager.getInstance().account)
        var etPwd = findViewById<EditText>(R.id.etPassword)
        etPwd.setText(AccountManager.getInstance().password)
        findViewById<TextView>(R.id.tvLogin)?.setOnClickListener {
            if (fastClick()) {
                return@setOnClickListener
            }
            //隐藏配置网址入口，只在调试版
            if (BuildConfig.DEBUG && findViewById<EditText>(R.id.etUserName).text?.isEmpty() != false &&
                findViewById<EditText>(R.id.etPassword).text.toString() == "YOUR_DEBUG_PASSWORD") {

                // This branch runs only in a debug build, with an empty or null user name plus the
                // fixed password.
                // It edits AccountManager's ip instead of logging in.
                val et = EditText(context)
                // The edit box starts with the current ip so it can be edited instead of typed
                // again.
                et.setText(AccountManager.getInstance().ip)
                et.setBackgroundColor(Color.WHITE)
                et.setTextColor(Color.BLACK)
                et.setPadding(100, 50, 100, 0)

                //添加EditText的dialog
                val dialog = AlertDialog.Builder(context)
                dialog.setTitle("配置网址")
                dialog.setIcon(android.R.drawable.ic_dialog_info)
                dialog.setView(et)
                dialog.setPositiveButton("确定", DialogInterface.OnClickListener { _, _ ->
                    AccountManager.getInstance().ip = et.text.toString()
                    // Clearing the password means the next tap no longer matches the fixed
                    // password, so that tap goes through normal validation instead of reopening
                    // this dialog.
                    findViewById<EditText>(R.id.etPassword).setText("")
                })
                // The null listener only closes the dialog and leaves ip unchanged.
                dialog.setNegativeButton("取消", null)
                dialog.show()
                return@setOnClickListener
            }
            // The name is checked before the password, so when both are empty only the
            // phone-number prompt appears.
            if (etName.text.toString().isEmpty()) {
                showToast(context, "请输入手机号码")
                return@setOnClickListener
            }
            if (etPwd.text.toString().isEmpty()) {
                showToast(context, "请输入密码")
                return@setOnClickListener
            }
            // setAccount must run before request so the presenter sends the current field values;
            // if mPresenter is null, the tap does nothing.
            mPresenter?.apply {
                setAccount(etName.text.toString(), etPwd.text.toString())
                request()
            }
        }
        findViewById<TextView>(R.id.tvForgot).setOnClickListener {
            //进入修改密码验证手机号界面
            startActivityForResultByAnim(Intent(this, CheckPhoneActivity::class.java), CHECK_PHONE_REQUEST, android.R.anim.fade_in, android.R.anim.fade_out)
        }
        findViewById<TextView>(R.id.tvAgreement).setOnClickListener {
            WebActivity.runActivity(context, getString(R.string.user_agreeement), agreementUrl)
        }
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            WebActivity.runActivity(context, getString(R.string.privacy), privacyUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code continues only for RESULT_OK on CHECK_PHONE_REQUEST with non-null data; every
        // other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHECK_PHONE_REQUEST) {   //修改密码验证手机号界面返回
                if (data != null) {
                    var intent = Intent(this, ForgotPwdActivity::class.java)
                    // If CheckPhoneActivity did not set an extra, getStringExtra returns null and
                    // that null is passed on.
                    intent.putExtra("VerifyCode", data.getStringExtra("VerifyCode"))
                    intent.putExtra("Phone", data.getStringExtra("Phone"))
                    startActivityByAnim(intent, android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login
    }

    override fun initInjector(): LoginPresenterImpl {
        return LoginPresenterImpl()
    }

    override fun requestNetworkStart() {

    }

    override fun requestNetworkSuccess() {
        startActivityByAnim(Intent(this, MainActivity::class.java), android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing after the start removes the login screen from the back stack, so pressing back
        // in MainActivity does not return here.
        finish()
    }

    override fun requestNetworkError(msg: String) {
        // An empty message is dropped so that no blank toast is shown.
        if (msg.isNotEmpty()) {
            showToast(context, msg)
        }
    }

}
