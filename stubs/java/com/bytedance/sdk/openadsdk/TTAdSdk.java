// Stand-in for the ByteDance open ad SDK's entry point. Ad service: the manager it hands out
// serves no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    /** Starts the SDK for the application; the stand-in has nothing to start. */
    public static void init(Context context) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
