/*
 * Receives Aliyun push SDK callbacks and logs each one. Notification arrival, message arrival,
 * notification opening and click-without-action are forwarded to the listener held by the AliPush
 * singleton, if one is set. In-app notifications and removals are only logged.
 */
package com.weltarix.shopmanager.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;
import java.util.Set;

/**
 * 推送通知的回调方法
 */
public class AliMessageIntentService extends AliyunMessageIntentService {
    private static final String REC_TAG="AliMessageIntentService";

    /**
     * 推送通知到达
     */
    @Override
    protected void onNotification(Context context, String title, String summary,
                                  Map<String, String> extraMap) {

        Log.i(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
        // The listener is looked up on each callback, so one set later still gets events; with
        // none set, the event is only logged.
        BasePushListener pushListener = AliPush.Companion.getInstance().getPushListener();
        if(pushListener != null)
            pushListener.ReceiveNotification(title, summary, extraMap);
    }

    /**
     * 应用处于前台时通知到达
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  "
                + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    /**
     * 推送消息到达
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {

        // The title and content are read before any listener check, so cPushMessage must be
        // non-null.
        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:"
                + cPushMessage.getContent());
        BasePushListener pushListener = AliPush.Companion.getInstance().getPushListener();
        if(pushListener != null)
            pushListener.ReceiveMessage(cPushMessage);
    }

    /**
     * 通知被打开触发
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {

        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : "
                + extraMap);
        BasePushListener pushListener = AliPush.Companion.getInstance().getPushListener();
        if(pushListener != null)
            pushListener.OpenNotification( title,  summary,  extraMap);
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {

        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    /**
     * 通知点击回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary
                + " : " + extraMap);
        // Routed to OpenNotification the same as an opened notification, so listeners receive both
        // cases through one call.
        BasePushListener pushListener = AliPush.Companion.getInstance().getPushListener();
        if(pushListener != null)
            pushListener.OpenNotification( title,  summary,  extraMap);
    }

    /**
     * Builds a flat JSON-style object from the entries with non-empty values. For example, {a=1,
     * b=""} gives {"a":"1"}; an empty map, or one whose values are all empty, gives {}.
     */
    private String mapToJson(Map<String, String> map) {

        StringBuffer json = new StringBuffer();
        json.append("{");
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry<String, String> entry : set) {
            // TextUtils.isEmpty skips both null and empty values.
            if (!TextUtils.isEmpty(entry.getValue())) {
                json.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\",");
            }
        }
        // drop the trailing comma only if an entry was written
        if (set.size() > 0 && json.charAt(json.length() - 1) == ',') {
            json.deleteCharAt(json.length() - 1);
        }
        json.append("}");
        return json.toString();
    }
}
