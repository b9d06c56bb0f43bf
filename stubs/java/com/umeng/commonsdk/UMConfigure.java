// Stand-in for the Umeng common SDK's UMConfigure (a reporting service; the served Umeng jars
// fail to load under Robolectric). It reports nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
