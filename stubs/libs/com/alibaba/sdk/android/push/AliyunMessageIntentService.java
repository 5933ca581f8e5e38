// Stand-in for Aliyun push's AliyunMessageIntentService (not on Maven Central), the Service the app
// extends (AliMessageIntentService) when pushes go to a service instead of the receiver. A test or
// the start hands a push over with context.startService(intent) (or Robolectric's
// ServiceController.startCommand); the Intent follows the convention in MessageReceiver. Each push
// is dispatched on the main thread in onStartCommand, then the service stops itself.
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Each started Intent goes to the callback chosen by its type extra, with its text extras read
 * through PushIntents, and the service then stops itself for that start id. A null Intent is
 * skipped and unknown types reach no callback. The callbacks here are empty, so a push does
 * nothing unless a subclass overrides one.
 */
public abstract class AliyunMessageIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handle(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handle(Context context, Intent intent) {
        String type = PushIntents.type(intent);
        String title = PushIntents.text(intent, MessageReceiver.EXTRA_TITLE);
        String summary = PushIntents.text(intent, MessageReceiver.EXTRA_SUMMARY);
        if (MessageReceiver.TYPE_NOTIFICATION.equals(type)) {
            onNotification(context, title, summary, PushIntents.extrasMap(intent));
        } else if (MessageReceiver.TYPE_MESSAGE.equals(type)) {
            CPushMessage message = new CPushMessage();
            message.setTitle(title);
            message.setContent(PushIntents.text(intent, MessageReceiver.EXTRA_CONTENT));
            onMessage(context, message);
        } else if (MessageReceiver.TYPE_OPENED.equals(type)) {
            onNotificationOpened(context, title, summary, PushIntents.extrasJson(intent));
        } else if (MessageReceiver.TYPE_CLICKED.equals(type)) {
            onNotificationClickedWithNoAction(context, title, summary, PushIntents.extrasJson(intent));
        } else if (MessageReceiver.TYPE_REMOVED.equals(type)) {
            onNotificationRemoved(context, PushIntents.text(intent, MessageReceiver.EXTRA_MESSAGE_ID));
        } else if (MessageReceiver.TYPE_IN_APP.equals(type)) {
            onNotificationReceivedInApp(context, title, summary, PushIntents.extrasMap(intent),
                    intent.getIntExtra(MessageReceiver.EXTRA_OPEN_TYPE, 0),
                    PushIntents.text(intent, MessageReceiver.EXTRA_OPEN_ACTIVITY),
                    PushIntents.text(intent, MessageReceiver.EXTRA_OPEN_URL));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
