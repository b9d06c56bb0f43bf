/*
 * Adapts the downloader's DownloadListener events to a DownloadListener2. Each event is wrapped in
 * a Runnable and handed to the MessageDispatcher, so the callback runs wherever the dispatcher
 * runs it, on the handler's looper for HandlerDispatcher, rather than on the thread that raised
 * the event. Some names change on the way: started becomes onStart, prepared becomes onConnecting,
 * and paused and canceled become onDownloadPaused and onDownloadCanceled. Prepare failures and
 * prepare cancellations are folded into the ordinary failed and canceled callbacks.
 */
package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.download.DownloadException;
import com.drabedex.android.erge.download.DownloadListener2;

/**
 * Passes a downloader's events to a DownloadListener2 through the dispatcher.
 */
public class CallbackWrapper implements DownloadListener {
    private final MessageDispatcher dispatcher;
    private final DownloadListener2 callback;

    public CallbackWrapper(MessageDispatcher dispatcher, DownloadListener2 callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public void onStarted() {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    @Override
    public void onPrepared() {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onConnecting();
            }
        });
    }

    @Override
    public void onConnected(final long totalSize, long finishedSize, final boolean acceptRanges) {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(totalSize, acceptRanges);
            }
        });
    }

    @Override
    public void onPrepareFailed(DownloadException e) {
        // A failed prepare reaches the callback through the same onFailed as a failed transfer, so
        // the two look alike there.
        onFailed(e);
    }

    @Override
    public void onPrepareCanceled() {
        // A canceled prepare likewise arrives as the ordinary onDownloadCanceled.
        onCanceled();
    }

    @Override
    public void onProgress(final long update, final long total, final int progress) {
        // The parameters are final so the Runnable can read them when the dispatcher runs it after
        // this method returns.
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(update, total, progress);
            }
        });
    }

    @Override
    public void onCompleted() {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted();
            }
        });
    }

    @Override
    public void onPaused() {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadPaused();
            }
        });
    }

    @Override
    public void onCanceled() {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadCanceled();
            }
        });
    }

    @Override
    public void onFailed(final DownloadException e) {
        dispatcher.dispatch(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(e);
            }
        });
    }
}
