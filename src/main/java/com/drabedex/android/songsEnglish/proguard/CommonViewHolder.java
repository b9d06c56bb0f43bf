/*
 * Wraps one RecyclerView row and looks up a child by id on each call. setText, loadImage and
 * setVisibility return the holder, so calls chain, as in holder.setText(a, s).setVisibility(b,
 * View.GONE).
 */
package com.drabedex.android.songsEnglish.proguard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.ImageLoadUtil;

/**
 * A list row's holder: finds the row's views by id and sets their text, image and
 * visibility.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Nothing is cached, so the row is searched on each call. findViewById gives null for an id
     * not in the row, and the setters below would then throw.
     */
    public View findView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The cast requires id to name a TextView in this row.
     */
    public CommonViewHolder setText(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public CommonViewHolder loadImage(int id, String url, int placeholderRes) {
        // id must name an ImageView; placeholderRes and url are passed on unchanged to
        // ImageLoadUtil.
        ImageLoadUtil.loadImageWithPlaceholder(itemView.getContext(), (ImageView) findView(id), url, placeholderRes);
        return this;
    }

    public CommonViewHolder setVisibility(int id, int visibility) {
        findView(id).setVisibility(visibility);
        return this;
    }
}
