/*
 * Receiver for push events forwarded by the message service: raw messages, arriving notifications
 * with an extras map, and opened notifications with extras as a string.
 */
package com.weltarix.shopmanager.push;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public interface BasePushListener {
    void ReceiveMessage(CPushMessage message);
    void ReceiveNotification(String title, String summary, Map<String, String> extraMap);
    void OpenNotification(String title, String summary, String extraMap);
};
