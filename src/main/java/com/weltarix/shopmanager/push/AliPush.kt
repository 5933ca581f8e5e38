/*
 * Wraps one shared CloudPushService from the push SDK. register initialises it and registers the
 * device with a logging callback. On Android O and later it also creates a notification channel,
 * then installs a default custom notification style and registers the Huawei and Xiaomi vendor
 * channels. Every later method that touches pushService dereferences it with !!, so register must
 * have run on the getInstance object first. The style stored under BASIC_CUSTOM_NOTIF_ID is read,
 * changed and written back through CustomNotificationBuilder, with remindType handled as a 0–3
 * value whose 2 part is toggled by setSoundType and whose 1 part is toggled by setVibrateType.
 */
package com.weltarix.shopmanager.push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder
import com.alibaba.sdk.android.push.register.GcmRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.weltarix.shopmanager.R
import com.weltarix.shopmanager.application.RecoShopManagerApplication

class AliPush {

    /**
     * Null until register runs; it is taken from the factory only after
     * PushServiceFactory.init(context), which must come first.
     */
    private var pushService: CloudPushService? = null
    /**
     * register stores the listener and unRegister clears it; the push service itself never reads
     * it here.
     */
    var pushListener: BasePushListener? = null
        private set
    /**
     * Key under which the one custom notification style is stored and looked up; every remindType
     * method uses it.
     */
    internal val BASIC_CUSTOM_NOTIF_ID = 1

    fun register(listener: BasePushListener, context: Context) {
        pushListener = listener
        PushServiceFactory.init(context)
        pushService = PushServiceFactory.getCloudPushService()
        pushService!!.setLogLevel(-1)
        // Registration finishes asynchronously and its callbacks only log, so a failure reaches
        // neither pushListener nor the caller.
        pushService!!.register(context, object : CommonCallback {
            override fun onSuccess(response: String) {
                Log.i(TAG, "init cloudchannel success, DeviceId:" + pushService!!.deviceId)
            }
            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.e(TAG, "init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage")
            }
        })

