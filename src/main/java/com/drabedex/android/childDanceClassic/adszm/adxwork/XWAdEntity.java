package com.drabedex.android.childDanceClassic.adszm.adxwork;

import java.util.List;

/**
 * One ad of the ad server's answer: its texts and image, the impression and click URLs to report,
 * the download URLs, and the action type with its landing URL.
 */
public class XWAdEntity {

    String title;
    String text;
    String imgurl;
    List<String> imps;
    List<String> clicks;
    List<String> durls;
    int adct;
    String curl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImgurl() {
        return imgurl;
    }

    /**
     * The lists are returned as held, not copied. Changing one changes this ad.
     */
    public List<String> getImps() {
        return imps;
    }

    public List<String> getClicks() {
        return clicks;
    }

    public List<String> getDurls() {
        return durls;
    }

    public int getAdct() {
        return adct;
    }

    public String getCurl() {
        return curl;
    }
}
