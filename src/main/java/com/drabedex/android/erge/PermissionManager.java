package com.drabedex.android.erge;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the ByteDance ad manager: init starts the ad SDK once for the application, get hands out
 * its manager.
 */
public class PermissionManager {
    private static boolean started;

    public static void init(Context context) {
        if (!started) {
            TTAdSdk.init(context.getApplicationContext());
            started = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
