/*
 * Handles a tap on a notification from the push SDK. It reads msgid from the extra map and reopens
 * the app at SplashActivity with push=true and that id.
 */
package com.weltarix.shopmanager.push

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.ui.login.SplashActivity

/**
 * 推送通知点击后的透明中转页，带上消息 id 跳转到启动页
 */
class PopupPushActivity : AndroidPopupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_transparent)

    }

    @SuppressLint("CheckResult")
    override fun onSysNoticeOpened(title: String?, summary: String?, extMap: Map<String, String>?) {
        // extMap may be null or may have no msgid, in which case msgid is null and is still put
        // into the intent.
        val msgid = extMap?.get("msgid")

        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.putExtra("push", true)
        intent.putExtra("msgid", msgid)
        // NEW_TASK with CLEAR_TOP starts the splash page and clears activities above any existing
        // instance of it. finish() then removes this transparent page.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()

    }


}
