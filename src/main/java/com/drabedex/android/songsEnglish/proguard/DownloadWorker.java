package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.download.DownloadException;

/**
 * One thread of a download, writing its part of the file.
 */
public interface DownloadWorker extends Runnable {

    void pause();

    void cancel();

    boolean isComplete();

    boolean isDownloading();

    interface Listener {
        /**
         * update and total are for the whole download, not this thread's part.
         */
        void onProgress(long update, long total);

        void onCompleted();

        void onPaused();

        void onCanceled();

        void onFailed(DownloadException e);
    }
}
