package com.drabedex.android.songsEnglish.proguard;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.ImageLoadUtil;

/**
 * A list row's holder: finds the row's views by id once and sets their text, image and
 * visibility.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public CommonViewHolder setText2(int id, String text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public CommonViewHolder loadImage(int id, String url, int placeholderRes) {
        ImageLoadUtil.loadImageWithPlaceholder(itemView.getContext(), (ImageView) findView(id), url, placeholderRes);
        return this;
    }

    public CommonViewHolder setVisibility2(int id, int visibility) {
        findView(id).setVisibility(visibility);
        return this;
    }
}
