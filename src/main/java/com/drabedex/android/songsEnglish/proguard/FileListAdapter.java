/*
 * Binds FileModel rows for a recently played list and starts playback when a row is tapped. Each
 * row shows image, name and category name, plus a label once progress reaches 100. Tapping passes
 * the whole list and the row's position to AppStorageUtil.playVideoList.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.common.ImageLoadUtil;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
    public List<FileModel> files;
    private Context context;

    public FileListAdapter(Context context, List<FileModel> files) {
        this.files = files;
        this.context = context;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecentViewHolder holder;
        View view;
        // Child views are looked up once per inflated row and kept in the holder on the view's
        // tag.
        if (convertView == null) {
            holder = new RecentViewHolder();
            // Inflated without a parent, so the root's XML layout_ attributes are not applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_recently_play, null);
            holder.picView = (ImageView) view.findViewById(R.id.news_pic);
            holder.titleView = (TextView) view.findViewById(R.id.news_title);
            holder.doneView = (TextView) view.findViewById(R.id.down_ok);
            holder.timeView = (TextView) view.findViewById(R.id.news_time);
            view.setTag(holder);
        } else {
            holder = (RecentViewHolder) convertView.getTag();
            view = convertView;
        }
        FileModel fileItem = this.files.get(position);
        ImageLoadUtil.loadImageWithTransform(context, holder.picView,
                fileItem.getImg(), R.drawable.item_loading, R.drawable.item_loading);
        holder.titleView.setText(fileItem.getName());
        holder.timeView.setText(fileItem.getCatName());
        int downProgress = fileItem.getProgress();
        // Recycled rows keep their old text, so the label is cleared whenever progress is not
        // exactly 100.
        if (downProgress != 100) {
            holder.doneView.setText("");
        }else {
            holder.doneView.setText("已下载");
        }
        // A new listener is set on every bind, so a recycled row plays from its current position
        // and not the one it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStorageUtil.playVideoList(files, context, position);
            }
        });
        return view;
    }

    public class RecentViewHolder {
        ImageView picView;
        TextView doneView;
        TextView timeView;
        TextView titleView;
    }
}
