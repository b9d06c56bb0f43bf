/*
 * Plays a playlist of video entries received through the Intent and places ad clips, picked at
 * random by SongPicker, between them. onCreate wires the views, data and listeners, and 500 ms
 * later playCurrent starts either an ad or the entry at position. Each clip end goes through
 * advanceAfterEnd, which alternates ads with entries and applies the chosen repeat mode. Remote
 * entries stream through an HttpProxyCacheServer proxy that reports cache percentages back to
 * onCacheAvailable; local files play directly. position, adShowing, playMode, playedCount,
 * savedPosition and progressHistory are shared by the listeners, the ProgressTicker and the
 * control-hiding handler.
 */
package com.drabedex.android.erge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.drabedex.android.erge.common.BannerAdManager;
import com.drabedex.android.erge.common.SongPicker;
import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.download.DownloadManager;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.internal.util.StringUtils;
import com.drabedex.android.erge.net.NetworkUtil;
import com.drabedex.android.songsEnglish.proguard.ImageListAdapter;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsgroup2.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements CacheListener so that the proxy cache reports download percentages, through
 * onCacheAvailable, for the URL that startPlayback registers.
 */
public class VideoViewPlayer extends BaseActivity implements CacheListener {

    VideoView videoView;
    private ProgressBar progressBar;
    private ActionReceiver actionReceiver;
    ImageView modeBtn, itemDelBtn, lockBtn, backBtn;
    Button bannerWebBtn;
    LinearLayout advLayout, advLayout1;
    RelativeLayout modeLoopItem, modeSingleItem, modeThreeItem, modeFiveItem, modeTenItem;
    View topBar, bottomBar, rightPanel, bannerView;
    TextView titleTv, totalTimeTv, currentTimeTv;
    TextView bannerTimeTv, downloadRateTv, loadRateTv;
    ImageButton favBtn, playPauseBtn, playListBtn, bannerBackBtn;
    ListView listView;
    ImageListAdapter listAdapter;
    List<FileModel> fileList;
    List<View> viewList = new ArrayList<>();
    View popupView;
    PopupWindow modePopup;
    Context context;
    /**
     * playMode is 0 for loop, 1 for single repeat, and 2, 3 or 4 for stopping after 3, 5 or 10
     * entries. position indexes fileList. playedCount counts finished entries for modes 2 to 4.
     */
    int playMode = 0, position, playedCount = 0;
    /**
     * Set on pause and by the play/pause button, and read back by onResume and by resuming from
     * the button. A retry overwrites it from progressHistory.
     */
    private int savedPosition = 0;  //记录用户播放到的位置 毫秒
    private int hideDelayMs = 3000; //隐藏时间 毫秒
    /**
     * showControls and hideControls always set these two together as opposites. The tap handlers
     * therefore toggle the same way whichever flag they read.
     */
    private boolean controlsHidden = false, controlsVisible = true;
    /**
     * While adShowing is true, taps are ignored and the lock button stays hidden. While unlocked
     * is false, taps are ignored and only the lock button can restore the controls.
     */
    boolean rightPanelOpen = false, favored = false, adShowing = true, unlocked = true;
    private boolean playing = true;
    BannerAdManager bannerAdManager;
    SeekBar seekBar;
    int lastProgress = -1;
    int progressIntervalMs = 10000;
    int errorCount = 0;
    /**
     * updateProgress appends the current position here on every ticker tick. A retry after an
     * error reads it backwards to find where to resume.
     */
    List<Integer> progressHistory = new ArrayList<>();
    /**
     * errorCount counts consecutive errors for the most recent failing entry. errorModels holds
     * the entries that have failed since it was last cleared.
     */
    List<FileModel> errorModels = new ArrayList<>();
    /**
     * Message codes for handler. Both are sent delayed, so removeMessages can cancel a pending
     * show or hide.
     */
    private final int showWhat = 3, hideWhat = 4;
    private final ProgressTicker ticker = new ProgressTicker();
    PlayListEntity playList;
    private GestureDetector gestureDetector;
    SongEntity currentSong;
    boolean playReady = true;
    /**
     * Reset by each startPlayback, so the 100% handling in onCacheAvailable runs once per start.
     */
    boolean cacheDone = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer);
        context = this;
        // Only a denial shows the hint toast. Playback setup continues whether or not the
        // permissions are granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) throws Exception {
                handleResult(granted);
            }

            public void handleResult(@NonNull Boolean granted) throws Exception {
                if (!granted) {
                    showToast("在设置中打开应用权限");
                }
            }
        });

        // 监听应用内、外切换事件
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        // 监听应用切换到前台
        filter.addAction(MyApplication.ACTION_FOREGROUND);
        // 监听应用切换到后台
        filter.addAction(MyApplication.ACTION_BACKGROUND);
        // Registered here and unregistered in onDestroy. ActionReceiver passes foreground and
        // background changes to the banner helper.
        registerReceiver(actionReceiver, filter);

        // The order matters: initData reads the views that initViews finds, and the listeners use
        // the data and adapter that initData sets up.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.buffer);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        topBar = findViewById(R.id.videotop);
        bottomBar = findViewById(R.id.videobottom);
        rightPanel = findViewById(R.id.videoright);
        downloadRateTv = (TextView) findViewById(R.id.download_rate);
        loadRateTv = (TextView) findViewById(R.id.load_rate);
        backBtn = (ImageView) topBar.findViewById(R.id.back_img);
        titleTv = (TextView) topBar.findViewById(R.id.title_tv);
        seekBar = (SeekBar) bottomBar.findViewById(R.id.video_seekbar);
        // Seek bar values are percentages of the duration. updateProgress writes them, and
        // onProgressChanged turns them back into milliseconds.
        seekBar.setMax(100);
        listView = (ListView) rightPanel.findViewById(R.id.listview);
        modeBtn = (ImageView) topBar.findViewById(R.id.song_type_img);
        favBtn = (ImageButton) bottomBar.findViewById(R.id.song_fav_img);
        totalTimeTv = (TextView) bottomBar.findViewById(R.id.video_time_total);
        currentTimeTv = (TextView) bottomBar.findViewById(R.id.video_time_current);
        lockBtn = (ImageView) findViewById(R.id.lock_img);
        playPauseBtn = (ImageButton) bottomBar.findViewById(R.id.video_play_pause);
        playListBtn = (ImageButton) bottomBar.findViewById(R.id.video_play_list);
        advLayout = (LinearLayout) findViewById(R.id.adv_layout);
        advLayout1 = (LinearLayout) findViewById(R.id.adv_layout_1);
        itemDelBtn = (ImageView) findViewById(R.id.item_del_img);
        bannerView = findViewById(R.id.videoBanner);
        bannerTimeTv = (TextView) findViewById(R.id.banner_time_tv);
        bannerWebBtn = (Button) bannerView.findViewById(R.id.banner_web_btn);
        bannerBackBtn = (ImageButton) bannerView.findViewById(R.id.banner_back);
    }

    @Override
    protected void initData() {
        rightPanel.setVisibility(View.GONE);
        // Cleared first so the two ad layouts appear only once in the list handed to
        // BannerAdManager.
        viewList.clear();
        viewList.add(advLayout);
        viewList.add(advLayout1);
        // Starting index from the "pos" extra, 0 if absent. It is used unchecked by currentModel.
        position = getIntent().getIntExtra("pos", 0);
        playList = (PlayListEntity) getIntent().getSerializableExtra("playlist");
        LogUtil.debug("====pos===" + position);
        fileList = new ArrayList<>();
        // Without a playlist, or with an empty one, there is nothing to index, so the activity
        // closes before any list access.
        if (playList == null || playList.getFilelist().size() == 0) {
            Toast.makeText(context, "播放列表错误!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        fileList.clear();
        fileList.addAll(playList.getFilelist());
        if (fileList.size() > 0) {
            listAdapter = new ImageListAdapter(context, fileList);
            listView.setAdapter(listAdapter);
        }
        // The popup must exist before any hideControls call, because hideControls dismisses it
        // without a null check.
        setupModePopup();
        // The banner helper is created only when the stored "isShow" flag is 0. Every other use
        // checks bannerAdManager for null.
        if (AppStorageUtil.getIntValue(context, "isShow") == 0) {
            bannerAdManager = new BannerAdManager(this, viewList, itemDelBtn);
            bannerAdManager.start();
        }
        // Reads currentModel, so it must run after the guard above has confirmed the list is not
        // empty.
        refreshFavState();
        // After 500 ms the bars are hidden, the banner is shown and the first clip starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                rightPanel.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                //初始化显示
                playCurrent();
            }
        }, 500);
    }

    @Override
    protected void initListeners() {
        bannerWebBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until pickAdPath has chosen an ad song. It then opens that song's
                // getPic_s value in CommonWebActivity.
                if (currentSong != null) {
                    String url = currentSong.getPic_s();
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            }
        });
        bannerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                System.out.println("============onError=");
                // Errors are counted per entry. For example, if A has failed 3 times and B then
                // fails, B is added, errorCount is reset to 0, and then raised to 1.
                FileModel model = fileList.get(position);
                if (!AppStorageUtil.containsFile(errorModels, model)) {
                    errorCount = 0;
                    errorModels.add(model);
                }
                errorCount++;
                // On the tenth error for one entry, the retry state is cleared and the user is
                // told why. The entry's download, database records and stored files are removed,
                // and playback moves on as if the clip had ended.
                if (errorCount == 10) {
                    AppStorageUtil.setIntValue(context, 0, "ischecknum");
                    progressHistory.clear();
                    errorModels.clear();
                    errorCount = 0;
                    if (!NetworkUtil.isConnected(VideoViewPlayer.this)) {
                        Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "视频文件不完整，请重新下载该文件", Toast.LENGTH_LONG).show();
                    }
                    DownloadService.cancelDownload(context, model.getUrl());
                    AppStorageUtil.setIntValue(context, 0, "ischecknum");
                    DatabaseFacade.deleteFile(context, model.getUrl());
                    DatabaseFacade.deleteThreads(context, DownloadManager.getInstance().getTaskKey(model.getUrl()));
                    AppStorageUtil.deleteMp4(model, context);
                    AppStorageUtil.deleteMp4Download(model, context);
                    advanceAfterEnd();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Below ten errors the spinner stays up and, after 3 s, retryTask restarts
                    // this entry with startPlayback(0). That call resumes from the last positive
                    // position kept in progressHistory.
                    handler.postDelayed(retryTask, 3000);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                advanceAfterEnd();
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                System.out.println("==================onPrepared=");
                // Preparation finished: the spinner and rate labels are hidden and the auto-hide
                // timer restarts. For an ad, the banner shows the clip's full length as a
                // countdown start.
                progressBar.setVisibility(View.GONE);
                loadRateTv.setVisibility(View.GONE);
                downloadRateTv.setVisibility(View.GONE);
                cancelAutoHide();
                scheduleAutoHide();
                if (adShowing) {
                    int duration = videoView.getDuration();
                    //获得秒数
                    int sec = StringUtils.toSeconds(duration);
                    bannerTimeTv.setText("广告还有 " + sec + " S");
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The ticker is stopped while the thumb is dragged, so updateProgress does not
                // pull it back mid-drag. Releasing the thumb restarts the ticker.
                ticker.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ticker.stop();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The user cannot seek past what is available. Secondary progress is the cache
                    // percentage for streams, or 100 for local files. Example: cached 40, dragged
                    // to 60, so the seek is ignored.
                    if (seekBar.getSecondaryProgress() < progress) {
                        return;
                    }
                    // Percent to milliseconds. Example: duration 200000 ms at progress 25 gives
                    // 200000 * 25 / 100 = 50000 ms.
                    int seekPos = videoView.getDuration() * progress / 100;
                    videoView.seekTo(seekPos);
                }
            }
        });
        // Fed from onTouchEvent. Double tap and single tap both toggle the bars and restart the 3
        // s auto-hide, unless an ad is playing or the screen is locked.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (adShowing) {
                    return true;
                }
                if (unlocked) {
                    if (controlsHidden) {
                        showControls();
                        cancelAutoHide();
                        scheduleAutoHide();
                    } else {
                        hideControls();
                        cancelAutoHide();
                        scheduleAutoHide();
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (adShowing) {
                    return true;
                }
                if (unlocked) {
                    if (!controlsVisible) {
                        showControls();
                        cancelAutoHide();
                        scheduleAutoHide();
                    } else {
                        hideControls();
                        cancelAutoHide();
                        scheduleAutoHide();
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
        playPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stores the current position, and resuming seeks back to it before start.
                // The playing flag also tells onResume whether to restart the video.
                if (playing) {
                    cancelAutoHide();
                    scheduleAutoHide();
                    savedPosition = videoView.getCurrentPosition();
                    LogUtil.debug("=====positions222======" + savedPosition);
                    videoView.pause();
                    playing = false;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_play);
                } else {
                    cancelAutoHide();
                    scheduleAutoHide();
                    LogUtil.debug("=====positions111======" + savedPosition);
                    videoView.seekTo(savedPosition);
                    videoView.start();
                    playing = true;
                    playPauseBtn.setImageResource(R.drawable.mediacontroller_pause);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll in the playlist restarts the auto-hide timer, so the panel stays open
                // while in use.
                cancelAutoHide();
                scheduleAutoHide();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
                // Choosing an entry drops the old retry state and sets adShowing. playCurrent then
                // plays an ad first if one is available, or goes straight to the entry.
                progressHistory.clear();
                errorModels.clear();
                position = clickedPosition;
                adShowing = true;
                playCurrent();
            }
        });

        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking queues the hide message before unlocked becomes false. When hideControls
                // runs, it therefore sees the locked state and keeps the lock button visible,
                // unless an ad is showing.
                if (unlocked) {
                    handler.removeMessages(hideWhat);
                    handler.sendEmptyMessageDelayed(hideWhat, 1);
                    unlocked = false;
                    lockBtn.setImageResource(R.drawable.video_player_lock);
                } else {
                    // Unlocking shows the bars on the next handler turn and then schedules the
                    // usual 3 s hide.
                    handler.removeMessages(showWhat);
                    handler.sendEmptyMessageDelayed(showWhat, 1);
                    cancelAutoHide();
                    scheduleAutoHide();
                    unlocked = true;
                    lockBtn.setImageResource(R.drawable.video_player_unlock);
                }
            }
        });
        modeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAutoHide();
                scheduleAutoHide();
                // Drops the mode popup from the top bar, 126 px left of its right edge.
                showModePopup(topBar, topBar.getWidth() - 126, 0, 0);
            }
        });
        favBtn.setOnClickListener(new View.OnClickListener() {
            //收藏
            @Override
            public void onClick(View v) {
                // favored mirrors whether the current entry is in the downloading list, as set by
                // refreshFavState. Adding puts the entry there; removing pauses its download.
                if (favored) {
                    Toast.makeText(context, "取消收藏", Toast.LENGTH_SHORT).show();
                    favBtn.setImageResource(R.drawable.fav_false);
                    removeFavorite();
                    favored = false;
                } else {
                    favored = true;
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                    favBtn.setImageResource(R.drawable.fav_true);
                    FileModel model = currentModel();
                    AppStorageUtil.addToDownloading(context, model);
                }
            }
        });
        playListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAutoHide();
                scheduleAutoHide();
                // Only toggles the panel. showControls reopens it later if rightPanelOpen is still
                // true.
                if (!rightPanelOpen) {
                    rightPanelOpen = true;
                    rightPanel.setVisibility(View.VISIBLE);
                } else {
                    rightPanelOpen = false;
                    rightPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every down and up position is written to settings as "x,y" under its own key. The event
        // is then passed on unchanged, so gestures still work.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppStorageUtil.setSettingString(this, ev.getX() + "," + ev.getY(), "screen_point_down");
                break;
            case MotionEvent.ACTION_UP:
                AppStorageUtil.setSettingString(this, ev.getX() + "," + ev.getY(), "screen_point_up");
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called when a clip ends and after repeated playback errors. Ad clips and list entries
     * alternate: when pickAdPath yields an ad file, adShowing flips, so an ended entry is followed
     * by an ad and an ended ad by the next entry. With no ad file available, the index advances
     * and the next entry plays directly.
     */
    void advanceAfterEnd() {
        // Stops the finished clip before the next source is set.
        videoView.stopPlayback();
        // Besides returning the ad's path, pickAdPath stores currentSong and sets the banner web
        // button. Example with 3 entries, position 2 and an ad available: adShowing becomes true,
        // position wraps to 0 and an ad plays. When that ad ends, adShowing becomes false and
        // entry 0 starts.
        String pathName = pickAdPath();
        if (pathName.length() > 0) {
            adShowing = !adShowing;
        } else {
            adShowing = false;
            // 广告设成未播
            advanceIndex();
        }
        if (adShowing) {
            advanceIndex();
            playCurrent();
        } else {
            progressHistory.clear();
            errorModels.clear();
            // Mode 1 replays the same entry from the start, because advanceIndex leaves the index
            // as it is in mode 1. Modes 2 to 4 count finished entries and finish the activity
            // at 3, 5 or 10; mode 0 resets the count and keeps looping.
            if (playMode == 1) {
                savedPosition = 0;
                startPlayback(1);
            } else if (playMode == 2) {
                // Example in mode 2 after a fresh mode choice: the count becomes 1 and 2 as the
                // next entries start, and on reaching 3 the activity finishes instead of starting
                // another.
                playedCount++;
                if (playedCount == 3) {
                    Toast.makeText(context, "3部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                    return;
                }
                startPlayback(1);
            } else if (playMode == 3) {
                playedCount++;
                if (playedCount == 5) {
                    Toast.makeText(context, "5部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                    return;
                }
                startPlayback(1);
            } else if (playMode == 4) {
                playedCount++;
                if (playedCount == 10) {
                    Toast.makeText(context, "10部播放停止", Toast.LENGTH_LONG).show();
                    videoView.stopPlayback();
                    finish();
                    return;
                }
                startPlayback(1);
            } else {
                // Loop mode never stops, so the counter is kept at 0.
                playedCount = 0;
                startPlayback(1);
            }
        }
    }

    /**
     * Plays a random ad clip if one has a file. Otherwise it clears adShowing and starts the entry
     * at position. Callers set adShowing before calling; this method only clears it.
     */
    private void playCurrent() {
        String pathName = pickAdPath();
        if (pathName.length() > 0) {
            // During an ad, the banner is shown, the lock button is hidden and the bars are hidden
            // on the next handler turn.
            bannerView.setVisibility(View.VISIBLE);
            lockBtn.setVisibility(View.GONE);
            handler.removeMessages(hideWhat);
            handler.sendEmptyMessageDelayed(hideWhat, 1);
            if (fileList.size() > 0) {
                listAdapter.setSelectedPosition(position);
                listAdapter.notifyDataSetChanged();
                if (position == 0) {
                    listView.setSelection(position);
                } else {
                    // Scrolling to the row before the current one keeps one earlier entry visible
                    // above the highlighted row.
                    listView.setSelection(position - 1);
                }
            }
            videoView.setVideoURI(Uri.parse(pathName));
            videoView.start();
        } else {
            adShowing = false;
            startPlayback(1);
        }
    }

    /**
     * startType == 0 marks a retry after an error and resumes from the last recorded position. Any
     * other value starts from the beginning, or from the current position for local files.
     */
    private void startPlayback(int startType) {
        // Resets the per-start state and shows the spinner and 0% label until onPrepared hides
        // them.
        cacheDone = false;
        progressBar.setVisibility(View.VISIBLE);
        loadRateTv.setText("0%");
        loadRateTv.setVisibility(View.VISIBLE);
        downloadRateTv.setVisibility(View.VISIBLE);
        bannerView.setVisibility(View.GONE);
        refreshFavState();
        FileModel model = currentModel();
        // resolvePath returns a local file path, or the entry's URL when no usable local copy
        // exists. It may also update the database and delete files.
        String pathName = resolvePath(model);
        titleTv.setText(model.getName().toString());

        if (fileList.size() > 0) {
            listAdapter.setSelectedPosition(position);
            listAdapter.notifyDataSetChanged();

            if (position == 0) {
                listView.setSelection(position);
            } else {
                listView.setSelection(position - 1);
            }
        }
        showControls();
        // The bars are shown first so their flags are set, and then hidden on the next handler
        // turn.
        handler.removeMessages(hideWhat);
        handler.sendEmptyMessageDelayed(hideWhat, 1);
        // A path containing "http:" is streamed. Anything else is played as a local file.
        if (pathName.contains("http:")) {
            DatabaseFacade.deleteFile(context, model.getUrl());
            AppStorageUtil.setIntValue(context, 0, "ischecknum");
            // checkNetwork returns true when streaming must not start: no connection, mobile data
            // not allowed, or too little space. The spinner then stays up and the analytics and
            // preload steps are skipped.
            if (checkNetwork(model.getUrl())) {
                return;
            }
            // Any background download of the same URL is cancelled, so the proxy alone fetches it.
            // The cache listener is registered for this URL so that onCacheAvailable gets its
            // percentages.
            DownloadService.cancelDownload(context, model.getUrl());
            String url = model.getUrl();
            HttpProxyCacheServer proxy = MyApplication.getProxy(this);
            proxy.registerCacheListener(this, url);
            videoView.setVideoPath(proxy.getProxyUrl(url));

            // On a retry, the history is scanned from the end for the last positive position.
            // Example: [0, 4000, 8500, 0] skips the trailing 0 and resumes at 8500 ms. If none is
            // positive, savedPosition keeps its old value.
            if (startType == 0) {
                int size = progressHistory.size();
                while (size > 0) {
                    if (progressHistory.get(size - 1) > 0) {
                        //存在数据
                        System.out.println("==" + String.valueOf(progressHistory.get(size - 1)));
                        savedPosition = progressHistory.get(size - 1);
                        break;
                    }
                    size--;
                }
                System.out.println("============onError=" + savedPosition);
                videoView.seekTo(savedPosition);
            }
            videoView.start();
        } else {
            // A local file with no unfinished record gets a record marked finished at 100%.
            if (!DatabaseFacade.hasUnfinishedFile(context, model.getUrl())) {
                //视图无记录
                model.setStates(0);
                model.setUpdateTime(new Date().getTime() + "");
                model.setProgress(100);
                DatabaseFacade.insertFile(context, model);
            }
            // A local file is fully available, so seeking is allowed anywhere.
            seekBar.setSecondaryProgress(100);
            videoView.setVideoURI(Uri.parse(pathName));
            videoView.start();
        }
        // Runs for both sources after playback starts: the entry is queued in storage, analytics
        // events are sent, a hit is recorded, and the next entry is preloaded.
        AppStorageUtil.addToWaiting(context, model);
        MobclickAgent.onEvent(context, "play");
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "book");
        map.put("play", "3");
        MobclickAgent.onEvent(context, "purchase", map);
        AppStorageUtil.recordHitInBackground(context, model);
        preloadNext();
    }

    /**
     * Runs on the thread that created the activity. showWhat and hideWhat are the only codes it
     * acts on; the auto-hide methods send and cancel them.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case showWhat:
                    showControls();
                    break;
                case hideWhat:
                    hideControls();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Posted 3 s after an error. It clears adShowing so that the list entry, not an ad, restarts,
     * and startPlayback(0) resumes from progressHistory. onPause removes it.
     */
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            adShowing = false;
            startPlayback(0);
        }
    };

    /**
     * While posted, it reposts itself every progressIntervalMs (10 s) and logs whether the
     * spinner's progress changed since the last run. onPause removes it.
     */
    Runnable progressTask = new Runnable() {
        @Override
        public void run() {

            try {
                if (lastProgress == progressBar.getProgress()) {
                    LogUtil.debug("===============pb==进度条没有更新");
                } else {
                    LogUtil.debug("===============pb.getProgress=" + progressBar.getProgress());
                }
                handler.postDelayed(this, progressIntervalMs);
                lastProgress = progressBar.getProgress();
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onResume() {
        // Restarts the video at the saved position unless the user had paused it with the button.
        // The ticker resumes in every case.
        if (playing) {
            videoView.seekTo(savedPosition);
            videoView.start();
            cancelAutoHide();
            scheduleAutoHide();
        }
        super.onResume();
        ticker.start();
    }

    @Override
    public void onPause() {
        System.out.println("==========onPause==");
        // The position is saved before the pending retry and progress tasks are removed, so no
        // retry restarts playback while the activity is in the background.
        savedPosition = videoView.getCurrentPosition();
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(retryTask);
        super.onPause();
        ticker.stop();
    }

    @Override
    public void onDestroy() {
        // Releases the banner helper and popup, stops playback, detaches this activity from the
        // shared proxy and unregisters the broadcast receiver.
        if (bannerAdManager != null) {
            bannerAdManager.stop();
        }
        if (modePopup != null) {
            modePopup.dismiss();
        }
        super.onDestroy();
        videoView.stopPlayback();
        HttpProxyCacheServer proxy = MyApplication.getProxy(this);
        proxy.unregisterCacheListener(this);
        // 注销广播
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

        // The cache percentage becomes the seek limit checked in onProgressChanged.
        seekBar.setSecondaryProgress(percentsAvailable);
        Log.d("VideoViewPlayer", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
        if (percentsAvailable <= 100) {
            loadRateTv.setText(percentsAvailable + "%");
        }
        // The first time the stream is fully cached during this start, the entry is recorded as
        // finished. A new record is inserted, or the existing one's progress is updated. The
        // partial download file is deleted, and error tracking is reset because the clip is now
        // complete.
        if (percentsAvailable == 100 && !cacheDone) {
            AppStorageUtil.setIntValue(context, 0, "ischecknum");
            cacheDone = true;
            FileModel model = currentModel();

            if (!DatabaseFacade.hasUnfinishedFile(context, model.getUrl())) {
                //视图无记录
                model.setStates(0);
                model.setProgress(100);
                model.setUpdateTime(new Date().getTime() + "");
                DatabaseFacade.insertFile(context, model);
            } else {
                DatabaseFacade.updateFileProgress(context, model.getUrl(), percentsAvailable);
            }
            AppStorageUtil.deleteMp4Download(model, context);
            progressHistory.clear();
            errorModels.clear();
            errorCount = 0;
        }
    }

    /**
     * Called every 500 ms by ProgressTicker. Example: position 30000 ms of 120000 ms gives a seek
     * bar value of 30000 * 100 / 120000 = 25.
     */
    private void updateProgress() {
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        int perc = position * 100 / videoView.getDuration();
        seekBar.setProgress(perc);
        totalTimeTv.setText(StringUtils.formatTime(duration));
        currentTimeTv.setText(StringUtils.formatTime(position));
        // Each tick adds one entry, which a later retry can resume from.
        progressHistory.add(position);
        if (adShowing) {
            //获得秒数
            int all = StringUtils.toSeconds(duration);
            int sec = StringUtils.toSeconds(position);
            // The ad countdown is the converted duration minus the converted position. For
            // example, 30 and 12 give "18".
            bannerTimeTv.setText("广告还有 " + (all - sec) + " S");
        }
    }

    /**
     * Has an effect only when the banner helper exists. Foreground calls show, background calls
     * pause.
     */
    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MyApplication.ACTION_FOREGROUND)) {
                if (bannerAdManager != null) {
                    bannerAdManager.show();
                }
            } else if (action.equals(MyApplication.ACTION_BACKGROUND)) {
                if (bannerAdManager != null) {
                    bannerAdManager.pause();
                }
            }
        }
    }

    /**
     * Finds the entry after position, wrapping to 0 after the last. Example: 4 entries at position
     * 3 gives 4, which equals the size and so becomes 0. If that entry resolves to a URL, it is
     * downloaded in the background.
     */
    void preloadNext() {
        int idx = position + 1;
        if (idx < 0) {
            idx = fileList.size() - 1;
        } else if (idx == fileList.size()) {
            idx = 0;
        }
        int followingIdx = idx + 1;
        int precedingIdx = idx - 1;
        if (followingIdx >= fileList.size()) {
            followingIdx = 0;
        }
        if (precedingIdx < 0) {
            precedingIdx = fileList.size() - 1;
        }
        FileModel model = fileList.get(idx);
        String path = resolvePath(model);
        if (path.contains("http:")) {
            downloadAt(idx, model.getUrl(), model);
        }
    }

    /**
     * Decides which source plays. If the entry is marked finished, the partial download file is
     * deleted and a found path is used; with no path it falls back to the URL and deletes the
     * stored mp4.
     */
    String resolvePath(FileModel model) {
        String path = AppStorageUtil.findDownloadedPath(model, context);
        LogUtil.debug("=====path111======" + path);
        if (AppStorageUtil.isFinished(context, model)) {
            //已下载
            AppStorageUtil.deleteMp4Download(model, context);
            if (path.length() == 0) {
                path = model.getUrl();
                AppStorageUtil.setIntValue(context, 0, "ischecknum");
                AppStorageUtil.deleteMp4(model, context);
            }
        } else {
            // For an unfinished entry, a local non-http path is kept and recorded as finished if
            // no unfinished record exists. Otherwise the URL is used and any stored mp4 is
            // deleted.
            if (path.length() != 0 && !path.contains("http:")) {
                if (!DatabaseFacade.hasUnfinishedFile(context, model.getUrl())) {
                    //视图无记录
                    model.setStates(0);
                    model.setUpdateTime(new Date().getTime() + "");
                    model.setProgress(100);
                    DatabaseFacade.insertFile(context, model);
                    AppStorageUtil.setIntValue(context, 0, "ischecknum");
                }
            } else {
                path = model.getUrl();
                AppStorageUtil.setIntValue(context, 0, "ischecknum");
                AppStorageUtil.deleteMp4(model, context);
            }
        }
        return path;
    }

    /**
     * Builds the repeat-mode popup once. The transparent background lets outside touches dismiss
     * it. All five rows share one listener type, which tells them apart by view identity.
     */
    private void setupModePopup() {
        popupView = LayoutInflater.from(context).inflate(
                R.layout.listview_pop, null);
        modePopup = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        modePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modeLoopItem = (RelativeLayout) popupView
                .findViewById(R.id.rel1);
        modeSingleItem = (RelativeLayout) popupView
                .findViewById(R.id.rel2);
        modeThreeItem = (RelativeLayout) popupView
                .findViewById(R.id.rel3);
        modeFiveItem = (RelativeLayout) popupView
                .findViewById(R.id.rel4);
        modeTenItem = (RelativeLayout) popupView
                .findViewById(R.id.rel5);
        modeLoopItem.setOnClickListener(new ModeClickListener());
        modeSingleItem.setOnClickListener(new ModeClickListener());
        modeThreeItem.setOnClickListener(new ModeClickListener());
        modeFiveItem.setOnClickListener(new ModeClickListener());
        modeTenItem.setOnClickListener(new ModeClickListener());
    }

    /**
     * Maps the five rows to modes 0 to 4, in loop, single, 3, 5, 10 order, and updates the mode
     * icon. playedCount is reset so a count limit starts fresh from the moment of choosing.
     */
    public class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            modePopup.dismiss();
            playedCount = 0;
            if (v.equals(modeLoopItem)) {
                playMode = 0;
                modeBtn.setImageResource(R.drawable.circle_mode);
            } else if (v.equals(modeSingleItem)) {
                playMode = 1;
                modeBtn.setImageResource(R.drawable.single_mode);
            } else if (v.equals(modeThreeItem)) {
                playMode = 2;
                modeBtn.setImageResource(R.drawable.play3songs);
            } else if (v.equals(modeFiveItem)) {
                playMode = 3;
                modeBtn.setImageResource(R.drawable.play5songs);
            } else if (v.equals(modeTenItem)) {
                playMode = 4;
                modeBtn.setImageResource(R.drawable.play10songs);
            }
        }
    }

    /**
     * Called at setup and on every startPlayback, so the favorite icon follows the entry now at
     * position.
     */
    void refreshFavState() {
        FileModel model = currentModel();
        if (AppStorageUtil.isInDownloading(context, model)) {
            favored = true;
            favBtn.setImageResource(R.drawable.fav_true);
        } else {
            favored = false;
            favBtn.setImageResource(R.drawable.fav_false);
        }
    }

    void removeFavorite() {
        FileModel model = currentModel();
        // Un-favoriting pauses the entry's download rather than deleting it.
        AppStorageUtil.pauseDownload(context, model);
    }

    private void cancelAutoHide() {
        // Callers pair this with scheduleAutoHide to restart the 3 s countdown. Without the
        // cancel, an earlier pending hide would close the bars too soon.
        handler.removeMessages(hideWhat);
    }

    private void scheduleAutoHide() {
        handler.sendEmptyMessageDelayed(hideWhat, hideDelayMs);
    }

    /**
     * The right panel comes back only if the user left it open. The lock button is shown only
     * outside ads.
     */
    private void showControls() {
        bottomBar.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        if (rightPanelOpen) {
            rightPanel.setVisibility(View.VISIBLE);
        }
        if (!adShowing) {
            lockBtn.setVisibility(View.VISIBLE);
        } else {
            lockBtn.setVisibility(View.GONE);
        }
        controlsHidden = false;
        controlsVisible = true;
    }

    private void hideControls() {
        // The mode popup is dismissed with the bars. The lock button stays visible only when
        // locked and no ad is playing, so the user can still unlock.
        modePopup.dismiss();
        bottomBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        controlsHidden = true;
        controlsVisible = false;
        if (unlocked) {
            lockBtn.setVisibility(View.GONE);
        } else {
            if (!adShowing) {
                lockBtn.setVisibility(View.VISIBLE);
            } else {
                lockBtn.setVisibility(View.GONE);
            }
        }
    }

    public void showModePopup(View view, int xOffset, int yOffset, int gravity) {
        LogUtil.debug("=======");
        // Focusable and outside-touchable are set after showing, and update() applies them to the
        // popup on screen.
        modePopup.showAsDropDown(view, xOffset, yOffset);
        modePopup.setFocusable(true);
        modePopup.setOutsideTouchable(true);
        modePopup.update();
        modePopup.isShowing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps go to the gesture detector first. Unconsumed events get the default activity
        // handling.
        boolean evt = this.gestureDetector.onTouchEvent(event);
        if (!evt) {
            switch (event.getAction()) {
                default:
                    return super.onTouchEvent(event);
            }
        }
        return evt;
    }

    void hideAd() {
        // Hides both banner layouts and their close button for this screen, and gives the first
        // layout its hidden-state background color.
        itemDelBtn.setVisibility(View.INVISIBLE);
        advLayout.setVisibility(View.INVISIBLE);
        advLayout1.setVisibility(View.INVISIBLE);
        advLayout.setBackgroundColor(getResources().getColor(R.color.banner_bg_gone));
    }

    /**
     * Returns the file path of a randomly picked ad song, or an empty string when SongPicker has
     * none. Callers treat a non-empty result as "an ad is available". The web button is shown only
     * when the song has a non-empty getPic_s value.
     */
    String pickAdPath() {
        String pathName = "";
        SongEntity song = SongPicker.getInstance().getRandomSong(context);
        if (song != null) {
            currentSong = song;
            if (currentSong.getPic_s().length() == 0) {
                bannerWebBtn.setVisibility(View.GONE);
            } else {
                bannerWebBtn.setVisibility(View.VISIBLE);
            }
            pathName = SongPicker.getInstance().getSongFilePath(context, song);
        }
        return pathName;
    }

    FileModel currentModel() {
        // position must be within fileList, or the list access throws.
        return fileList.get(position);
    }

    /**
     * Moves to the next entry and wraps to 0 after the last one, then updates the title. Single
     * loop (mode 1) keeps the entry.
     */
    void advanceIndex() {
        if (playMode != 1) {
            position++;
        }
        // Wraps past the end. Example: 5 entries at position 4 becomes 5, which equals the size
        // and so becomes 0.
        if (position < 0) {
            position = fileList.size() - 1;
        } else if (position == fileList.size()) {
            position = 0;
        }
        FileModel model = currentModel();
        titleTv.setText(model.getName().toString());
    }

    /**
     * The adapter row is marked with progress -1 before the download service is started for that
     * index. Any exception here is caught and ignored, so a failed preload does not interrupt
     * playback.
     */
    private void downloadAt(int index, String url, FileModel model) {
        try {
            listAdapter.files.get(index).setProgress(-1);
            listAdapter.notifyDataSetChanged();
            DownloadService.startDownload(context, index, url, model);
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when streaming must not start, checking in order: no connection (the toast
     * appears only for http URLs), mobile data not allowed without Wi-Fi, then too little free
     * space. Each blocking case shows its own toast.
     */
    boolean checkNetwork(String url) {
        if (!NetworkUtil.isConnected(this)) {
            if (url.contains("http:")) {
                Toast.makeText(context, R.string.no_net_tip, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        if (AppStorageUtil.isUsing3G(context) && !NetworkUtil.isWifi(context)) {
            Toast.makeText(context, R.string.no_wifi_tip, Toast.LENGTH_LONG).show();
            return true;
        }
        if (!AppStorageUtil.hasEnoughSpace(context)) {
            Toast.makeText(context, R.string.no_save_work, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Created in a field initializer, so it runs on the activity's thread. Each message calls
     * updateProgress and schedules the next one 500 ms later. start sends one at once, and stop
     * removes the pending one to end the loop.
     */
    private final class ProgressTicker extends Handler {
        public void start() {
            sendEmptyMessage(0);
        }

        public void stop() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateProgress();
            sendEmptyMessageDelayed(0, 500);
        }
    }
}
