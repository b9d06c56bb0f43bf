// Stand-in for the Baidu Mobads SDK's native ad request (obfuscated name a, as the code calls
// it): a(d) makes a request, a() destroys it, and the listener a.a_2 gets a(NativeErrorCode) on
// failure or a(List<NativeResponse>) on success. Ad service: it serves no ad, and answers every
// request through the failure callback on the main thread.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class a {
    private final a_2 listener;

    public a(Context context, String slotId, a_2 listener) {
        this.listener = listener;
    }

    /** Destroys the request; nothing is held. */
    public void a() {
    }

    /** Makes the request: no ad is served. */
    public void a(d parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }

    public interface a_2 {
        void a(NativeErrorCode errorCode);

        void a(List<NativeResponse> responses);
    }
}
