/*
 * Runs process-wide setup when the app starts: crash reporting, the Mob SDK, text-to-speech and
 * push registration. Push callbacks feed showNotification. It speaks the message, fills a custom
 * RemoteViews layout and loads the image from the extras on an IO thread. It then posts the
 * notification on the main thread, using the launcher icon if the image load fails. A tap sends a
 * PendingIntent carrying msgid to NotificationService, built by buildClickContent. The companion's
 * instance is null until onCreate runs.
 */
package com.weltarix.shopmanager.application

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.multidex.MultiDexApplication
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews

import com.alibaba.sdk.android.push.notification.CPushMessage
import com.bumptech.glide.Glide
import com.mob.MobSDK
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.manager.AccountManager
import com.weltarix.shopmanager.push.AliPush
import com.weltarix.shopmanager.push.BasePushListener
import com.weltarix.shopmanager.push.NotificationService
import com.weltarix.shopmanager.ui.VisitorDetailActivity
import com.weltarix.shopmanager.ui.login.SplashActivity
import com.weltarix.shopmanager.util.TextToSpeech
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RecoShopManagerApplication : MultiDexApplication(){

    companion object {
        /**
         * Only onCreate assigns this, and the setter is private, so any read before the
         * Application is created returns null.
         */
        var instance : RecoShopManagerApplication? = null
            private set
        private val TAG = RecoShopManagerApplication::class.java.getSimpleName()
        val mobAppKey = "MOB_APP_KEY_PLACEHOLDER"
        val MIPUSH_APP_ID = "MIPUSH_APP_ID_PLACEHOLDER"
        val MIPUSH_APP_KEY = "MIPUSH_APP_KEY_PLACEHOLDER"
    }

    /**
     * Returns true only for a process whose name equals the package name exactly and whose
     * importance is IMPORTANCE_FOREGROUND. If the system returns no process list, the result is
     * false.
     */
    fun isAppOnForeground(): Boolean {
        val activityManager = applicationContext.getSystemService(
                Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName
        val appProcesses = activityManager
                .runningAppProcesses ?: return false
        for (appProcess in appProcesses) {
            if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    /**
     * Looks at up to 100 running tasks and returns true as soon as one task's base activity
     * belongs to this package.
     */
    fun isAppRunning(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val tasks = activityManager.getRunningTasks(100)

        for (info in tasks) {
            val runningActivity = info.baseActivity
            if (runningActivity.packageName == this.packageName) {
                return true
            }
        }

        return false
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        CrashReport.initCrashReport(this,"BUGLY_APP_ID_PLACEHOLDER",false)
        MobSDK.init(this)

        // Text-to-speech is initialised before push registration, so a push delivered after
        // registering can already be spoken by showNotification.
        TextToSpeech.getInstance().init()
        AliPush.getInstance().register(object : BasePushListener {
            override fun ReceiveNotification(title: String, message: String, extras: Map<String, String>) {
                // Cancels the notification posted under the id given in the extras, then posts
                // this class's custom notification in its place. toInt throws if that value is not
                // numeric.
                val pushId = extras.get("_ALIYUN_NOTIFICATION_ID_")
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if(pushId != null) {
                    manager.cancel(pushId.toInt())
                }
                showNotification(title, message, extras)
            }

            // Has no body, so nothing happens in this listener when a notification is opened.
            override fun OpenNotification(title: String, message: String, extras: String) {
            }

            // Plain messages pass no extras, so the date, image path and msgid are all null. The
            // click intent then falls back to request code 0.
            override fun ReceiveMessage(cPushMessage: CPushMessage) {
                val message = cPushMessage.content
                val title = cPushMessage.title
                showNotification(title, message, null)
            }

        },this)
    }




    @SuppressLint("CheckResult")
    private fun showNotification(title: String, message: String, extras: Map<String, String>?) {
        // Hyphens become spaces before speaking, so "A-12" is spoken as "A 12".
        TextToSpeech.getInstance().speech(message.replace("-", " "))
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val views = RemoteViews(packageName, R.layout.layout_notification)
        views.setTextViewText(R.id.notification_title, title)
        views.setTextViewText(R.id.notification_content, message)
        views.setTextViewText(R.id.notification_date, extras?.get("imageTime"))
        // Glide's submit().get() blocks, so the load subscribes on the IO scheduler and the bitmap
        // is delivered on the main thread. Any exception from the load, such as a missing path,
        // goes to the error consumer instead.
        Observable.create(ObservableOnSubscribe<Bitmap> { emitter -> emitter.onNext(Glide.with(applicationContext).asBitmap().load(extras?.get("serverImagePath")).submit().get()) }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { bitmap ->
            views.setImageViewBitmap(R.id.notification_large_icon, bitmap)
            val builder = NotificationCompat.Builder(applicationContext)
                    .setContent(views)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.notification_logo)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_DEFAULT)   // 设置为默认的优先级，可以根据自己的需要灵活设置
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Channel "1" is created on every call. The platform accepts a repeated id and
                // keeps the existing channel's user settings.
                val channel = NotificationChannel("1", "会员推送", NotificationManager.IMPORTANCE_DEFAULT)
                manager.createNotificationChannel(channel)
                builder.setChannelId("1")
            }
            builder.setContentIntent(buildClickContent(extras?.get("msgid")))
            // The builder's hash normally differs for each call, so successive notifications get
            // separate ids rather than replacing one another.
            val notificationId = builder.hashCode()
            val notification = builder.build()
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            manager.notify(notificationId, notification)
        }, Consumer { throwable ->
            throwable.printStackTrace()
            // This is the failure path: the notification is built the same way, but shows the
            // launcher icon where the loaded image would go.
            views.setImageViewResource(R.id.notification_large_icon, R.mipmap.ic_launcher)
            val builder = NotificationCompat.Builder(applicationContext)
                    .setContent(views)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.notification_logo)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_DEFAULT)   // 设置为默认的优先级，可以根据自己的需要灵活设置
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel = NotificationChannel("1", "会员推送", NotificationManager.IMPORTANCE_DEFAULT)
                manager.createNotificationChannel(channel)
                builder.setChannelId("1")
            }
            builder.setContentIntent(buildClickContent(extras?.get("msgid")))
            val notificationId = builder.hashCode()
            val notification = builder.build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            manager.notify(notificationId, notification)
        })
    }

    /**
     * Chooses the destination by login state. Logged-in users go to VisitorDetailActivity with
     * msgid. Everyone else goes to SplashActivity, which gets no extra. Both branches use request
     * code 0.
     */
    private fun getPendingIntent(msgid: String?): PendingIntent {
        return if (AccountManager.getInstance().isLogin){
            val intent = Intent(this.applicationContext, VisitorDetailActivity::class.java)
            intent.putExtra("msgid", msgid)
            PendingIntent.getActivity(this.applicationContext, 0, intent, 0)
        } else {
            val intent = Intent(this.applicationContext, SplashActivity::class.java)
            PendingIntent.getActivity(this.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * The request code is derived from msgid's hash, so different msgids, e.g. "a" (97) and "b"
     * (98), get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when the same
     * msgid recurs. A null msgid uses code 0.
     */
    fun buildClickContent(msgid: String?): PendingIntent {
        val intent = Intent(applicationContext, NotificationService::class.java)
        intent.setAction("your notification click action")
        intent.putExtra("msgid", msgid)
        return PendingIntent.getService(applicationContext,
                if(msgid!=null) msgid.hashCode() else 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
