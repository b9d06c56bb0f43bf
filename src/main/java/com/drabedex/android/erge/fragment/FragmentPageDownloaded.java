/*
 * Lists finished downloads, meaning rows with states 0 and progress 100, newest first, and lets
 * the user select or play them. onActivityCreated builds the list and a DownloadListAdapter over
 * it, and after that the same list is cleared and refilled in place. On each resume a stored
 * counter is checked after a short delay, and a nonzero value resets it and reloads the rows. Edit
 * mode decides whether selection flags are rebuilt during that reload.
 */
package com.drabedex.android.erge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.DownloadListAdapter;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageDownloaded extends Fragment {
	Context context;
	ListView listView;
	View rootView;
	DownloadListAdapter adapter;
	/**
	 * Created once in loadData and then refilled in place by loadFromDb, so it must exist before
	 * any reload runs.
	 */
	public List<FileModel> fileModels;
	
	/**
	 * Read only by refreshData and set from outside through setEditMode.
	 */
	boolean editMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_3, null);
		context = getActivity();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		findListView();
		loadData();
	}

	void findListView() {
		listView = (ListView) rootView.findViewById(R.id.listview);
	}

	void loadData() {
		fileModels = new ArrayList<>();		
		setupAdapter();
	}

	// 标记不为0时清零并刷新列表
	@Override
	public void onResume() {
		super.onResume();
		// The check runs 100 ms after resuming, on a handler bound to the main thread.
		new Handler().postDelayed(new Runnable(){
		    public void run() {
			if (!(AppStorageUtil.getIntValue(context, "fragment_page_down_num") ==0)) {
				AppStorageUtil.setIntValue(context, 0, "fragment_page_down_num");
				refreshData();
			}
		}
	}, 100);
		
		
	}

	public void setupAdapter() {
		loadFromDb();
		adapter = new DownloadListAdapter(context, fileModels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A visible selection image means a tap toggles selection, otherwise the tapped item is
				// played.
				if (view.findViewById(R.id.down_img).getVisibility() == View.VISIBLE) {
					System.out.println("=====选择===" + adapter.files.size());
					try {
						if (adapter.selectStates.get(adapter.files.get(pos)
								.getUrl())) {
							adapter.selectStates.put(adapter.files.get(pos)
									.getUrl(), false);
						} else {
							adapter.selectStates.put(adapter.files.get(pos)
									.getUrl(), true);
						}
					} catch (Exception e) {
						adapter.selectStates.put(adapter.files.get(pos)
								.getUrl(), false);
					}
					adapter.notifyDataSetChanged();
				} else {
					System.out.println("播放");
					// Passes the whole finished list together with the tapped index.
					AppStorageUtil.playVideoList(fileModels, context, pos);
				}
				
			}
		});
	}

	public void setEditMode(boolean edit) {
		this.editMode = edit;
	}

	/**
	 * Needs onActivityCreated to have run first, since it uses the list and adapter built there.
	 */
	public void refreshData() {
		loadFromDb();
		if (editMode) {
			// In edit mode each row keeps its selection flag, a row without one gets false, and
			// every row is marked true in downloadStates.
			for (int i = 0; i < adapter.getCount(); i++) {
				FileModel file = adapter.files.get(i);
				String key = file.getUrl();
				if (adapter.selectStates.containsKey(key)) {
					if (!adapter.selectStates.get(key)) {
						adapter.selectStates.put(key, false);
					} else {
						adapter.selectStates.put(key, true);
					}
				} else {
					adapter.selectStates.put(key, false);
				}
				adapter.downloadStates.put(key, true);
			}
		}
		adapter.notifyDataSetChanged();
	}

	void loadFromDb() {
			fileModels.clear();
			List<FileModel> fs = DatabaseFacade
					.queryFilesOrdered(getActivity(),
							" states = 0 and progress = 100 ", " updateTime desc ");
			for (FileModel f : fs) {
				fileModels.add(f);
			}
	}
	
	public DownloadListAdapter getAdapter(){
		return adapter;
	}
	
}
