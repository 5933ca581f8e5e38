// Part of the Aliyun push stand-in (not on Maven Central): reads a push handed over as an Intent,
// for MessageReceiver, AliyunMessageIntentService and AndroidPopupActivity. The convention is
// described in MessageReceiver.
package com.alibaba.sdk.android.push;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PushIntents {

    static String type(Intent intent) {
        String type = intent.getStringExtra(MessageReceiver.EXTRA_TYPE);
        if (type != null) {
            return type;
        }
        if (MessageReceiver.ACTION_OPENED.equals(intent.getAction())) {
            return MessageReceiver.TYPE_OPENED;
        }
        if (MessageReceiver.ACTION_REMOVED.equals(intent.getAction())) {
            return MessageReceiver.TYPE_REMOVED;
        }
        return MessageReceiver.TYPE_NOTIFICATION;
    }

    /**
     * The extra, or "" when it is absent.
     */
    static String text(Intent intent, String name) {
        String value = intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    /**
     * The "extras" JSON object as text, "{}" when absent.
     */
    static String extrasJson(Intent intent) {
        String json = intent.getStringExtra(MessageReceiver.EXTRA_EXTRAS);
        return json == null ? "{}" : json;
    }

    /**
     * The "extras" JSON object as a map of its values' text; empty when absent.
     */
    static Map<String, String> extrasMap(Intent intent) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(extrasJson(intent));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key).toString());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("push extras are not a JSON object: " + extrasJson(intent), e);
        }
        return map;
    }
}
