/*
 * Builds the "me" tab as a plain ListView of six titles. Tapping a row starts the activity at the
 * same index in SCREENS.
 */
package com.drabedex.android.erge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabedex.android.erge.MoreActivity;
import com.drabedex.android.erge.MyDownActivity;
import com.drabedex.android.erge.MyFavActivity;
import com.drabedex.android.erge.RecentlyPlayActivity;
import com.drabedex.android.erge.RegisterActivity;
import com.drabedex.android.erge.UserActivity;

/**
 * The "me" tab: one row per screen of the user's own things, each row opening its screen.
 */
public class FragmentPageMe extends Fragment {
    /**
     * TITLES and SCREENS are parallel arrays, and a row's position indexes SCREENS directly. Keep
     * their order and length equal, or a row will open the wrong screen or throw.
     */
    static final String[] TITLES = {"下载管理", "我的收藏", "最近播放", "个人中心", "注册", "更多设置"};
    static final Class<?>[] SCREENS = {MyDownActivity.class, MyFavActivity.class, RecentlyPlayActivity.class,
            UserActivity.class, RegisterActivity.class, MoreActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap starts a new activity from the hosting activity; nothing is passed in
                // the Intent besides the target class.
                startActivity(new Intent(getActivity(), SCREENS[position]));
            }
        });
        return listView;
    }
}
