// Stand-in for Aliyun push's noonesdk.PushServiceFactory (not on Maven Central): one
// CloudPushService per process. There is no SDK to start, so init does nothing.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
