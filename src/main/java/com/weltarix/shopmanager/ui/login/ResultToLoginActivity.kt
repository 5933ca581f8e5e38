/*
 * Shows a success page after a password change. LaunchActivity packs SuccessType and Name into the
 * intent and starts the page from the caller with fade animations. initData sets a fixed success
 * title and a message built around the Name masked by InputCheckUtil.hidePhone. tvSubmit returns
 * to LoginActivity and finishes all tracked activities, and the back key is overridden to do
 * nothing.
 */
package com.weltarix.shopmanager.ui.login

import android.content.Intent
import android.widget.TextView
import com.zalnefen.basemvplib.AppActivityManager
import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.IView
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.util.InputCheckUtil

class ResultToLoginActivity : BaseActivity<IPresenter>(), IView {
    override fun getLayoutResId(): Int {
        return R.layout.activity_result_to_login
    }
    companion object {
        /**
         * The caller must be a BaseActivity because startActivityByAnim is called on it, not on a
         * plain Context.
         */
        fun LaunchActivity(activity: BaseActivity<*>, type: Int, name: String) {
            val intent = Intent(activity, ResultToLoginActivity::class.java)
            intent.putExtra("SuccessType", type)
            intent.putExtra("Name", name)
            activity.startActivityByAnim(intent, android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun initInjector(): IPresenter? {
        return null
    }

    override fun initData() {
        intent?.apply {
            findViewById<TextView>(R.id.tvSuccess).text = getString(R.string.repalce_pwd_success)

            // Inside apply, this is the Intent, so getStringExtra reads the Name extra while
            // getString above still resolves to the activity's resource lookup.
            val info = "手机号" + InputCheckUtil.hidePhone(this.getStringExtra("Name")) + "已修改新密码"
            findViewById<TextView>(R.id.tvInfo).text = info
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // A true result from fastClick() drops the tap, so a quick double tap does not start
            // LoginActivity twice.
            if (fastClick()) {
                return@setOnClickListener
            }
            //返回登录界面
            startActivityByAnim(Intent(this, LoginActivity::class.java), android.R.anim.fade_in, android.R.anim.fade_out)
            // Entries whose get() returns null are skipped; the rest are finished after
            // LoginActivity has been started.
            AppActivityManager.getInstance().activities.forEach {
                it.get()?.finish()
            }
        }
    }

    /**
     * The empty override without a super call makes the back key do nothing, so tvSubmit is the
     * on-screen way out.
     */
    override fun onBackPressed() {

    }
}
