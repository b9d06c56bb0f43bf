// Stand-in for the ByteDance open ad SDK's ad manager: it creates the ad loaders (which answer
// "no ad") and asks for no permission, as no ad is ever shown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
    }
}
