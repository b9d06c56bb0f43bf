// Stand-in for the Baidu Mobads SDK's SplashAd. Ad service: it serves no ad, and answers every
// splash request through the listener's onAdFailed on the main thread, so the code goes on where
// it sends a failed splash.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {

    /** The app-id setter (obfuscated name a, as the code calls it); no ad is served, so not kept. */
    public static void a(Context context, String appId) {
    }

    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String slotId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no ad: the ad service is a stand-in");
            }
        });
    }
}
