/*
 * Shows a screen with no presenter whose only action returns the user to login: tapping tvLogout
 * starts LoginActivity and then finishes every activity that AppActivityManager tracks. The back
 * key is overridden to do nothing.
 */
package com.weltarix.shopmanager.ui.login

import android.content.Intent
import android.widget.TextView
import com.zalnefen.basemvplib.AppActivityManager
import com.zalnefen.basemvplib.IPresenter
import com.zalnefen.basemvplib.IView
import com.zalnefen.basemvplib.impl.BaseActivity
import com.weltarix.shopmanager.R

class ReplacePwdResultActivity : BaseActivity<IPresenter>(), IView {
    override fun getLayoutResId(): Int {
        return R.layout.activity_replacepwd_result
    }

    override fun initInjector(): IPresenter? {
        return null
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvLogout).setOnClickListener {
            //返回登录界面
            startActivityByAnim(Intent(this, LoginActivity::class.java), android.R.anim.fade_in, android.R.anim.fade_out)
            // Each entry's get() can return null once its activity is gone; those entries are
            // skipped.
            AppActivityManager.getInstance().activities.forEach {
                it.get()?.finish()
            }
        }
    }


    /**
     * The empty body without a super call keeps the back key from closing this screen.
     */
    override fun onBackPressed() {

    }
}
