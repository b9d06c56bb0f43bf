package com.drabedex.android.erge;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the ByteDance ad manager: init starts the ad SDK for the application, get hands out
 * its manager.
 */
public class PermissionManager {
    public static void init(Context context) {
        // Taking the application context lets callers pass any Context, an Activity included.
        TTAdSdk.init(context.getApplicationContext());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
