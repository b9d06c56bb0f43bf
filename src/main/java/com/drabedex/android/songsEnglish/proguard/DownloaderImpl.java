package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;

import com.drabedex.android.erge.domain.ThreadInfo;
import com.drabedex.android.erge.download.DownloadConfig;
import com.drabedex.android.erge.download.DownloadException;
import com.drabedex.android.erge.download.DownloadInfo;
import com.drabedex.android.erge.download.DownloadRequest;
import com.drabedex.android.erge.internal.util.LogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 每个任务的具体控制
 */
public class DownloaderImpl implements DownloadTask.Listener, DownloadWorker.Listener, Downloader {

    // task
    private DownloadTask task;
    // workers
    private List<DownloadWorker> workers;
    // download info
    private DownloadInfo downloadInfo;
    // download request
    private DownloadRequest request;
    // listener
    private DownloadListener listener;
    // executor to execute download task and workers
    private Executor executor;
    // context
    private Context context;
    // 下载的URL
    private String url;
    // config
    private DownloadConfig config;
    // download callback that listens to every download state updates, so
    // you will know when a download task finishes
    private Downloader.DownloadCallback callback;

    // current task's state
    private int state;

    /**
     * 构造函数
     *
     * @param request  下载需求
     * @param listener 下载状态监听
     * @param executor 执行者
     */
    public DownloaderImpl(DownloadRequest request, DownloadListener listener, Executor executor, Context context, String url, DownloadConfig config, Downloader.DownloadCallback callback) {
        // url keys the saved thread rows and the end callback; request.getUrl() is what
        // PrepareTask and the workers fetch.
        this.request = request;
        this.listener = listener;
        this.executor = executor;
        this.context = context;
        this.url = url;
        this.config = config;
        this.callback = callback;
        init();
    }

    private void init() {
        // The request title must be non-null, or construction throws.
        downloadInfo = new DownloadInfo(request.getUrl(), request.getTitle().toString(), request.getFile());
        workers = new LinkedList<DownloadWorker>();
    }

    /**
     * Terminal states set below: 105 completed, 106 paused, 107 canceled (also prepare canceled),
     * 108 failed (also prepare failed). isRunning() is false for all of them and for 0 before
     * start().
     */
    @Override
    public boolean isRunning() {
        // states 101 to 104: the download is still in progress
        return state == 101 ||
                state == 102 ||
                state == 103 ||
                state == 104;
    }

    /**
     * 开始下载
     */
    @Override
    public void start() {
        // prepare
        state = 101;
        // The state is set before the listener runs, so a listener that calls isRunning() already
        // sees true.
        listener.onStarted();

        //开始获取下载信息线程
        startPrepareTask();
    }

    @Override
    public void pause() {
        //暂停下载
        LogUtil.debug("=1=DownloaderImpl========pause=");
        // stop the prepare task
        if (task != null) {
            // If pause arrives before onConnected, the worker list is still empty and only the
            // prepare task is stopped.
            task.cancel();
        }
        // pause all the workers
        for (DownloadWorker worker : workers) {
            worker.pause();
        }
    }

    @Override
    public void cancel() {
        // stop the prepare task
        if (task != null) {
            task.cancel();
        }
        // stop all the workers
        for (DownloadWorker worker : workers) {
            worker.cancel();
        }
    }

    public void notifyCallback() {
        // notify the callback
        callback.onTaskRemoved(url, this);
    }

    @Override
    public void onPrepared() {
        // on prepared
        state = 102;
        listener.onPrepared();
    }

    @Override
    public void onConnected(long totalSize, long finishedSize, boolean acceptRanges) {
        // on start
        state = 103;
        listener.onConnected(totalSize, finishedSize, acceptRanges);
        // update download info
        downloadInfo.setFinished(acceptRanges);
        downloadInfo.setTotalSize(totalSize);
        downloadInfo.setDownloadedSize(finishedSize);

        // start the workers
        startWorkers(totalSize, acceptRanges);
    }

    @Override
    public void onPrepareFailed(DownloadException e) {
        // on failure
        state = 108;
        listener.onPrepareFailed(e);
        // Every terminal path ends here so the owner can drop this downloader for url.
        notifyCallback();
    }

    @Override
    public void onPrepareCanceled() {
        // on prepare canceled
        state = 107;
        listener.onPrepareCanceled();
        notifyCallback();
    }

    @Override
    public void onProgress(long update, long total) {
        // on update
        state = 104;
        // Example: update 512, total 2048 gives 25. A total of 0 throws ArithmeticException on
        // long division.
        int progress = (int) (100 * update / total);
        listener.onProgress(update, total, progress);
    }

    @Override
    public void onCompleted() {
        // on single worker finish
        if (allWorkersFinished()) {
            // all workers finished
            // update progress
            updateFileProgress();
            // Saved slices are removed so a later download of the same url slices afresh.
            deleteThreads();
            state = 105;
            listener.onCompleted();
            notifyCallback();
        }
    }

