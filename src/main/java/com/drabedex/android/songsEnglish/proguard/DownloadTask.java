package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.download.DownloadException;

/**
 * The step before the download threads: learns what the server offers for the URL.
 */
public interface DownloadTask extends Runnable {

    /**
     * For PrepareTask, a cancel makes the listener get onPrepareCanceled instead of a result.
     */
    void cancel();

    interface Listener {
        void onPrepared();

        void onConnected(long totalSize, long finishedSize, boolean acceptRanges);

        void onPrepareFailed(DownloadException e);

        void onPrepareCanceled();
    }
}
