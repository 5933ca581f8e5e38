/*
 * Handles intents sent when a push notification is clicked. For the click action with a logged-in
 * user, it sends the intent's msgid to snapIsFollow and opens an activity chosen from the reply:
 * VisitorDetailActivity or TraceActivity with the msgid, or SplashActivity on an unsuccessful
 * reply. The delete action and any other action do nothing.
 */
package com.weltarix.shopmanager.push

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.network.RetrofitHelper
import com.weltarix.shopmanager.ui.TraceActivity
import com.weltarix.shopmanager.ui.VisitorDetailActivity
import com.weltarix.shopmanager.ui.login.SplashActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationService : Service() {

    @SuppressLint("CheckResult")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The service stops itself once the click's request ends, and is not restarted after
        // being killed.
        val action = intent?.action
        // A null intent yields a null action, so it skips both branches and returns
        // START_NOT_STICKY.
        if(action == "your notification click action") {
            val msgid = intent?.getStringExtra("msgid")
            Log.e("AliPush", "msgid:$msgid")

            // Logged-out users get no request, and no activity is opened.
            if(AccountManager.getInstance().isLogin()) {
                // The request runs on the IO scheduler and the reply is handled on the main
                // thread. doFinally calls stopSelf(startId) after either success or error, which
                // leaves the service running if a newer start request has arrived.
                RetrofitHelper.api.snapIsFollow(SnapDetailParams(msgid)).subscribeOn(Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).doFinally { stopSelf(startId) }.subscribe({

                    // A success value other than 1 sends the user to SplashActivity without the
                    // msgid.
                    if(it.success == 1) {
                        // parseBoolean gives true only for the text "true" in any letter case;
                        // null or any other text leads to TraceActivity.
                        if(java.lang.Boolean.parseBoolean(it.data)==true) {
                            val intent = Intent(applicationContext, VisitorDetailActivity::class.java).apply {
                                putExtra("msgid", msgid)
                                // NEW_TASK is required because the activity is started from a
                                // Service context. CLEAR_TOP clears any activities above an
                                // existing instance in the task.
                                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            }
                            startActivity(intent)
                        } else {
                            val intent = Intent(applicationContext, TraceActivity::class.java).apply {
                                putExtra("msgid", msgid)
                                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            }
                            startActivity(intent)
                        }
                    } else {
                        val intent = Intent(applicationContext, SplashActivity::class.java).apply {
                            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        startActivity(intent)
                    }

                }, {
                    // Errors are only printed: no activity opens, and doFinally still stops the
                    // service.
                    it.printStackTrace()
                })
            }
        } else if(action == "your notification delete action") {

        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
