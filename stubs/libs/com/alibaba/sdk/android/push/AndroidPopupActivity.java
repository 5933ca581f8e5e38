// Stand-in for Aliyun push's AndroidPopupActivity (not on Maven Central), the activity a vendor
// channel opens when its notification is tapped; the app extends it (PopupPushActivity). A test or
// the start opens it with an Intent carrying the extras "title", "summary" and "extras" (a JSON
// object as text, see MessageReceiver); onCreate hands them to onSysNoticeOpened (extras as a Map,
// empty when absent; title and summary null when absent).
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                intent.getStringExtra(MessageReceiver.EXTRA_SUMMARY), PushIntents.extrasMap(intent));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
