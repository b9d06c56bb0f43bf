package com.drabedex.android.songsEnglish.proguard;

import android.os.Handler;

/**
 * Delivers events on the handler's looper, in the order they were dispatched.
 */
public class HandlerDispatcher implements MessageDispatcher {
    private final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(Runnable event) {
        // post queues the event to run later on the handler's thread, never inline, even when
        // called from that thread.
        handler.post(event);
    }
}
