// Stand-in for Aliyun push's CloudPushService (not on Maven Central), obtained from
// noonesdk.PushServiceFactory. There is no push server here: each request is done on this device,
// kept in this object (tests read it through the getters) and answered at once, on the caller's
// thread, through its CommonCallback (a null callback is allowed). register gives this device a
// random 32-hex-digit device id. The channel is on until turnOffPushChannel;
// checkPushChannelStatus answers "on" or "off". bindTag/unbindTag keep tags per target (1 device,
// 2 account, 3 alias). Pushes are not routed from here: a test or the start hands them to the
// app's MessageReceiver or AliyunMessageIntentService (see MessageReceiver).
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {

    private boolean registered;
    private String deviceId;
    private boolean pushChannelOn = true;
    private String account;
    private String phoneNumber;
    private final Set<String> aliases = new LinkedHashSet<>();
    private final Map<Integer, Set<String>> tags = new HashMap<>();
    private Class<? extends AliyunMessageIntentService> pushIntentService;

    public void setLogLevel(int level) {
    }

    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        registered = true;
        success(callback, deviceId);
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void checkPushChannelStatus(CommonCallback callback) {
        success(callback, pushChannelOn ? "on" : "off");
    }

    public synchronized void turnOnPushChannel(CommonCallback callback) {
        pushChannelOn = true;
        success(callback, "on");
    }

    public synchronized void turnOffPushChannel(CommonCallback callback) {
        pushChannelOn = false;
        success(callback, "off");
    }

    /**
     * A null alias removes every alias.
     */
    public synchronized void removeAlias(String alias, CommonCallback callback) {
        if (alias == null) {
            aliases.clear();
        } else {
            aliases.remove(alias);
        }
        success(callback, String.valueOf(alias));
    }

    public synchronized void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        success(callback, alias);
    }

    public synchronized void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        success(callback, account);
    }

    public synchronized void unbindAccount(CommonCallback callback) {
        String old = account;
        account = null;
        success(callback, String.valueOf(old));
    }

    public synchronized void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
        this.phoneNumber = phoneNumber;
        success(callback, phoneNumber);
    }

    public synchronized void unbindPhoneNumber(CommonCallback callback) {
        String old = phoneNumber;
        phoneNumber = null;
        success(callback, String.valueOf(old));
    }

    public synchronized void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
        Set<String> set = this.tags.get(target);
        if (set == null) {
            set = new LinkedHashSet<>();
            this.tags.put(target, set);
        }
        set.addAll(Arrays.asList(tags));
        success(callback, Arrays.toString(tags));
    }

    public synchronized void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
        Set<String> set = this.tags.get(target);
        if (set != null) {
            set.removeAll(Arrays.asList(tags));
        }
        success(callback, Arrays.toString(tags));
    }

    public synchronized void setPushIntentService(Class<? extends AliyunMessageIntentService> service) {
        pushIntentService = service;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized boolean isPushChannelOn() {
        return pushChannelOn;
    }

    public synchronized String getAccount() {
        return account;
    }

    public synchronized String getPhoneNumber() {
        return phoneNumber;
    }

    public synchronized Set<String> getAliases() {
        return new LinkedHashSet<>(aliases);
    }

    public synchronized Set<String> getTags(int target) {
        Set<String> set = tags.get(target);
        return set == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(set);
    }

    public synchronized Class<? extends AliyunMessageIntentService> getPushIntentService() {
        return pushIntentService;
    }

    private static void success(CommonCallback callback, String response) {
        if (callback != null) {
            callback.onSuccess(response == null ? "" : response);
        }
    }
}
