// Stand-in for Aliyun push's notification.BasicCustomPushNotification (not on Maven Central): the
// style of the notifications the SDK posts. remindType adds 2 for sound and 1 for vibration (0..3).
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {

    private int remindType;
    private int statusBarDrawable;

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public int getStatusBarDrawable() {
        return statusBarDrawable;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }
}
