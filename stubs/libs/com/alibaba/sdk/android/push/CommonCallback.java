// Stand-in for Aliyun push's com.alibaba.sdk.android.push.CommonCallback (not on Maven Central):
// the answer to each CloudPushService request. Both arguments of onFailed and the response of
// onSuccess are never null.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
