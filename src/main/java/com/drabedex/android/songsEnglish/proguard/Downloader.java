package com.drabedex.android.songsEnglish.proguard;

/**
 * One download as DownloadManager controls it.
 */
public interface Downloader {

    boolean isRunning();

    void start();

    void pause();

    /**
     * Cancelling ends the download too, so it also reaches DownloadCallback.onTaskRemoved.
     */
    void cancel();

    /**
     * Told once the download ends (completed, paused, canceled or failed), so the owner can drop
     * the downloader registered under key.
     */
    interface DownloadCallback {
        void onTaskRemoved(String key, Downloader downloader);
    }
}
