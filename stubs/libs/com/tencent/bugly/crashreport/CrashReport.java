// Stand-in for Bugly crash reporting (com.tencent.bugly:crashreport). The served library uploads to its
// vendor's servers at init, which can't be reached here; this plain stand-in only records the init call.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
    }
}
