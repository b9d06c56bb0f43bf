/*
 * The events fall into a preparing stage (onPrepared, onConnected, onPrepareFailed,
 * onPrepareCanceled, the same as DownloadTask.Listener) and a transfer stage (onProgress and the
 * four end states, close to DownloadWorker.Listener), plus onStarted.
 */
package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.download.DownloadException;

/**
 * The states that DownloaderImpl reports for one download.
 */
public interface DownloadListener {

    void onStarted();

    void onPrepared();

    void onConnected(long totalSize, long finishedSize, boolean acceptRanges);

    void onPrepareFailed(DownloadException e);

    void onPrepareCanceled();

    void onProgress(long update, long total, int progress);

    void onCompleted();

    void onPaused();

    void onCanceled();

    void onFailed(DownloadException e);
}
