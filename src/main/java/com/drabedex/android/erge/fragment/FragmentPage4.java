/*
 * Shows the stored songs with states = 3 under a header that holds a looping banner and two
 * featured category tiles, and lets the user play or download each song. onActivityCreated builds
 * the adapter and header through initRecyclerView, then fills the header with loadBanner.
 * loadSongs refills the shared songEntities and fileModels lists in place, converting rows with
 * convertToFileModels and slotting ad placeholders in when a feed slot is enabled. While the
 * fragment is resumed, refreshRunnable polls the stored "main_data" value once a second and posts
 * it to handler, whose cases switch between the loading, failed and loaded views. Download
 * progress arrives as local broadcasts, which DownloadReceiver matches to rows by URL and draws
 * into the visible rows that getViewHolder finds.
 */
package com.drabedex.android.erge.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.android.erge.CommonWebActivity;
import com.drabedex.android.erge.SongSingleListActivity;
import com.drabedex.android.erge.banner.BannerHolder;
import com.drabedex.android.erge.banner.BannerItemClickListener;
import com.drabedex.android.erge.banner.ConvenientBanner;
import com.drabedex.android.erge.banner.HolderCreator;
import com.drabedex.android.erge.common.AdConfig;
import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.common.ImageLoadUtil;
import com.drabedex.android.erge.common.ResourceIds;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsEnglish.proguard.AdListAdapter;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsEnglish.proguard.FileItemChildClickListener;
import com.drabedex.android.songsEnglish.proguard.GridDividerDecoration;
import com.drabedex.android.songsEnglish.proguard.ItemClickAdapter;
import com.drabedex.android.songsEnglish.proguard.CommonViewHolder;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FragmentPage4 extends Fragment {
    View rootView;
    LinearLayout noTextLayout;
    TextView downloadNameText, resetDownloadButton;
    RecyclerView recyclerView;
    View bannerView;
    ConvenientBanner banner;

    Context context;
    private DownloadReceiver downloadReceiver;
    private FrameLayout touchLayout;
    /**
     * Becomes true only in the handler's state 3 case; after that refreshRunnable still re-posts
     * itself but stops reading "main_data".
     */
    boolean dataLoaded;
    AdListAdapter adapter;
    /**
     * songEntities and fileModels are only assigned in onActivityCreated and are otherwise cleared
     * and refilled in place, so the fileModels object given to the adapter in initRecyclerView is
     * the same list that loadSongs and DownloadReceiver later change.
     */
    List<SongEntity> songEntities;
    List<FileModel> fileModels;
    /**
     * Holds banner image URLs in the same order as loadBanner's bannerSongs list, so one banner
     * position indexes both.
     */
    List<String> picUrls;

    /**
     * Milliseconds between runs of refreshRunnable.
     */
    int refreshInterval = 1000;
    Runnable refreshRunnable = new Runnable() {
        public void run() {
            // Re-posting comes first, so the poll keeps running every refreshInterval ms until
            // onPause removes the callback, whatever the message below leads to.
            handler.postDelayed(this, refreshInterval);
            if (!dataLoaded) {
                // The stored value goes out unchanged as msg.what: handler treats 3 as loaded, 1
                // or 2 as a possible failure, 4 as a plain redraw and any other value as still
                // loading.
                int dataState = AppStorageUtil.getIntValue(context, "main_data");
                handler.sendEmptyMessage(dataState);
            }
        }
    };

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Guarded because adapter is only created in initRecyclerView.
            if (adapter != null) {
                // The redraw is sent as message 4 rather than done directly, so it is queued
                // behind any messages already waiting on the handler.
                loadSongs();
                handler.sendEmptyMessage(4);
            }
        }
    };


    /**
     * Message codes come from refreshRunnable, which sends the stored "main_data" value, and from
     * loadRunnable, which sends 4.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int state = msg.what;
            if (state == 4) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if (state == 3) {//数据加载完成
                Log.e("===tag===", "========data==3=====");
                // dataLoaded is set first, so polling stops even if a later step throws; any
                // exception in this case is dropped without a trace.
                try {
                    dataLoaded = true;
                    noTextLayout.setVisibility(View.GONE);
                    loadSongs();
                    adapter.notifyDataSetChanged();
                    loadBanner();
                } catch (Exception e) {
                }

            } else if (state == 2 || state == 1) {
                noTextLayout.setVisibility(View.GONE);
                // 1 and 2 count as failure only when no states = 3 song is stored; with at least
                // one, the empty layout just stays hidden and the current list is kept.
                List<SongEntity> songList = DatabaseFacade.querySongs(getActivity(), "states = 3");
                if (songList.size() == 0) {
                    noTextLayout.setVisibility(View.VISIBLE);
                    downloadNameText.setText("儿歌加载失败...");
                    resetDownloadButton.setVisibility(View.VISIBLE);
                }

            } else {
                // Every other value shows the empty layout as a loading indicator.
                noTextLayout.setVisibility(View.VISIBLE);
                System.out.println("========加载中=======");
            }
        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; context is captured here because the handler, the receiver
        // and loadBanner all read it.
        rootView = inflater.inflate(R.layout.fragment_1, null);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        touchLayout = (FrameLayout) rootView.findViewById(R.id.fl_touch);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        noTextLayout = (LinearLayout) rootView.findViewById(R.id.no_txt_lin);
        downloadNameText = (TextView) rootView.findViewById(R.id.user_download_name_text);
        resetDownloadButton = (TextView) rootView.findViewById(R.id.reset_download);

        // The empty layout is shown and then hidden at once; initRecyclerView shows it again when
        // no states = 3 song exists.
        noTextLayout.setVisibility(View.VISIBLE);
        songEntities = new ArrayList<>();
        fileModels = new ArrayList<>();
        picUrls = new ArrayList<>();

        noTextLayout.setVisibility(View.GONE);
        // initRecyclerView must run before loadBanner: it creates the adapter and assigns
        // bannerView from the header it adds, and loadBanner reads bannerView without a null
        // check.
        initRecyclerView();
        loadBanner();
        // The device info upload is delayed 300 ms on a separate Handler, so it does not run
        // inside this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppStorageUtil.uploadDeviceInfo(context);
            }
        }, 300L);

        resetDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts ServiceSongData; its result reaches the screen only through
                // refreshRunnable's polling of "main_data", which keeps running while dataLoaded
                // is false.
                resetDownloadButton.setVisibility(View.GONE);
                downloadNameText.setText("儿歌加载中...");
                getActivity().startService(new Intent(getActivity(), ServiceSongData.class));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages turn every 5000 ms only while the fragment is resumed.
        if (banner != null)
            banner.startTurning(5000L);
        // The poll, the banner turning and the receiver start here and stop in onPause, so each
        // resume registers one fresh DownloadReceiver.
        handler.postDelayed(refreshRunnable, refreshInterval);
        // Rows pick up what changed while the tab was away, such as downloads finished elsewhere.
        handler.post(loadRunnable);
        registerDownloadReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null)
            banner.stopTurning();
        // Only the poll is removed; a loadRunnable post still pending will run.
        handler.removeCallbacks(refreshRunnable);
        unregisterDownloadReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's ad loops end with the list they fill.
        if (adapter != null)
            adapter.release();
    }


    /**
     * Fills the header: a looping banner of states = 2 songs in vipResourceId, plus two featured
     * category tiles from monitorId. Requires bannerView to be set.
     */
    void loadBanner() {
        // Banner height keeps a 268:720 ratio to screen width: on a 1080-pixel-wide screen 268 *
        // 1080 / 720 = 402, plus 1 gives 403.
        banner = (ConvenientBanner) bannerView.findViewById(R.id.convenientBanner);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        int bannerHeight = ((int) (268 * screenWidth * 1f / 720 + 1));
        banner.setMinimumHeight(bannerHeight);
        banner.setCanLoop(true);

        // Each banner song's getPic_s is a page image and its getPlayurl picks what a tap does;
        // the list is final so the click listener below reads the same rows that fill picUrls.
        final List<SongEntity> bannerSongs = DatabaseFacade.querySongs(getActivity(), " states = 2 and catid = " + ResourceIds.ItemIds.vipResourceId + " ");
        int length = bannerSongs.size();
        // Cleared first because loadBanner runs again from handler state 3 and would otherwise
        // append a second copy of every image.
        picUrls.clear();
        for (int i = 0; i < length; i++) {
            picUrls.add(bannerSongs.get(i).getPic_s());
        }
        // setPages builds a BannerHolder per page through the creator; the indicator and the click
        // listener are chained onto its result.
        banner.setPages(new HolderCreator() {
                    @Override
                    public Object createHolder() {
                        return newHolder();
                    }

                    public BannerHolder newHolder() {
                        return new BannerHolder();
                    }
                }, picUrls)

                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new BannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position is the page index, which matches bannerSongs because picUrls
                        // was filled in the same order.
                        SongEntity bannerSong = bannerSongs.get(position);
                        LogUtil.log("===FragmentPage1===getPlayurl_h===" + bannerSong.getPlayurl_h());
                        // getPlayurl holds the action code and getPlayurl_h its argument: "4"
                        // plays a song by conid, "3" opens a category by catid, "2" opens
                        // getPlayurl_h as a web page, and any other code does nothing.
                        String action = bannerSong.getPlayurl();
                        if ("4".equals(action)) {
                            // numericId lets only a plain integer reach the SQL condition; any
                            // other argument ends the click.
                            String conid = numericId(bannerSong.getPlayurl_h());
                            if (conid == null) {
                                return;
                            }
                            List<SongEntity> foundSongs = DatabaseFacade.querySongs(getActivity(), " states = 0 and conid = " + conid);
                            if (foundSongs.size() > 0) {
                                SongEntity song = foundSongs.get(0);
                                // The whole category of the found song is played, starting at that
                                // song.
                                List<SongEntity> songList = DatabaseFacade.querySongs(getActivity(), " catid = " + song.getCatid() + " and states = 0 ");
                                if (songList != null && songList.size() > 0) {
                                    // startIndex falls back to 0 when the song is not found in
                                    // its category list.
                                    int startIndex = indexOfEntity(songList, song);
                                    AppStorageUtil.playVideoList(convertToFileModels(songList), getActivity(), startIndex);
                                }
                            }

                        } else if ("3".equals(action)) {
                            String conid = numericId(bannerSong.getPlayurl_h());
                            if (conid == null) {
                                return;
                            }
                            List<AgeEntity> ageList = DatabaseFacade.queryAges(getActivity(), " states = 0 and catid = " + conid);
                            if (ageList.size() > 0) {
                                AgeEntity age = ageList.get(0);
                                String title = age.getCatname();
                                String img = age.getCatpic();
                                int catid = Integer.parseInt(conid);
                                // The category screen gets its title, image and id as extras.
                                Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("img", img);
                                intent.putExtra("catid", catid);
                                startActivity(intent);
                            }

                        } else if ("2".equals(action)) {
                            String webUrl = bannerSong.getPlayurl_h();
                            // Started through context rather than the fragment, with the
                            // getPlayurl_h value passed as "url".
                            Intent intent = new Intent(context, CommonWebActivity.class);
                            intent.putExtra("url", webUrl);
                            context.startActivity(intent);
                        }
                    }
                });

        // Featured tiles come from the first two songs in monitorId, whose getPlayurl values are
        // category ids; with fewer than two songs, or either category missing, the tiles keep
        // whatever they showed before.
        List<SongEntity> featuredSongs = DatabaseFacade.querySongs(getActivity(), " states = 2 and catid = " + ResourceIds.ItemIds.monitorId + " ");
        if (featuredSongs.size() > 1) {
            String featuredCatid1 = numericId(featuredSongs.get(0).getPlayurl());
            String featuredCatid2 = numericId(featuredSongs.get(1).getPlayurl());
            List<AgeEntity> ageList1 = featuredCatid1 == null ? new ArrayList<AgeEntity>()
                    : DatabaseFacade.queryAges(getActivity(), " states = 0 and catid = " + featuredCatid1);
            List<AgeEntity> ageList2 = featuredCatid2 == null ? new ArrayList<AgeEntity>()
                    : DatabaseFacade.queryAges(getActivity(), " states = 0 and catid = " + featuredCatid2);

            if (ageList1.size() > 0 && ageList2.size() > 0) {
                AgeEntity ageEntity1 = ageList1.get(0);
                AgeEntity ageEntity2 = ageList2.get(0);
                final String firstCatpic = ageEntity1.getCatpic();
                final String lastCatpic = ageEntity2.getCatpic();
                ImageView imgView1 = (ImageView) bannerView.findViewById(R.id.news_pic);

                // An empty catpic shows item_loading1 instead of loading an image.
                if (firstCatpic.length() == 0) {
                    imgView1.setImageResource(R.drawable.item_loading1);
                } else {
                    ImageLoadUtil.loadImageWithSize(context, imgView1, firstCatpic, R.drawable.item_loading, R.drawable.item_loading);
                }

                // Each tile is full width and half the height of a 270:480 box: on a 1080-pixel
                // screen 1080 * 270 / 480 / 2 = 303.75, truncated to 303; both tiles share this
                // one params object.
                FrameLayout.LayoutParams tileParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, (int) (screenWidth * 270f / 480 / 2));
                imgView1.setLayoutParams(tileParams);


                ImageView imgView2 = (ImageView) bannerView.findViewById(R.id.news_pic1);
                imgView2.setLayoutParams(tileParams);

                if (lastCatpic.length() == 0) {
                    imgView2.setImageResource(R.drawable.item_loading1);
                } else {
                    ImageLoadUtil.loadImageWithSize(context, imgView2, lastCatpic, R.drawable.item_loading, R.drawable.item_loading);
                }

                // Captured as final locals so the listeners below keep this call's values even if
                // loadBanner runs again.
                final String firstCatname = ageEntity1.getCatname();
                final String lastCatname = ageEntity2.getCatname();
                final int firstCatId = ageEntity1.getCatid();
                final int lastCatId = ageEntity2.getCatid();


                TextView newsTitle = (TextView) bannerView.findViewById(R.id.news_title);
                newsTitle.setText(firstCatname);
                TextView newsTitle1 = (TextView) bannerView.findViewById(R.id.news_title1);
                newsTitle1.setText(lastCatname);
                TextView introText = (TextView) bannerView.findViewById(R.id.down_ok);
                introText.setText(ageEntity1.getIntroduction());
                TextView introText1 = (TextView) bannerView.findViewById(R.id.down_ok1);
                introText1.setText(ageEntity2.getIntroduction());

                // Each tile opens SongSingleListActivity for its own category.
                imgView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", firstCatname);
                        intent.putExtra("img", firstCatpic);
                        intent.putExtra("catid", firstCatId);
                        startActivity(intent);
                    }
                });

                imgView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), SongSingleListActivity.class);
                        intent.putExtra("title", lastCatname);
                        intent.putExtra("img", lastCatpic);
                        intent.putExtra("catid", lastCatId);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Refills songEntities and fileModels from the stored states = 3 songs that
     * AppStorageUtil.findLocalSongs returns; when the query gives nothing, both lists keep their
     * previous content.
     */
    void loadSongs() {
        List<SongEntity> list = DatabaseFacade.querySongs(getActivity(), "states = 3");
        if (list != null && list.size() > 0) {
            songEntities.clear();
            fileModels.clear();
            songEntities.addAll(AppStorageUtil.findLocalSongs(getActivity(), list));

            if (songEntities != null && songEntities.size() > 0) {
                fileModels.addAll(convertToFileModels(songEntities));
            }
            final List<FileModel> fileModelList = new ArrayList<>();
            boolean adEnable = false;
            // Ads are interleaved if any of feed slots 0, 1 or 2 is enabled.
            if (AdConfig.getInstance().isFeedSlotEnabled(getActivity(), 0) ||
                    AdConfig.getInstance().isFeedSlotEnabled(getActivity(), 1) ||
                    AdConfig.getInstance().isFeedSlotEnabled(getActivity(), 2))
                adEnable = true;

            if (adEnable) {
                int count = fileModels.size();
                for (int i = 0; i < count; i++) {
                    FileModel ad = new FileModel();
                    // An ad placeholder goes before song 3 and then before every sixth song after
                    // it (9, 15, ...): ten songs give s0 s1 s2 ad s3 s4 s5 s6 s7 s8 ad s9, twelve
                    // rows in all.
                    if (i == 3 || (i > 3 && ((i - 3) % 6 == 0))) {
                        ad.setSongAd(1);
                        fileModelList.add(ad);
                    }
                    FileModel songItem = fileModels.get(i);
                    // bh records each song's index among the songs alone, so the ad rows ahead of
                    // it do not shift it.
                    songItem.setBh(i);
                    songItem.setSongAd(0);
                    fileModelList.add(songItem);
                }
                // The interleaved copy replaces the content in place, keeping the same list
                // object.
                fileModels.clear();
                fileModels.addAll(fileModelList);
            }

        }
    }

    /**
     * Builds one FileModel per song, taking the download progress from the first states = 0 file
     * row with the same URL, or 0 when there is none; fileid and conid both carry the song's
     * conid, and every row gets status 7.
     */
    List<FileModel> convertToFileModels(List<SongEntity> songs) {
        List<FileModel> fileModels = new ArrayList<>();
        for (SongEntity item : songs) {//SongEntity--->FileModel
            FileModel fileModel = new FileModel();
            fileModel.setFileid(item.getConid());
            fileModel.setCatid(item.getCatid());
            fileModel.setCatName(item.getCatName());
            fileModel.setConid(item.getConid());
            fileModel.setImg(item.getPic_s());
            fileModel.setIsPaused(0);
            fileModel.setName(item.getTitle());
            // Single quotes in the URL are doubled so it stays one SQL string literal; a null URL
            // becomes the text "null" through String.valueOf.
            List<FileModel> fileModelList = DatabaseFacade.queryFiles(getActivity(), " states = 0 and url = '"
                    + String.valueOf(item.getPlayurl()).replace("'", "''") + "' ");
            if (fileModelList != null && fileModelList.size() > 0) {
                fileModel.setProgress(fileModelList.get(0).getProgress());//下载进度
            } else {
                fileModel.setProgress(0);
            }
            // updateTime is the current time in milliseconds, as a string.
            fileModel.setUpdateTime(new Date().getTime() + "");
            fileModel.setUrl(item.getPlayurl());
            fileModel.setDownloadPerSize("");
            fileModel.setStatus(7);
            fileModels.add(fileModel);
        }
        return fileModels;
    }

    /**
     * Loads the songs, builds the adapter over fileModels with a song layout and an ad layout,
     * adds the banner header and wires row and download-button clicks.
     */
    public void initRecyclerView() {
        loadSongs();
        if (songEntities.size() == 0) {
            // bannerView is still null on the first call, since it is assigned below, so only the
            // empty layout and the client-version reset take effect then.
            if (bannerView != null)
                bannerView.setVisibility(View.GONE);
            noTextLayout.setVisibility(View.VISIBLE);
            DatabaseFacade.clearClientVersions(getActivity());
        }

        // layoutManager must exist before any download event, since getViewHolder reads it.
        layoutManager = new LinearLayoutManager(context);
        adapter = new AdListAdapter(getActivity(), fileModels, R.layout.item_choice, R.layout.item_choice_ad);
        recyclerView.setAdapter(adapter);
        // addHeaderView returns the inflated header, which loadBanner fills; this header row is
        // why getViewHolder adds 1 to the child index.
        bannerView = adapter.addHeaderView(R.layout.viewpage_layout_banner);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItemClickListener(new ItemClickAdapter.ItemClickListener<FileModel>() {
            @Override
            public void onItemClick(View view, int position, int dataPosition, FileModel item) {
                // Ad rows, whose getSongAd is not 0, ignore clicks.
                if (item.getSongAd() == 0) {
                    List<FileModel> songs = new ArrayList<>();
                    songs.addAll(fileModels);

                    // The play list is a copy without ad rows, so dataPosition is recomputed as the
                    // song's index in that copy; matching is by fileid.
                    Iterator<FileModel> iterator = songs.iterator();

                    while (iterator.hasNext()) {
                        if (iterator.next().getSongAd() != 0)
                            iterator.remove();

                    }

                    // position of the clicked song in the list without ad items
                    for (int i = 0; i < songs.size(); i++) {
                        // For example, with an ad at index 3, the song at data index 6 is index 5
                        // in the copy; if no fileid matches, the adapter's dataPosition is used
                        // unchanged.
                        if (songs.get(i).getFileid() == item.getFileid())
                            dataPosition = i;
                    }

                    AppStorageUtil.playVideoList(songs, context, dataPosition);
                }
            }
        });

        // A second listener of a different type handles the download button inside a row and
        // passes its position on as the data index.
        adapter.setItemClickListener(new FileItemChildClickListener<FileModel>() {
            @Override
            public void onItemChildClick(View view, int position, FileModel item) {//点击下载按钮
                startDownload(position, item.getUrl(), item);
            }
        });

        recyclerView.addItemDecoration(new GridDividerDecoration(ContextCompat.getColor(getActivity(), R.color.common_divider_narrow), 1, 0, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


    }


    /**
     * Set in initRecyclerView and read by getViewHolder.
     */
    LinearLayoutManager layoutManager;

    private void registerDownloadReceiver() {
        // A new receiver is made on every registration and listens for both actions through
        // LocalBroadcastManager, so only broadcasts sent inside this app arrive.
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
        filter.addAction("com.drabedex.android.songsbedtimestory:action_alert_show");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(downloadReceiver, filter);
    }

    private void unregisterDownloadReceiver() {
        // Skips when nothing was ever registered.
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
    }


    private void startDownload(int position, String url, FileModel fileModel) {
        // The visible row, if any, switches at once to the "等待" (waiting) text before the service
        // reports back.
        CommonViewHolder holder = getViewHolder(position);
        if (holder != null) {
            holder.setVisibility(R.id.down_img, View.GONE);
            holder.setVisibility(R.id.numbercircleprogress_bar, View.GONE);
            TextView downtext = (TextView) holder.findView(R.id.down_ok);
            downtext.setVisibility(View.VISIBLE);
            downtext.setText("等待");
        }


        // position is taken as an index into the adapter's data; the same position is passed to
        // the download service.
        FileModel item = adapter.getItem(position);
        // Progress -1 is set on the adapter's item before the service is started.
        item.setProgress(-1);

        DownloadService.startDownload(getActivity(), position, url, fileModel);//启动下载
    }

    // Returns the value as a plain integer literal, or null if it is not numeric
    private static String numericId(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Surrounding spaces are dropped and the number is rewritten, so " 042 " gives "42";
            // text outside long range or with other characters gives null.
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // To find the index of the item in the dataSource List
    private int indexOfEntity(List<SongEntity> songEntities, SongEntity entity) {
        // If several rows share the conid, the last one's index is returned; no match leaves 0.
        int index = 0;
        int size = songEntities.size();
        for (int i = 0; i < size; i++) {
            SongEntity model = songEntities.get(i);
            if (model.getConid() == entity.getConid()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Works only for positions currently on screen: position minus the first visible position,
     * plus 1 for the header, is the child index. Rows above or below the screen give null.
     */
    private CommonViewHolder getViewHolder(int position) {
        // With first visible row 5 and position 7, i is 2 and child 3 is read; position 4 gives i
        // = -1 and null.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int i = position - firstItem;
        if (i >= 0) {
            View view = recyclerView.getChildAt(i + 1);
            // A row below the screen has no child view, so it gives null as well.
            if (view != null && recyclerView.getChildViewHolder(view) != null) {
                return (CommonViewHolder) recyclerView.getChildViewHolder(view);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The position extra is only checked for -1; rows are matched by URL, so every row with that
     * URL is updated wherever it sits in the list.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.drabedex.android.songsbedtimestory:action_download_broad_cast")) {
                int position = intent.getIntExtra("extra_position", -1);
                FileModel fileModel = (FileModel) intent.getSerializableExtra("extra_app_info");
                if (fileModel == null || position == -1) {
                    return;
                }

                // Each row is handled in its own try, so one failing row does not stop the others.
                int count = fileModels.size();
                for (int i = 0; i < count; i++) {
                    try {
                        FileModel model = fileModels.get(i);
                        CommonViewHolder holder = getViewHolder(i);
                        if (!fileModel.getUrl().equals(model.getUrl())) {

                        } else {
                            // Status 4 only updates the model; 5 marks an error and clears the
                            // speed text; 1 shows waiting; 3 shows the donut with the new
                            // progress; 6 stores the final progress and shows the downloaded text;
                            // other codes change nothing. View changes reach only rows on screen,
                            // since holder is null otherwise.
                            int status = fileModel.getStatus();
                            switch (status) {
                                case 4:
                                    model.setStatus(4);
                                    break;
                                case 5:
                                    model.setStatus(5);
                                    //下载错误
                                    model.setDownloadPerSize("");
                                    if (holder != null) {
                                        holder.setVisibility(R.id.down_img, View.GONE);
                                        holder.setVisibility(R.id.numbercircleprogress_bar, View.GONE);
                                        TextView downtext = (TextView) holder.findView(R.id.down_ok);
                                        downtext.setVisibility(View.VISIBLE);
                                        downtext.setText("错误");
                                    }
                                    break;
                                case 1:
                                    model.setStatus(1);
                                    //下载等待
                                    if (holder != null) {
                                        holder.setVisibility(R.id.down_img, View.GONE);
                                        holder.setVisibility(R.id.numbercircleprogress_bar, View.GONE);
                                        TextView downtext = (TextView) holder.findView(R.id.down_ok);
                                        downtext.setVisibility(View.VISIBLE);
                                        downtext.setText("等待");
                                    }
                                    break;
                                case 3:
                                    model.setStatus(3);
                                    model.setProgress(fileModel.getProgress());
                                    model.setDownloadPerSize(fileModel.getDownloadPerSize());//下载速度

                                    //下载中
                                    if (holder != null) {
                                        holder.setVisibility(R.id.down_img, View.GONE);
                                        holder.setVisibility(R.id.down_ok, View.GONE);
                                        DonutProgress roundProgressBar = (DonutProgress) holder.findView(R.id.numbercircleprogress_bar);
                                        roundProgressBar.setVisibility(View.VISIBLE);
                                        // The progress drawn comes from the model just updated,
                                        // not straight from the broadcast.
                                        roundProgressBar.setProgress(model.getProgress());
                                    }
                                    break;
                                case 6:
                                    model.setStatus(6);
                                    model.setProgress(fileModel.getProgress());
                                    model.setDownloadPerSize(fileModel.getDownloadPerSize());

                                    //下载完成
                                    if (holder != null) {
                                        holder.setVisibility(R.id.down_img, View.GONE);
                                        holder.setVisibility(R.id.numbercircleprogress_bar, View.GONE);
                                        TextView downtext = (TextView) holder.findView(R.id.down_ok);
                                        downtext.setVisibility(View.VISIBLE);
                                        downtext.setText("已下载");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Exception e) {

                    }
                }


            } else if (action.equals("com.drabedex.android.songsbedtimestory:action_alert_show")) {
                // extra_tag is the URL to restart if the user agrees to download over a 2G/3G/4G
                // network.
                final String url = intent.getStringExtra("extra_tag");
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.box_pop);

                TextView textView = (TextView) dialog.getWindow().findViewById(R.id.txt_2);
                textView.setText("是否开启2G/3G/4G网络下载");

                dialog.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On OK, AppStorageUtil.clearDownloading runs first, then every row with
                        // that URL is started again with its row index as position.
                        AppStorageUtil.clearDownloading(getActivity());
                        //重新下载
                        try {
                            int count = fileModels.size();
                            for (int i = 0; i < count; i++) {
                                FileModel model = fileModels.get(i);
                                // Ad rows have no URL.
                                if (url.equals(model.getUrl())) {
                                    DownloadService.startDownload(getActivity(), i, model.getUrl(), model);
                                }
                            }
                        } catch (Exception e) {

                        }
                        dialog.dismiss();
                    }
                });

                // Cancel only closes the dialog; nothing is restarted.
                dialog.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }
    }

}
