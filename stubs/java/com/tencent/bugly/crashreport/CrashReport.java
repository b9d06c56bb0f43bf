// Stand-in for Tencent Bugly's CrashReport (a crash reporting service, served only as an aar).
// It reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context) {
    }
}
