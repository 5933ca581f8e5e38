// Stand-in for Aliyun push's MessageReceiver (not on Maven Central), the BroadcastReceiver the app
// extends (AliMessageReceiver). There is no push server: a test or the start hands a push to the app
// as an Intent, either context.sendBroadcast(intent) (the manifest's receiver filters the SDK's
// actions ACTION_RECEIVE, ACTION_OPENED, ACTION_REMOVED) or receiver.onReceive(context, intent).
//
// Delivery convention (the same for AliyunMessageIntentService.onStartCommand):
//   extra "type" picks the callback; without it ACTION_OPENED means "opened", ACTION_REMOVED
//   "removed" and anything else "notification".
//     "notification" -> onNotification(title, summary, extras as Map)
//     "message"      -> onMessage(CPushMessage with title and content)
//     "opened"       -> onNotificationOpened(title, summary, extras as JSON text)
//     "clicked"      -> onNotificationClickedWithNoAction(title, summary, extras as JSON text)
//     "removed"      -> onNotificationRemoved(messageId)
//     "inapp"        -> onNotificationReceivedInApp(title, summary, extras as Map, openType,
//                       openActivity, openUrl)
//   string extras "title", "summary", "content", "messageId", "openActivity", "openUrl" ("" when
//   absent), int extra "openType" (0 when absent), and "extras": a JSON object as text (e.g.
//   {"msgid":"42","imageTime":"...","serverImagePath":"http://..."}); its values reach the Map
//   callbacks as text, "{}" / an empty map when absent. Unknown types are ignored.
// The SDK posts no notification of its own here, so the map carries no "_ALIYUN_NOTIFICATION_ID_".
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "extras";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_OPENED = "opened";
    public static final String TYPE_CLICKED = "clicked";
    public static final String TYPE_REMOVED = "removed";
    public static final String TYPE_IN_APP = "inapp";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = PushIntents.type(intent);
        String title = PushIntents.text(intent, EXTRA_TITLE);
        String summary = PushIntents.text(intent, EXTRA_SUMMARY);
        if (TYPE_NOTIFICATION.equals(type)) {
            onNotification(context, title, summary, PushIntents.extrasMap(intent));
        } else if (TYPE_MESSAGE.equals(type)) {
            CPushMessage message = new CPushMessage();
            message.setTitle(title);
            message.setContent(PushIntents.text(intent, EXTRA_CONTENT));
            onMessage(context, message);
        } else if (TYPE_OPENED.equals(type)) {
            onNotificationOpened(context, title, summary, PushIntents.extrasJson(intent));
        } else if (TYPE_CLICKED.equals(type)) {
            onNotificationClickedWithNoAction(context, title, summary, PushIntents.extrasJson(intent));
        } else if (TYPE_REMOVED.equals(type)) {
            onNotificationRemoved(context, PushIntents.text(intent, EXTRA_MESSAGE_ID));
        } else if (TYPE_IN_APP.equals(type)) {
            onNotificationReceivedInApp(context, title, summary, PushIntents.extrasMap(intent),
                    intent.getIntExtra(EXTRA_OPEN_TYPE, 0), PushIntents.text(intent, EXTRA_OPEN_ACTIVITY),
                    PushIntents.text(intent, EXTRA_OPEN_URL));
        }
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }
}
