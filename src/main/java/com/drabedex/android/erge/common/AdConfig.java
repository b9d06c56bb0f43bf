/*
 * Decides from stored settings whether ads may run and which slot parameters to use. isAdEnabled
 * is the common gate: it needs a network connection and a stored ads_qq number that differs from
 * the installed version code. The two slot methods call that gate first. They then parse a ';'
 * list of ',' entries and write the chosen entry into the shared instance's public fields, so
 * callers read those fields right after the call that filled them.
 */
package com.drabedex.android.erge.common;

import android.content.Context;
import android.util.Log;

import com.drabedex.android.erge.internal.util.StringUtils;

// 调用此类获取广告配置信息
public class AdConfig {

    /**
     * These fields hold the values from the last slot lookup that found a well-formed entry;
     * isBannerSlotEnabled never touches slotInterval.
     */
    public int adSwitch = 0;
    public int slotInterval = 12;
    public String slotAdKey = "";
    public String slotAdId = "";

    /**
     * The holder class is initialised only on first access, and JVM class initialisation makes
     * that creation happen once.
     */
    public static AdConfig getInstance() {
        return AdConfig.InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private static final AdConfig instance = new AdConfig();
    }

    /**
     * For example, if ads_qq holds 12 and the version code is 12, the result is false; with code
     * 13 it is true. Any exception, such as a failed settings read, also gives false.
     */
    public boolean isAdEnabled(Context context) {
        if (!NetworkUtils.isNetworkConnected()) {
            return false;
        }
        String menu_ads_v0;
        try {
            menu_ads_v0 = AppStorageUtil.getSettingString(context, "ads_qq");

            if (StringUtils.isEmpty(menu_ads_v0)) {
                return false;
            }
            int adsVersion = StringUtils.toInt(menu_ads_v0);

            int ver = DeviceUtil.getVersionCode(AppContextHolder.getContext());
            Log.e("====MyBannerAdsUtil==", menu_ads_v0 + "==local>=" + ver);
            if (adsVersion != ver) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }


        return false;
    }

    public boolean isFeedSlotEnabled(Context context,int position) {
        boolean isShow = isAdEnabled(context);
        if(!isShow) return false;

        String menu_ads_v0;
        try {
            menu_ads_v0 = AppStorageUtil.getSettingString(context, "ads_2");
            if (!StringUtils.isEmpty(menu_ads_v0)) {
                String[] s = menu_ads_v0.split(";");
                // A negative position throws inside the try and yields false.
                if (s != null && s.length >= 3 && position < s.length) {
                    String[] split = s[position].split(",");
                    // Only an entry with exactly four fields changes the result. Fewer than three
                    // entries or a wrong field count keeps the true from isAdEnabled. For example,
                    // entry "1,8,k,i" sets adSwitch 1 and slotInterval 8.
                    if (split.length == 4) {
                        adSwitch = StringUtils.toInt(split[0]);
                        isShow = adSwitch == 1 ? true : false;;
                        slotInterval = StringUtils.toInt(split[1]);
                        slotAdKey = split[2];
                        slotAdId = split[3];
                    }
                }
            }
        } catch (Exception e) {
            isShow = false;
        }
        return  isShow;
    }
    public boolean isBannerSlotEnabled(Context context,int position) {
        boolean isShow = isAdEnabled(context);
        if(!isShow) return false;

        String menu_ads_v0;
        try {
            menu_ads_v0 = AppStorageUtil.getSettingString(context, "ads_1");
            if (!StringUtils.isEmpty(menu_ads_v0)) {
                String[] s = menu_ads_v0.split(";");
                if (s != null && s.length >= 3 && position < s.length) {
                    String[] split = s[position].split(",");
                    // Banner entries have three fields (switch, key, id), so the interval is left
                    // unchanged.
                    if (split.length == 3) {
                        adSwitch = StringUtils.toInt(split[0]);
                        isShow = adSwitch == 1 ? true : false;;
                        slotAdKey = split[1];
                        slotAdId = split[2];
                    }
                }
            }
        } catch (Exception e) {
            isShow = false;
        }
        return  isShow;
    }


}
