/*
 * A Glide transformation that rounds the corners of each bitmap with a radius of 6
 * density-independent pixels, turned into pixels by the display density.
 */
package com.drabedex.android.erge.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.drabedex.android.erge.common.AppStorageUtil;

/**
 * Rounds the corners of the list's pictures.
 */
public class ImageTransform extends BitmapTransformation {
    private final float radius;

    public ImageTransform(Context context) {
        super(context);
        // A density of 2 gives a radius of 12 pixels.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return AppStorageUtil.toRoundedCorners(toTransform, radius);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, so bitmaps rounded with a different radius are
        // cached apart.
        return "ImageTransform" + radius;
    }
}
