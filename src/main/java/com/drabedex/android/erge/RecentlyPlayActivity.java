/*
 * Shows a list screen built from AppStorageUtil.getWaitingFiles, with a back button that finishes
 * the activity and a delete button that calls DatabaseFacade.deleteFilesByState with state 2 and
 * empties the adapter. onCreate runs initViews, initData and initListeners in that order, so the
 * views exist before initData fills them and the adapter exists before the delete listener can use
 * it.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsEnglish.proguard.FileListAdapter;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class RecentlyPlayActivity extends BaseActivity {
    ImageView backButton, clearButton;
    TextView titleView;
    Context context;
    ListView listView;
    FileListAdapter adapter;
    /**
     * Rebuilt in place by loadRecent, then handed to the adapter in setupList.
     */
    List<FileModel> recentFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recently);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.back_img);
        clearButton = (ImageView) findViewById(R.id.del_img);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("最近播放");
        setupList();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes stored rows with state 2 first, then clears the adapter's list and
                // notifies it, so the list empties at once without reloading from storage.
                DatabaseFacade.deleteFilesByState(context, 2);
                adapter.files.clear();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Loads files before creating the adapter, so the first draw already has them; initData calls
     * this once per onCreate.
     */
    public void setupList() {
        loadRecent();
        adapter = new FileListAdapter(context, recentFiles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Clears the list first so calling it again can't duplicate entries. Each file AppStorageUtil
     * reports as finished is shown with progress set to 100; the others keep the progress they
     * came with.
     */
    void loadRecent() {
        recentFiles.clear();
        for (FileModel bean : AppStorageUtil.getWaitingFiles(context)) {
            if (AppStorageUtil.isFinished(context, bean))
                bean.setProgress(100);
            recentFiles.add(bean);
        }
    }
}
