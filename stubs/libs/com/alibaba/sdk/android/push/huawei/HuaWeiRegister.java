// Stand-in for Aliyun push's Huawei channel register (not on Maven Central). There is no vendor
// channel on this host: pushes come only through the Aliyun stand-in, so this does nothing.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