    @Override
    public void onPaused() {
        // on single worker paused
        LogUtil.debug("=3.1=DownloaderImpl========onDownloadPaused=");

        // Fires once no worker is still downloading, so the paused callback runs for the last
        // worker only.
        if (canHandlePause()) {
            // if all workers paused, then pause the download
            state = 106;
            listener.onPaused();
            notifyCallback();
        }
    }

    @Override
    public void onCanceled() {
        // on single worker stopped
        if (canHandleCancel()) {
            // if all workers stopped, then cancel the download
            deleteThreads();
            state = 107;
            listener.onCanceled();
            notifyCallback();
        }
    }

    @Override
    public void onFailed(DownloadException e) {
        // on error
        if (canHandleError()) {
            state = 108;
            listener.onFailed(e);
            notifyCallback();
        }
    }

    /**
     * 开始获取下载信息线程
     */
    private void startPrepareTask() {
        // Its outcome comes back through onPrepared, onConnected, onPrepareFailed or
        // onPrepareCanceled.
        task = new PrepareTask(request.getUrl(), this);
        executor.execute(task);
    }

    private void startWorkers(long totalSize, boolean acceptRanges) {
        // create download workers
        createWorkers(totalSize, acceptRanges);
        // start the download workers
        for (DownloadWorker worker : workers) {
            executor.execute(worker);
        }
    }

    /**
     * create download workers before start the download
     *
     * @param acceptRanges whether support download range
     */
    private void createWorkers(long totalSize, boolean acceptRanges) {
        // Cleared so a repeated onConnected does not keep workers from an earlier run.
        workers.clear();
        if (acceptRanges) {
            // 多线程下载
            // load threads of the task
            List<ThreadInfo> threads = loadThreads(totalSize);
            System.out.println("=================" + threads.size());
            // how many threads already finished
            // need to calculate it every time to make it more stable
            int alreadyFinished = 0;
            for (ThreadInfo info : threads) {
                alreadyFinished += info.getFinished();
            }
            // set finished
            downloadInfo.setDownloadedSize(alreadyFinished);
            // start every thread
            for (ThreadInfo info : threads) {
                // All range workers share the one downloadInfo.
                workers.add(new RangeDownloadThread(downloadInfo, info, context, this));
            }
        } else {
            // Without range support one worker fetches the whole file and saves no progress rows.
            ThreadInfo info = createSingleThread();
            workers.add(new FullDownloadThread(downloadInfo, info, this));
        }
    }

    /**
     * 加载下载线程
     *
     * @param totalSize 文件总长度
     * @return 初始化的线程数据
     */
    private List<ThreadInfo> loadThreads(long totalSize) {
        List<ThreadInfo> threads = DatabaseFacade.queryThreads(context, url);
        // Saved rows are reused as they are so a resume keeps each slice's progress; new slices
        // are made only when none exist.
        if (threads.isEmpty()) {
            int threadNum = config.getMaxTasks();
            System.out.println("=DownloaderImpl=============threadNum=" + threadNum);
            // 分片
            for (int i = 0; i < threadNum; i++) {
                long start = 0, end = totalSize;
                // Example: totalSize 1000, threadNum 3 gives length 333 and inclusive slices 0-332,
                // 333-665, 666-1000; the last slice takes the remainder. A threadNum of 0 yields
                // no slices.
                long threadLength = totalSize / threadNum;
                start = threadLength * i;
                if (i != threadNum - 1) {
                    end = start + threadLength - 1;
                }
                ThreadInfo info = new ThreadInfo(i, url, request.getUrl(), start, end, 0);
                threads.add(info);
            }
        }
        return threads;
    }

    //创建下载线程
    private ThreadInfo createSingleThread() {
        return new ThreadInfo(0, url, request.getUrl(), 0);
    }

    //所有线程完成
    private boolean allWorkersFinished() {
        // An empty worker list counts as finished.
        for (DownloadWorker worker : workers) {
            if (!worker.isComplete()) {
                return false;
            }
        }
        return true;
    }

    //所有线程错误
    private boolean canHandleError() {
        // True once no worker is downloading; also true for an empty list.
        for (DownloadWorker worker : workers) {
            if (worker.isDownloading()) {
                return false;
            }
        }
        return true;
    }

    //所有线程暂停
    private boolean canHandlePause() {
        for (DownloadWorker worker : workers) {
            if (worker.isDownloading()) {
                return false;
            }
        }
        return true;
    }

    //所有线程停止
    private boolean canHandleCancel() {
        for (DownloadWorker worker : workers) {
            if (worker.isDownloading()) {
                return false;
            }
        }
        return true;
    }

    //删除线程
    private void deleteThreads() {
        DatabaseFacade.deleteThreads(context, url);
    }

    //更新文件进度
    private void updateFileProgress() {
        // The file record is keyed by request.getUrl(), not url, and its progress is set to 100.
        DatabaseFacade.updateFileProgress(context, request.getUrl(), 100);
    }
}
