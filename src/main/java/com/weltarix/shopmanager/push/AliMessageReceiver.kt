/*
 * Receives Alibaba push SDK callbacks and logs each one. Notifications, messages and notification
 * clicks are passed to the listener held by the AliPush singleton. The listener is read again on
 * every callback, so events that arrive while it is null are logged and then dropped. Removal and
 * in-app notifications are only logged.
 */
package com.weltarix.shopmanager.push

import android.content.Context
import android.util.Log

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage

class AliMessageReceiver : MessageReceiver() {


    /**
     * The log tag is shared by every callback, so all push traffic can be filtered under one name.
     */
    private val REC_TAG = "AliMessageReceiver"

    /**
     * 推送通知的回调方法
     */
    override fun onNotification(context: Context, title: String, summary: String, extraMap: Map<String, String>) {
        Log.i(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary)
        // No listener may be registered yet, for example before AliPush is set up, so a null check
        // guards the call.
        var pushListener = AliPush.getInstance().pushListener
        if (pushListener!=null){
            pushListener.ReceiveNotification(title,summary,extraMap)
        }
    }

    /**
     * 推送消息的回调方法
     */
    override fun onMessage(context: Context, cPushMessage: CPushMessage) {

        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.title + ", content:" + cPushMessage.content)
        var pushListener = AliPush.getInstance().pushListener
        if (pushListener!=null){
            pushListener?.ReceiveMessage(cPushMessage)
        }
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    override fun onNotificationOpened(context: Context, title: String, summary: String, extraMap: String) {
        // Here extraMap arrives as a String, not the Map given to onNotification, and it is passed
        // on unparsed.
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap)
        val pushListener = AliPush.getInstance().pushListener
        if (pushListener!=null){
            pushListener.OpenNotification(title,summary, extraMap)
        }
    }

    /**
     * 通知删除回调
     *
     * @param messageId  删除的通知的messageId
     */
    override fun onNotificationRemoved(context: Context, messageId: String) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId)
    }

    /**
     * 无动作通知点击回调
     */
    override fun onNotificationClickedWithNoAction(context: Context, title: String, summary: String, extraMap: String) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap)
        // Clicks with no action go to the same OpenNotification handler as opened notifications,
        // so the listener cannot tell the two apart.
        val pushListener = AliPush.getInstance().pushListener
        if (pushListener!=null){
            pushListener.OpenNotification(title,summary, extraMap)
        }
    }

    /**
     * 应用在前台收到通知时的回调。
     *
     * @param openType  通知打开动作类型
     */
    override fun onNotificationReceivedInApp(context: Context, title: String, summary: String, extraMap: Map<String, String>, openType: Int, openActivity: String, openUrl: String) {
        // openType, openActivity and openUrl are only logged; nothing is forwarded to the listener
        // while the app is in the foreground.
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + " " + " " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl)
    }
}
