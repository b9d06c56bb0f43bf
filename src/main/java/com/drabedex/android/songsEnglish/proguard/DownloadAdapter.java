/*
 * Binds FileModel rows for a download list, showing title, image, category name, a progress ring
 * or status text, and a selection icon. Per-item flags live in two public maps keyed by URL.
 * downloadStates chooses whether the status text or the icon shows, and selectStates chooses which
 * icon is drawn. Each bind also adds the item to selectedFiles or drops it, to match its select
 * flag. removeFile and removeSelection both edit lists, but only removeFile refreshes the view.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.ImageLoadUtil;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
    public List<FileModel> files;
    /**
     * Kept in step with selectStates only while rows are drawn in getView, so it lists just the
     * selected items that have been shown.
     */
    public List<FileModel> selectedFiles;
    /**
     * Keyed by file URL, and the constructor sets every key to false. A true value draws the
     * selected icon in getView.
     */
    public HashMap<String, Boolean> selectStates;
    /**
     * Keyed by file URL, false from the constructor. False shows the status text and hides the
     * icon, and true does the reverse. Only URLs present here get their icon state bound.
     */
    public HashMap<String, Boolean> downloadStates;
    private Context context;

    public DownloadAdapter(Context context, List<FileModel> files) {
        this.files = files;
        this.context = context;
        selectedFiles = new ArrayList<FileModel>();
        selectStates = new HashMap<String, Boolean>();
        downloadStates = new HashMap<String, Boolean>();

        // Files that share a URL share one entry in each map.
        for (int i = 0; i < this.getCount(); i++) {
            downloadStates.put(files.get(i).getUrl(), false);
            selectStates.put(files.get(i).getUrl(), false);
        }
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
        final ViewHolder holder;
        View view;
        // A view is inflated only when none is recycled. The holder keeps the looked-up children
        // on the view's tag, so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the root's layout_ attributes from the XML are not applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_my_download, null);
            holder.picView = (ImageView) view.findViewById(R.id.news_pic);
            holder.titleView = (TextView) view.findViewById(R.id.news_title);
            holder.progressBar = (DonutProgress) view.findViewById(R.id.numbercircleprogress_bar);
            holder.downloadImage = (ImageView) view.findViewById(R.id.down_img);
            holder.statusText = (TextView) view.findViewById(R.id.down_ok);
            holder.timeView = (TextView) view.findViewById(R.id.news_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final FileModel fileItem = this.files.get(position);
        // A null item leaves the row showing whatever it held before.
        if (fileItem != null) {
            holder.titleView.setText(fileItem.getName());
            ImageLoadUtil.loadImageWithTransform(context,holder.picView,fileItem.getImg(),R.drawable.item_loading,R.drawable.item_loading);
            holder.timeView.setText(fileItem.getCatName());
            String fileUrl = fileItem.getUrl();
            if (downloadStates.containsKey(fileUrl)) {
                if (!downloadStates.get(fileUrl)) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.downloadImage.setVisibility(View.GONE);
                } else {
                    holder.statusText.setVisibility(View.GONE);
                    holder.downloadImage.setVisibility(View.VISIBLE);
                }
            }
            // This syncs selectedFiles from selectStates on every bind. A selected item is added
            // once, and an unselected one is dropped.
            if (downloadStates.containsKey(fileUrl)) {
                if (!selectStates.get(fileUrl)) {
                    holder.downloadImage.setBackgroundResource(R.drawable.song_select_false);
                    selectedFiles.remove(fileItem);
                } else {
                    holder.downloadImage.setBackgroundResource(R.drawable.song_select_true);
                    if (!selectedFiles.contains(fileItem)) {
                        selectedFiles.add(fileItem);
                    }
                }
            }
            // This runs after the download-state branch, so it can override the status text's
            // visibility. 100 and -1 each show their own label, 0 hides both the ring and the
            // text, and any other value shows the ring.
            int downProgress = fileItem.getProgress();
            if (downProgress==100) {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("已下载");
            }else
            if (downProgress==-1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("等待");
            }else
                if (downProgress==0) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                }else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.GONE);
                }
        }
        return view;
    }

    /**
     * Holds one row's child views, looked up once when the row is inflated.
     */
    public class ViewHolder {
        ImageView picView;
        public ImageView downloadImage;
        public TextView statusText;
        public TextView timeView;
        public TextView titleView;
        public DonutProgress progressBar;
    }

    /**
     * Every matching file is removed, and the list is refreshed after each removal. The list is
     * walked backwards, so a removal does not skip the file after it.
     */
    public void removeFile(String url) {
        for (int i = this.files.size() - 1; i >= 0; i--) {
            if (this.files.get(i).getUrl().equals(url)) {
                this.files.remove(i);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only selectedFiles changes here. selectStates is left as it is, so the next getView adds the
     * item back if its flag is still true.
     */
    public void removeSelection(String url) {
        for (int i = this.selectedFiles.size() - 1; i >= 0; i--) {
            if (this.selectedFiles.get(i).getUrl().equals(url)) {
                this.selectedFiles.remove(i);
            }
        }
    }
}
