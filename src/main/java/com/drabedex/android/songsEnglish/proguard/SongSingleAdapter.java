/*
 * Binds category rows (AgeEntity) in a list. Each row shows the name, a song count and a cover
 * image sized from the screen width. The count comes from a database query run for the row's catid
 * each time the row is bound.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.erge.common.ImageLoadUtil;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class SongSingleAdapter extends BaseAdapter {
    float itemHeight;
    private List<AgeEntity> songs;
    private Context context;

    public SongSingleAdapter(Context context, List<AgeEntity> songs) {
        this.songs = songs;
        this.context = context;
        float screenWidth = (float) context.getResources().getDisplayMetrics().widthPixels;
        // The image height is half of a 480:270 frame across the screen width. For example, 1080
        // px gives 1080·270/480 = 607.5, halved to 303.75, which is used as 303 after the int cast
        // in getView.
        this.itemHeight = (screenWidth * 270.0F / 480.0F/2);
    }

    @Override
    public int getCount() {
        return this.songs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SongSingleViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new SongSingleViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_song_single, parent, false);
            holder.picView = (ImageView) view.findViewById(R.id.news_pic);
            holder.titleView = (TextView) view.findViewById(R.id.news_title);
            holder.countView = (TextView) view.findViewById(R.id.down_ok);
            view.setTag(holder);
        } else {
            holder = (SongSingleViewHolder) convertView.getTag();
            view = convertView;
        }
        AgeEntity entity = songs.get(position);
        holder.titleView.setText(entity.getCatname());
        String num = countSongs(entity.getCatid()) + "首";
        holder.countView.setText(num);
        // Fresh params on each bind give full width and the computed height, overriding whatever
        // the XML sets for the image.
        FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ivParams.height = (int) this.itemHeight;
        holder.picView.setLayoutParams(ivParams);
        // With no picture URL the placeholder is set directly. This also replaces an image left
        // over in a recycled row.
        if (!entity.getCatpic().equals("")) {
            ImageLoadUtil.loadImageWithTransform(context, holder.picView, entity.getCatpic(), R.drawable.item_loading, R.drawable.item_loading);
        }else {
            holder.picView.setImageResource(R.drawable.item_loading);
        }
        return view;
    }

    /**
     * Builds the condition "catid = <id>" and returns how many songs DatabaseFacade.querySongs
     * finds for it. getView shows that number followed by 首.
     */
    int countSongs(int id) {
        List<?> datas = DatabaseFacade.querySongs(context, "catid = " + id);
        return datas.size();
    }

    public class SongSingleViewHolder {
        ImageView picView;
        TextView titleView;
        TextView countView;
    }
}
