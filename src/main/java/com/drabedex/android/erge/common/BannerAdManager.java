/*
 * Rotates ads inside a list of host views on a Handler timer. start posts a task that calls
 * loadBanner and then reposts itself with refreshIntervalMs, which loadBanner may have just
 * changed from the ads_3 setting. loadBanner checks AdConfig's gate, parses provider ids, empties
 * the hosts and sends each host down one provider path: Baidu, TouTiao, both mixed, or the XW
 * loader. Those paths inflate view_banner into the host and fill its halves from asynchronous
 * callbacks. showBanner and hideBanner switch all hosts and the placeholder image together.
 */
package com.drabedex.android.erge.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.a_2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.drabedex.android.childDanceClassic.adszm.ZMWebActivity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.AdxWorkAdLoader;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdEntity;
import com.drabedex.android.erge.PermissionManager;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class BannerAdManager {
    /**
     * These are static, so every instance shares the activity, placeholder and host list passed to
     * the latest constructor, and callbacks from any instance act on those.
     */
    private static Activity activity;
    private static ImageView placeholderView;
    private static List<View> bannerViews;
    int refreshCount=0;
    /**
     * This is the delay between refreshes in ms; loadBanner overwrites it with the configured
     * seconds times 1000, so 30 becomes 30000.
     */
    int refreshIntervalMs =12000;
    /**
     * Built without a Looper argument, so it posts to the thread that constructs this object,
     * which must have a Looper; all ad loading and view changes from the timer run there.
     */
    private android.os.Handler handler = new Handler();
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // loadBanner runs before the repost, so an interval read from ads_3 already applies to
            // this next delay. A configured 0 reposts immediately.
            loadBanner();
            handler.postDelayed(this, refreshIntervalMs);
            refreshCount++;
        }
    };
    /**
     * The constructor only stores the references; nothing loads until start or show.
     */
    public BannerAdManager(Activity context, List<View> bannerLayout,ImageView imageView) {
        this.bannerViews = bannerLayout;
        this.activity = context;
        this.placeholderView = imageView;
    }
    /**
     * The first load comes one second after start. Calling start twice queues the task twice, and
     * each copy reposts itself, giving two refresh chains until removeCallbacks.
     */
    public void start(){
            System.out.println("============showBannerStatic33333===");
            handler.postDelayed(refreshTask, 1000);
    }
    /**
     * Unlike pause, stop also hides and empties every host, and nothing reloads until start or
     * show is called again.
     */
    public void stop(){
        handler.removeCallbacks(refreshTask);
        hideBanner();
        clearBanners();
    }
    public void show(){
        start();
        showBanner();
    }

    /**
     * The current ads stay on screen; only later refreshes stop, and start resumes them.
     */
    public void pause(){
        cancelRefresh();
    }
    private void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    //广告模块代码

    LinearLayout toLinearLayout(View view) {
        // Each call resets the host to 320x50 dp, top-centred FrameLayout params. A failure there
        // is only printed, but the cast below sits outside the try, so a host that is not a
        // LinearLayout throws ClassCastException to the caller.
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(activity,320), dpToPx(activity,50));
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(params);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return (LinearLayout) view;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest, so 50 dp at density 2.75 gives 137.5 + 0.5
     * = 138 px. For negative dp the cast truncates toward zero, so -16 dp at density 3 gives
     * -47.5, then -47.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    void clearBanners() {
        // Removing the children drops the inflated view_banner and any ad view in it; the hosts
        // themselves stay in the list.
        int size = bannerViews.size();
        for (int i = 0; i < size; i++) {
            toLinearLayout(bannerViews.get(i)).removeAllViews();
        }
    }
    void setBannersVisibility(int visibility){
        int size = bannerViews.size();
        for (int i = 0; i < size; i++) {
            toLinearLayout(bannerViews.get(i)).setVisibility(visibility);
        }
    }

    /**
     * The placeholder becomes visible here, so ad callbacks that want only the ad hide it again
     * right after. Only the first host changes background colour.
     */
    void showBanner() {
        placeholderView.setVisibility(View.VISIBLE);
        setBannersVisibility(View.VISIBLE);
        if(bannerViews.size()>0){
            toLinearLayout(bannerViews.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg));
        }
    }

    /**
     * This is also the close button's action, so one tap hides every host and the placeholder, not
     * just the tapped banner.
     */
    public void hideBanner() {
        placeholderView.setVisibility(View.INVISIBLE);
        setBannersVisibility(View.INVISIBLE);
        if(bannerViews.size()>0){
            toLinearLayout(bannerViews.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
        }
    }


    void loadBanner() {
        try {
           // This check runs on every refresh. When it fails, new loads stop, but the ads already
           // shown are not cleared.
           if(!AdConfig.getInstance().isAdEnabled(activity)) return;
            String settingString = AppStorageUtil.getSettingString(activity, "ads_3");
            Log.e("====myBanner==", settingString);
            //limit
            // type,1,1,  banner
            // 1,1,1,  bd
            // 1,1,1,  tt
            // 1,1,1,  xw
            int menuAdsConfig=0;
            int MAX_ADS_COUNT = 0,MAX_AD_CLICK_COUNT = 0,configType=0,random=0,randomLimit=0,randomType=0;
            String baiduAppId="",baiduLeftId="",baiduRightId="",touTiaoAppId="",touTiaoLeftId="",touTiaoRightId="",xwAppId="",xwSlotId="",xwKey="";
            // Expected form: four ';' entries,
            // "type,seconds,maxCount,provider;baiduApp,left,right;ttApp,left,right;xwApp,slot,key".
            // With fewer than four entries nothing is parsed, the hosts are still cleared, and no
            // provider is loaded. Any exception, such as a non-numeric field or a missing setting,
            // is printed and ends this pass, while the timer keeps running.
            String[] adsConfs = settingString.split(";");

            if (adsConfs.length >=4) {
                String[] config_banner = adsConfs[0].split(",");
                // A first entry with fewer than four fields leaves configType at 0 without
                // returning here; that later leads to no load.
                if (config_banner.length >= 4) {
                    configType = Integer.parseInt(config_banner[0]);
                    refreshIntervalMs = Integer.parseInt(config_banner[1])*1000;//时间我这边传秒 需要变成毫秒
                    MAX_ADS_COUNT = Integer.parseInt(config_banner[2]);
                    menuAdsConfig = Integer.parseInt(config_banner[3]);
                    // A type of 0 returns before clearBanners, so the old ads stay, but
                    // refreshIntervalMs has already been updated.
                    if (configType == 0) return;
                }
                String[] config_bd = adsConfs[1].split(",");
                if (config_bd.length >= 3) {
                    baiduAppId = config_bd[0];
                    baiduLeftId = config_bd[1];
                    baiduRightId = config_bd[2];
                }
                String[] config_tt = adsConfs[2].split(",");
                if (config_tt.length >= 3) {
                    touTiaoAppId = config_tt[0];
                    touTiaoLeftId = config_tt[1];
                    touTiaoRightId = config_tt[2];
                }
                String[] config_xw = adsConfs[3].split(",");
                if (config_xw.length >= 3) {
                    xwAppId = config_xw[0];
                    xwSlotId = config_xw[1];
                    xwKey = config_xw[2];
                }
            }
            // The hosts are emptied before the provider choice, so a pass that picks nothing
            // leaves them blank.
            clearBanners();
            if (configType >0) {
                MAX_AD_CLICK_COUNT = MAX_ADS_COUNT + 0;
            }
            // weighted random pick; only type 4 has a non-zero weight
            random = randomBelow(MAX_AD_CLICK_COUNT);
            randomLimit=-1;
            // A negative count can give a draw of 0 or less, for example -5 with random 0.5 gives
            // -1.5 truncated to -1, which skips the chain.
            if(random>0){
                randomType=0;
                if (random <= randomType) {
                    randomLimit = 0;
                } else {
                    randomType += 0;
                    if (random <= randomType) {
                        randomLimit = 1;
                    } else {
                        randomType += 0;
                        if (random <= randomType) {
                            randomLimit = 2;
                        } else {
                            randomType += 0;
                            if (random <= randomType) {
                                randomLimit = 3;
                            } else {
                                randomType += MAX_AD_CLICK_COUNT;
                                if (random <= randomType) {
                                    randomLimit = 4;
                                }
                            }
                        }
                    }
                }
            }
            Log.e("====myBanner=","===type==="+randomLimit);
            // The placeholder is hidden before any request. A provider value outside 1 to 4 loads
            // nothing and leaves both the hosts and the placeholder hidden.
            if(randomLimit==4) {
                placeholderView.setVisibility(View.INVISIBLE);

                if(menuAdsConfig==1) {
                    addBaiduNativeBanners(baiduAppId.trim(),baiduLeftId.trim(),baiduRightId.trim());
                }else if(menuAdsConfig==2) {
                    addTouTiaoBanners(touTiaoAppId.trim(),touTiaoLeftId.trim(),touTiaoRightId.trim());
                }else if(menuAdsConfig==3) {
                    // Mixed mode puts a TouTiao ad on the left and a Baidu ad on the right, using
                    // the Baidu left-slot id for that right half.
                    addMixedBanners(touTiaoAppId.trim(),touTiaoLeftId.trim(),baiduAppId.trim(),baiduLeftId.trim());
                }
                else if(menuAdsConfig==4) {
                    // The XW path takes its three ids from the fourth entry.
                    addXwAdBanners(xwAppId.trim(),xwSlotId.trim(),xwKey.trim());
               }
            }
        } catch (Exception e) {
               e.printStackTrace();
            }
    }

    /**
     * Math.random lies in [0, 1), so for max >= 1 the truncated result is in [1, max]; for
     * example, max 5 with 0.99 gives 5.95, then 5.
     */
    private  int randomBelow(int max) {
        double random = Math.random();
        return (int)(max * random + 1);   // [1, max]
    }

    /**
     * Each host gets its own view_banner copy with a left and a right request.
     */
    private void addBaiduNativeBanners(String appId,String leftId,String rightId) {
        int size = bannerViews.size();
        for (int i = 0; i < size; i++) {
            addBaiduNativeBanner(appId,leftId,rightId, toLinearLayout(bannerViews.get(i)));
        }
    }

    /**
     * There is one object per side for the whole manager. Each host's request replaces the
     * previous host's object here, so with several hosts only the last one is held.
     */
    com.baidu.mobad.feeds.a leftFeedAd =null;
    com.baidu.mobad.feeds.a rightFeedAd=null;

    private void addBaiduNativeBanner(String appId,String leftSlotId,String rightSlotId, final LinearLayout bannerView) {
        // Any previous ad view in the host is cleared before the new layout goes in; its rel_left
        // and rel_right halves take the two requests.
        bannerView.removeAllViews();
        //===================百度===================
        View layout  = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerView.addView(layout);
       RelativeLayout rel_left  = (RelativeLayout) layout.findViewById(R.id.rel_left);
        RelativeLayout rel_right  = (RelativeLayout) layout.findViewById(R.id.rel_right);

        loadBaiduLeftAd( appId,leftSlotId,rel_left);
        loadBaiduRightAd( appId,rightSlotId,rel_right);
        //===================百度end===================
    }

    private void loadBaiduLeftAd(String appId, String slotId,  final RelativeLayout rel_baidu) {
        a_2.a(activity, appId);
        // An earlier left object has a() called and is dropped before the new one for this slot is
        // created.
        if(leftFeedAd!=null){
            leftFeedAd.a();
            leftFeedAd =null;
        }

        leftFeedAd = new com.baidu.mobad.feeds.a(activity, slotId,
                 new com.baidu.mobad.feeds.a.a_2() {

                     @Override
                     public void a(NativeErrorCode errorCode) {
                         // 广告请求失败的回调，参考 NativeErrorCode 说明
                         Log.w("==========", "onNativeFail reason:" + errorCode.name());
                     }

                     @Override
                     public void a(List<NativeResponse> responses) {
                         // 每次请求可返回多条广告
                         if (responses != null && responses.size() > 0) {
                             // Only the first response is used, even if several come back.
                             final NativeResponse nrAd = responses.get(0);
                             Log.e("====tag==",responses.size()+"=="+nrAd.c());
                             // showBanner turns the placeholder on, so the next line turns it off
                             // again.
                             showBanner();
                             placeholderView.setVisibility(View.INVISIBLE);

                             nrAd.a(rel_baidu);
                             TextView textView_title = (TextView) rel_baidu.findViewById(R.id.tv_title);
                             TextView textView_content = (TextView) rel_baidu.findViewById(R.id.tv_mark);
                             String title = nrAd.a();
                             String mark = nrAd.b();
                             // Title and mark keep the layout's own text when the response gives
                             // null or empty strings.
                             if (title != null && title.length() > 0) {
                                 textView_title.setText(nrAd.a());
                             }
                             if (mark != null && mark.length() > 0) {
                                 textView_content.setText(nrAd.b());
                             }

                             rel_baidu.setOnClickListener(new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {
                                     nrAd.b(v);
                                 }
                             });
                         }

                     }
                 });



        final com.baidu.mobad.feeds.d requestParameters = new com.baidu.mobad.feeds.d.a()
                .a(1)
                .a();

        leftFeedAd.a(requestParameters);
    }

    private void loadBaiduRightAd(String appId, String slotId,  final RelativeLayout rel_baidu) {
        a_2.a(activity, appId);
        if(rightFeedAd!=null){
            rightFeedAd.a();
            rightFeedAd =null;
        }

        // The close button is wired before the request. It is hidden when the right request fails
        // and shown when it succeeds.
        final ImageView closeButton = (ImageView) rel_baidu.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBanner();
            }
        });
        rightFeedAd = new com.baidu.mobad.feeds.a(activity, slotId,
                new com.baidu.mobad.feeds.a.a_2() {

                    @Override
                    public void a(NativeErrorCode errorCode) {
                        // 广告请求失败的回调，参考 NativeErrorCode 说明
                        Log.w("==========", "onNativeFail reason:" + errorCode.name());
                        closeButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void a(List<NativeResponse> responses) {
                        // 每次请求可返回多条广告
                        if (responses != null && responses.size() > 0) {
                            closeButton.setVisibility(View.VISIBLE);
                            final NativeResponse nrAd = responses.get(0);
                            Log.e("====tag==",responses.size()+"=22="+nrAd.c());
                            showBanner();
                            placeholderView.setVisibility(View.INVISIBLE);
                            nrAd.a(rel_baidu);

                            ImageView imageViewLeft = (ImageView) rel_baidu.findViewById(R.id.zmt_item_ad_imageView1);
                            // A non-empty c() string is loaded with Glide into
                            // zmt_item_ad_imageView1; otherwise the banner_bg drawable is shown.
                            if (nrAd.c() != null && !nrAd.c().equals("")) {
                                com.bumptech.glide.Glide.with(activity).load(nrAd.c()).into(imageViewLeft);
                            } else {
                                imageViewLeft.setImageResource(R.drawable.banner_bg);
                            }
                            rel_baidu.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    nrAd.b(v);
                                }
                            });
                        }

                    }
                });



        final com.baidu.mobad.feeds.d requestParameters = new com.baidu.mobad.feeds.d.a()
                .a(1)
                .a();

        rightFeedAd.a(requestParameters);
    }

    //=====================头条===========================

    private void addTouTiaoBanners(String appId,String leftId,String rightId) {
        int size = bannerViews.size();
        for (int i = 0; i < size; i++) {
            addTouTiaoBanner(appId,leftId,rightId, toLinearLayout(bannerViews.get(i)));
        }
    }

    private void addTouTiaoBanner(String appId,String leftSlotId,String rightSlotId, final LinearLayout bannerView) {
        bannerView.removeAllViews();
        View layout  = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerView.addView(layout);
        // This runs once per host on every TouTiao or mixed refresh, before the requests start.
        PermissionManager.get().requestPermissionIfNecessary(activity);
        RelativeLayout rel_left  = (RelativeLayout) layout.findViewById(R.id.rel_left);
        RelativeLayout rel_right  = (RelativeLayout) layout.findViewById(R.id.rel_right);

        loadTouTiaoLeftAd( appId,leftSlotId,rel_left);
        loadTouTiaoRightAd( appId,rightSlotId,rel_right);
    }
    private void loadTouTiaoLeftAd(String appId, String slotId,  final RelativeLayout relContainer) {
        // The container's layout children are removed first, so the express view added on render
        // is the half's only content. Each call builds a new TTAdNative from the activity.
        relContainer.removeAllViews();
        Log.e("====tag==",appId+"==22=="+slotId);
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(230,0) //期望模板广告view的size,单位dp
                .build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // A failed request only logs, leaving the emptied left half blank.
                Log.e("====tag==",code+"==33=="+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list returns quietly, which also leaves the left half empty.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                Log.e("====tag==",ads.size()+"==44==");
                // The left TouTiao path never calls showBanner, so hosts show only if something
                // else made them visible.
                showTouTiaoLeftAd(relContainer,ads);
            }
        });
    }

    private void showTouTiaoLeftAd(RelativeLayout relContainer,List<TTNativeExpressAd> mAd){
       // Only the first ad is used; its view arrives later in onRenderSuccess, not from render
       // itself.
       final  TTNativeExpressAd ad = mAd.get(0);
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.i("==loadFeedAd","广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("==loadFeedAd","广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("==loadFeedAd","$msg code:$code");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("==loadFeedAd","渲染成功"+width+"=="+height);
                //返回view的宽高 单位 dp

                RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Heights are exact float compares against the dp height from render. 126 shifts
                // the view up and left by 16 dp, 76 by 10 dp, and any other height gets no shift.
                // At density 3, -16 dp becomes -47 px.
                if (height == 126) {
                    parames.topMargin = dpToPx(activity,-16);
                    parames.leftMargin = dpToPx(activity,-16);
                }else if(height == 76) {
                    parames.topMargin = dpToPx(activity,-10);
                    parames.leftMargin = dpToPx(activity,-10);
                }
                relContainer.addView(view, parames);

            }
        });
        // The rendered view reaches the container only through the onRenderSuccess listener set
        // above.
        ad.render();
    }

    private void loadTouTiaoRightAd(String appId, String slotId,  final RelativeLayout relContainer) {
        // The close button is looked up and wired before removeAllViews empties the container; a
        // tap hides every host.
        final ImageView closeButton = (ImageView) relContainer.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBanner();
            }
        });

        relContainer.removeAllViews();
        Log.e("====tag==",appId+"==22=="+slotId);
        // This is the same request as the left side, but for a 90 dp wide view.
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(new AdSlot.Builder()
                .setCodeId(slotId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(90,0) //期望模板广告view的size,单位dp
                .build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e("====tag==",code+"==33=="+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                Log.e("====tag==",ads.size()+"==44==");
                closeButton.setVisibility(View.VISIBLE);
                // Unlike the left side, this path makes the hosts visible as soon as ads load,
                // before rendering.
                showBanner();
                showTouTiaoRightAd(relContainer,ads);

            }
        });
    }

    private void showTouTiaoRightAd(RelativeLayout relContainer,List<TTNativeExpressAd> mAd){
        final TTNativeExpressAd ad = mAd.get(0);
        Log.i("==loadFeedAd","=55===getImageMode=="+ad.getImageMode());

        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.i("==loadFeedAd","广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("==loadFeedAd","广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("==loadFeedAd","$msg code:$code");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("==loadFeedAd","渲染成功"+width+"=11="+height);
                //返回view的宽高 单位 dp
                RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A 30 dp tall view moves 10 dp up and right, a 70 dp tall one 16 dp up, and other
                // heights keep zero margins.
                if (height == 30) {
                    parames.topMargin = dpToPx(activity,-10);
                    parames.rightMargin = dpToPx(activity,-10);
                }else if(height == 70) {
                    parames.topMargin = dpToPx(activity,-16);
                }
                relContainer.addView(view, parames);

            }
        });
        ad.render();
    }

    private void addMixedBanners(String appId,String leftSlotId,String baiduAppId,String rightSlotId) {
        int size = bannerViews.size();
        for (int i = 0; i < size; i++) {
            addMixedBanner(appId,leftSlotId,baiduAppId,rightSlotId, toLinearLayout(bannerViews.get(i)));
        }
    }

    /**
     * This matches the TouTiao host setup, except that the right half goes to loadBaiduRightAd
     * with Baidu ids.
     */
    private void addMixedBanner(String appId,String leftSlotId,String baiduAppId,String rightSlotId, final LinearLayout bannerView) {
        bannerView.removeAllViews();
        View layout  = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerView.addView(layout);
        PermissionManager.get().requestPermissionIfNecessary(activity);
        RelativeLayout rel_left  = (RelativeLayout) layout.findViewById(R.id.rel_left);
        RelativeLayout rel_right  = (RelativeLayout) layout.findViewById(R.id.rel_right);

        loadTouTiaoLeftAd( appId,leftSlotId,rel_left);
        loadBaiduRightAd(baiduAppId,rightSlotId,rel_right);
    }
    //=====================星外===========================

    private void addXwAdBanners(String appId,String slotId,String key) {
        int size = bannerViews.size();
        for (int i = 0; i < size; i++) {
            addXwAdBanner(appId,slotId,key, toLinearLayout(bannerViews.get(i)));
        }
    }

    /**
     * All hosts are hidden as soon as the layout is inflated and become visible only when an XW ad
     * arrives; with several hosts, each host's call hides all of them again.
     */
    private void addXwAdBanner(String appId, String slotId,String keys, final LinearLayout bannerView) {
        bannerView.removeAllViews();
        View layout  = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerView.addView(layout);
        hideBanner();
        Log.e("====4=","=====54==22=="+slotId);
        // A new loader is made per host, and the callback keeps it for the impression and click
        // reports.
        final AdxWorkAdLoader adLoader = new  AdxWorkAdLoader();
        adLoader.loadAds("3",slotId, activity, new AdxWorkAdLoader.AdLoadCallback() {
            @Override
            public void onAdLoaded(List<XWAdEntity> ads) {
                if (ads != null && ads.size() > 0) {
                    showBanner();

                    // Only the first entity is shown. The title, mark and image views are looked
                    // up inside this host's inflated layout.
                    final XWAdEntity bean = ads.get(0);
                    TextView textView_title = (TextView) layout.findViewById(R.id.tv_title);
                    TextView textView_content = (TextView) layout.findViewById(R.id.tv_mark);
                    ImageView imageViewLeft = (ImageView) bannerView.findViewById(R.id.zmt_item_ad_imageView1);
                    textView_title.setText(bean.getTitle());
                    textView_content.setText(bean.getText());
                    if (bean.getImgurl() != null && !bean.getImgurl().equals("")) {
                        com.drabedex.android.erge.common.ImageLoadUtil.loadImageWithPlaceholder(activity, imageViewLeft, bean.getImgurl(), R.drawable.banner_bg);
                    } else {
                        imageViewLeft.setImageResource(R.drawable.banner_bg);
                    }
                    // Each impression URL is reported once when the ad arrives, not again on later
                    // taps.
                    List<String> m_imps = bean.getImps();
                    if(m_imps!=null&&m_imps.size()>0){
                        for(String url:m_imps){
                            adLoader.reportAdShow(url);
                        }
                    }

                    // The last down and up positions are stored through AppStorageUtil as "x,y"
                    // text together with view_point_down and view_point_up. Returning false leaves
                    // the event unconsumed, so the click listener below still fires.
                    bannerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction() ) {
                                case MotionEvent.ACTION_DOWN:
                                    AppStorageUtil.setSettingString(activity,event.getX() + "," + event.getY() ,"view_point_down");

                                    break;
                                case MotionEvent.ACTION_UP:
                                    AppStorageUtil.setSettingString(activity,event.getX() + "," + event.getY() ,"view_point_up");
                                    break;
                            }

                            return false;
                        }
                    });
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Both the click URLs and the download URLs go through reportAdClick
                            // on every tap, so repeated taps report again.
                            List<String> clickUrls = bean.getClicks();
                            if(clickUrls!=null&&clickUrls.size()>0){
                                for(String url:clickUrls){
                                    adLoader.reportAdClick(activity,url);
                                }
                            }
                            List<String> downUrls = bean.getDurls();
                            if(downUrls!=null&&downUrls.size()>0){
                                for(String url:downUrls){
                                    adLoader.reportAdClick(activity,url);
                                }
                            }
                            // adct values 1 and 2 both open ZMWebActivity with getCurl() as the
                            // "url" extra; any other value only sends the reports.
                            int adct = bean.getAdct();
                            if(adct==1){
                                Intent intent = new Intent(activity, ZMWebActivity.class);
                                intent.putExtra("url", bean.getCurl());
                                activity.startActivity(intent);
                            }else if(adct==2){
                                Intent intent = new Intent(activity, ZMWebActivity.class);
                                intent.putExtra("url", bean.getCurl());
                                activity.startActivity(intent);
                            }

                        }
                    });
                }
            }

            // Nothing is done on failure, so this host stays hidden from the hideBanner call
            // above.
            @Override
            public void onAdFailed() {

            }
        });
    }

}
