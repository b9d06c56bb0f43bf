package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.download.DownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connects to the URL asking for a range from byte 0: 206 Partial Content means ranges are
 * accepted, 200 OK means the whole file comes in one answer; anything else fails. The body is not
 * read. The length goes to onConnected as the total size, with nothing finished yet: DownloaderImpl
 * slices by the total size and counts what saved slices already hold.
 */
public class PrepareTask implements DownloadTask {
    private final String url;
    private final DownloadTask.Listener listener;
    private volatile boolean canceled;

    public PrepareTask(String url, DownloadTask.Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void run() {
        // Told before connecting, on the thread that runs this task.
        listener.onPrepared();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A range from byte 0 shows whether ranges are supported without changing which bytes
            // come back.
            connection.setRequestProperty("Range", "bytes=0-");
            int code = connection.getResponseCode();
            // -1 when the server gives no length. That, or 0, fails the prepare step below.
            long length = connection.getContentLengthLong();
            // Cancel is checked only once the answer is in. A request already under way is not
            // interrupted.
            if (canceled) {
                listener.onPrepareCanceled();
            } else if ((code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) && length > 0) {
                // Nothing is finished at this point; the 0 is the finished size.
                listener.onConnected(length, 0, code == HttpURLConnection.HTTP_PARTIAL);
            } else {
                listener.onPrepareFailed(new DownloadException(code, "HTTP " + code + ", length " + length + ": " + url));
            }
        } catch (IOException e) {
            // An error that arrives after a cancel is reported as canceled, not as failed.
            if (canceled) {
                listener.onPrepareCanceled();
            } else {
                listener.onPrepareFailed(new DownloadException("Cannot connect to " + url, e));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
