package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.domain.ThreadInfo;
import com.drabedex.android.erge.download.DownloadException;
import com.drabedex.android.erge.download.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches the thread's part of the file: asks with the subclass's headers, expects the subclass's
 * response code and writes through getFile from start + finished. Progress of the whole download
 * is kept in the shared DownloadInfo: its downloadedSize counts the bytes written so far and its
 * totalSize holds the length, as DownloaderImpl sets them. A paused or failed
 * thread saves its finished count through updateDb, so a later download resumes from there.
 */
public abstract class DownloadThread implements DownloadWorker {
    private static final int DOWNLOADING = 1;
    private static final int COMPLETED = 2;
    private static final int PAUSED = 3;
    private static final int CANCELED = 4;
    private static final int FAILED = 5;

    private final DownloadInfo downloadInfo;
    private final ThreadInfo threadInfo;
    private final DownloadWorker.Listener listener;
    // Downloading from creation, so a thread still waiting for the executor counts as running.
    private volatile int status = DOWNLOADING;
    // PAUSED or CANCELED once asked for; the thread stops at its next read.
    private volatile int command;

    public DownloadThread(DownloadInfo downloadInfo, ThreadInfo threadInfo, DownloadWorker.Listener listener) {
        this.downloadInfo = downloadInfo;
        this.threadInfo = threadInfo;
        this.listener = listener;
    }

    protected abstract RandomAccessFile getFile(File dir, String name, long offset) throws IOException;

    protected abstract String getTag();

    protected abstract void insertIntoDb(ThreadInfo threadInfo);

    protected abstract void updateDb(ThreadInfo threadInfo);

    protected abstract Map<String, String> getHttpHeaders(ThreadInfo threadInfo);

    protected abstract int getResponseCode();

    @Override
    public void run() {
        insertIntoDb(threadInfo);
        // The resume point. For example, a slice starting at 1,000,000 with 250,000 finished asks
        // from byte 1,250,000.
        long offset = threadInfo.getStart() + threadInfo.getFinished();
        // A saved slice that is already whole (the last slice ends at the length) is not asked for again.
        if (threadInfo.getEnd() > 0 && (offset > threadInfo.getEnd() || offset >= downloadInfo.getTotalSize())) {
            end(COMPLETED, null);
            return;
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        RandomAccessFile file = null;
        try {
            connection = (HttpURLConnection) new URL(threadInfo.getUri()).openConnection();
            // Ten-second limits on connecting and on each read. A stalled read ends as an
            // IOException, which is FAILED unless a pause or cancel was asked for.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            Map<String, String> headers = getHttpHeaders(threadInfo);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            // The expected code is set per subclass. Any other code fails the thread before the
            // file is opened.
            if (code != getResponseCode()) {
                throw new DownloadException(code, getTag() + ": HTTP " + code + " for " + threadInfo.getUri());
            }
            downloadInfo.getFile().mkdirs();
            file = getFile(downloadInfo.getFile(), downloadInfo.getFileName(), offset);
            input = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            // command is checked before every read, so a pause or cancel takes effect within one 8
            // KB buffer. Bytes already read are written and counted first.
            while (command == 0 && (len = input.read(buffer)) != -1) {
                file.write(buffer, 0, len);
                // finished grows with each write, so updateDb saves exactly what has reached the
                // file.
                threadInfo.setFinished(threadInfo.getFinished() + len);
                // All threads of one download lock on the same listener. The shared downloadedSize
                // is therefore read and increased by one thread at a time, and each report carries
                // a count no other thread has overwritten.
                synchronized (listener) {
                    downloadInfo.setDownloadedSize(downloadInfo.getDownloadedSize() + len);
                    listener.onProgress(downloadInfo.getDownloadedSize(), downloadInfo.getTotalSize());
                }
            }
            // The end of the stream means COMPLETED. A loop left because of command ends with that
            // command, PAUSED or CANCELED.
            end(command == 0 ? COMPLETED : command, null);
        } catch (IOException e) {
            // An IOException after a pause or cancel was asked for ends as that command, so the
            // exception is not reported as a failure.
            end(command == 0 ? FAILED : command, new DownloadException(getTag() + ": " + e, e));
        } catch (DownloadException e) {
            // A wrong response code always fails, even if a pause or cancel was asked for.
            end(FAILED, e);
        } finally {
            try {
                IoUtils.close(input);
                IoUtils.close(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void end(int state, DownloadException e) {
        // Only paused and failed slices save their progress. A completed or canceled slice leaves
        // its row as it is.
        if (state == PAUSED || state == FAILED) {
            updateDb(threadInfo);
        }
        // status changes under the same lock the listener is told under. A listener that checks
        // isComplete or isDownloading on each thread then sees this thread's new state.
        synchronized (listener) {
            status = state;
            if (state == COMPLETED) {
                listener.onCompleted();
            } else if (state == PAUSED) {
                listener.onPaused();
            } else if (state == CANCELED) {
                listener.onCanceled();
            } else {
                listener.onFailed(e);
            }
        }
    }

    @Override
    public void pause() {
        // This only asks. status stays DOWNLOADING until the read loop notices and end runs.
        command = PAUSED;
    }

    @Override
    public void cancel() {
        command = CANCELED;
    }

    @Override
    public boolean isComplete() {
        return status == COMPLETED;
    }

    @Override
    public boolean isDownloading() {
        return status == DOWNLOADING;
    }
}
