// Stand-in for Aliyun push's notification.CustomNotificationBuilder (not on Maven Central): keeps
// the custom notification styles by id. `a(int)` is the real SDK's obfuscated getter, which the app
// calls by that name: the style stored under the id, or null.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {

    private static final CustomNotificationBuilder instance = new CustomNotificationBuilder();

    private final Map<Integer, BasicCustomPushNotification> notifications = new HashMap<>();

    public static CustomNotificationBuilder getInstance() {
        return instance;
    }

    public synchronized BasicCustomPushNotification a(int id) {
        return notifications.get(id);
    }

    public synchronized void setCustomNotification(int id, BasicCustomPushNotification notification) {
        notifications.put(id, notification);
    }
}
