// Stand-in for the Baidu Mobads SDK's splash ad listener, with the members the code implements.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();
}