        // Notification channels exist only from Android O; on older versions this block is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channel id "1" is created with high importance.
            val channel = NotificationChannel("1", "会员推送", NotificationManager.IMPORTANCE_HIGH)
            channel.description = "会员推送"
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            // Android reads this as alternating off/on durations in milliseconds, starting with a
            // 100 ms wait before the first vibration.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            notificationManager.createNotificationChannel(channel)
        }

        // Installs the default style only when none is stored yet, so sound and vibration choices
        // made through the setters survive later calls to register.
        setBasicCusNotif()

        // Both vendor channels receive the application instance rather than the context passed to
        // register.
        registerHWPush(RecoShopManagerApplication.instance)
        registerMiPush(RecoShopManagerApplication.instance, "YOUR_MI_PUSH_APP_ID", "YOUR_MI_PUSH_APP_KEY")

    }

    /**
     * Returns remindType of the stored style, or 0 when the lookup gives null.
     */
    fun getRemindType(): Int {
        val oldNotif = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID)
        return if(oldNotif != null) {
            oldNotif.remindType
        } else {
            0
        }
    }

    private fun setBasicCusNotif() {

        val notif = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID)
        if(notif != null){
            return
        }else{
            // The 3 set below is the sum of the 2 part toggled by setSoundType and the 1 part
            // toggled by setVibrateType.
            var newNotif = BasicCustomPushNotification()
            newNotif.remindType = 3//振动和声音（同时选中）
            newNotif.setStatusBarDrawable(R.mipmap.ic_launcher)
            CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, newNotif)
        }
    }

    /**
     * Sets or clears the 2 part of remindType, leaves the 1 part alone and writes the style back.
     * For example, 1 with open=true becomes 3, and 3 with open=false becomes 1. Nothing happens
     * when no style is stored.
     */
    fun setSoundType(open: Boolean) {
        val oldNotif = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID)
        if(oldNotif != null) {
            if(open) {
                // The guards make repeated calls with the same flag harmless: 3 with open=true
                // stays 3 instead of becoming 5.
                if(oldNotif.remindType < 2) {
                    oldNotif.remindType+=2
                }
            } else {
                if(oldNotif.remindType >= 2) {
                    oldNotif.remindType-=2
                }
            }

            CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, oldNotif)
        }
    }

    /**
     * Sets or clears the 1 part. On open, 0 becomes 1 and 2 becomes 3; on close, 1 becomes 0 and 3
     * becomes 2. Values that already match are left unchanged, and the style is written back.
     */
    fun setVibrateType(open: Boolean) {
        val oldNotif = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID)
        if(oldNotif != null) {
            if(open) {
                if(oldNotif.remindType != 1 && oldNotif.remindType != 3) {
                    oldNotif.remindType+=1
                }
            } else {
                if(oldNotif.remindType != 0 && oldNotif.remindType != 2) {
                    oldNotif.remindType-=1
                }
            }

            CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, oldNotif)
        }
    }


    /**
     * 初始化小米通道
     */
    fun registerMiPush(context: Context?, appId: String, appKey: String) {
        MiPushRegister.register(context, appId, appKey)
    }

    /**
     * 初始化华为通道
     */
    fun registerHWPush(context: Application?) {
        HuaWeiRegister.register(context)
    }

    /**
     * 初始化GCM通道
     */
    fun registerGcmPush(context: Context, appId: String, appKey: String) {
        GcmRegister.register(context, appId, appKey)
    }

    /**
     * Throws if register has not yet set pushService.
     */
    fun getGuid(): String = pushService!!.deviceId

    /**
     * Drops only the listener reference; the push channel, alias, account and tag bindings stay as
     * they are.
     */
    fun unRegister() {
        pushListener = null
    }

    /**
     * The channel status is delivered through the caller's callback rather than returned.
     */
    fun checkConnection(commonCallback: CommonCallback) {
        pushService!!.checkPushChannelStatus(commonCallback)
    }

    fun startPush() {
        pushService!!.turnOnPushChannel(object: CommonCallback {
            override fun onSuccess(response: String) {
                Log.i(TAG, "turn on push channel success")
            }

            override fun onFailed(errorCode: String, errorMsg: String) {
                Log.e(TAG, "turn on push channel failed.errorCode: $errorCode, errorMsg:$errorMsg")
            }
        })
    }

    fun stopPush() {
        pushService!!.turnOffPushChannel(object: CommonCallback {
            override fun onSuccess(response: String) {
                Log.i(TAG, "turn off push channel success")
            }

            override fun onFailed(errorCode: String, errorMsg: String) {
                Log.e(TAG, "turn off push channel failed.errorCode: $errorCode, errorMsg:$errorMsg")
            }
        })
    }

    /**
     * removeAlias is issued before any add, and addAlias is skipped for null or empty input. The
     * add does not wait for the removal's result.
     */
    fun setAlias(alias: String) {
        pushService!!.removeAlias(null, null)

        if(TextUtils.isEmpty(alias) == false) {
            pushService!!.addAlias(alias, object: CommonCallback{
                override fun onSuccess(response: String) {
                    Log.i(TAG, "addAlias $alias success")
                }

                override fun onFailed(errorCode: String, errorMsg: String) {
                    Log.i(TAG, "addAlias $alias failed")
                }
            })
        }
    }

    /**
     * A null or empty account is turned into an unbind request instead of being passed to the
     * service.
     */
    fun bindAccount(userAccount: String?) {
        if(userAccount == null || userAccount.length == 0) {
            unbindAccount()
        } else {
            pushService!!.bindAccount(userAccount, object: CommonCallback{
                override fun onSuccess(response: String) {
                    Log.i(TAG, "bindAccount $userAccount success")
                }

                override fun onFailed(errorCode: String, errorMsg: String) {
                    Log.i(TAG, "bindAccount $userAccount failed")
                }
            })
        }
    }

    /**
     * Failures are ignored silently; only success is logged.
     */
    fun unbindAccount() {
        pushService!!.unbindAccount(object: CommonCallback{
            override fun onSuccess(response: String) {
                Log.i(TAG, "unbindAccount success")
            }

            override fun onFailed(errorCode: String, errorMsg: String) {

            }
        })
    }

    /**
     * Unlike bindAccount, there is no empty-input check here, and failures are not logged.
     */
    fun bindPhoneNumber(phone: String) {
        pushService!!.bindPhoneNumber(phone, object: CommonCallback{
            override fun onSuccess(response: String) {
                Log.i(TAG, "bindPhoneNumber $phone success")

            }

            override fun onFailed(errorCode: String, errorMsg: String) {

            }
        })
    }

    fun unbindPhoneNumber() {
        pushService!!.unbindPhoneNumber(object: CommonCallback{
            override fun onFailed(errorCode: String, errorMsg: String) {

            }

            override fun onSuccess(response: String) {

            }
        })
    }

    /**
     * Null or empty tags are skipped. The same string is passed both as the sole entry of the tag
     * array and as the third argument.
     */
    fun bindTag(tag: String) {
        if(TextUtils.isEmpty(tag) == false) {
            // 1: device target
            pushService!!.bindTag(1, arrayOf(tag), tag, object: CommonCallback{
                override fun onSuccess(response: String) {
                    Log.i(TAG, "bindTag $tag success")
                }

                override fun onFailed(errorCode: String, errorMsg: String) {
                    Log.i(TAG, "bindTag $tag failed")
                }
            })
        }
    }

    /**
     * Unlike bindTag, empty tags are not skipped, and both outcomes are ignored.
     */
    fun unbindTag(tag: String) {
        // 1: device target
        pushService!!.unbindTag(1, arrayOf(tag), tag, object: CommonCallback{
            override fun onFailed(errorCode: String, errorMsg: String) {
            }

            override fun onSuccess(response: String) {
            }
        })
    }

    private fun setIntentService() {
        pushService!!.setPushIntentService(AliMessageIntentService::class.java)
    }

    companion object {
        private var aliPush: AliPush? = null
        val TAG = "AliPush"

        /**
         * Creates the instance on the first call and returns that same object afterwards, so the
         * pushService set by register is shared by every caller.
         */
        fun getInstance(): AliPush {
            if(aliPush == null) {
                aliPush = AliPush()
            }
            return aliPush!!
        }
    }
}
