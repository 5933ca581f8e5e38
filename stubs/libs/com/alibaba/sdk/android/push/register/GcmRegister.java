// Stand-in for Aliyun push's GCM channel register (not on Maven Central). There is no vendor
// channel on this host: pushes come only through the Aliyun stand-in, so this does nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class GcmRegister {

    public static void register(Context context, String sendId, String applicationId) {
    }
}
