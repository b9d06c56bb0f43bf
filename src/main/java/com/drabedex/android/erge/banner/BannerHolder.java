/*
 * Builds one banner page as an ImageView stretched to fill its bounds, then loads a picture URL
 * into it. createView must run before updateUI, because updateUI uses the view that createView
 * stored.
 */
package com.drabedex.android.erge.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drabedex.android.erge.common.ImageLoadUtil;

/**
 * One banner page: the picture loaded from its URL.
 */
public class BannerHolder {
    private ImageView imageView;

    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    public void updateUI(Context context, String url) {
        ImageLoadUtil.loadImage(context, imageView, url);
    }
}
