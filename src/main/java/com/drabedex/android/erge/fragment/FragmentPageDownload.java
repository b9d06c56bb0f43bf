/*
 * Shows the downloads that are not finished yet and keeps their rows current from local
 * broadcasts. On activity creation the list is filled from the database and handed to a
 * DownloadAdapter, and a tap on a row flips a per-URL selection flag in that adapter. While the
 * fragment is resumed, a DownloadReceiver listens for two actions. Status updates are matched to
 * rows by URL and written into the models and, for rows on screen, straight into their view
 * holders. The other action asks whether to download over mobile data and restarts the matching
 * download if the user confirms.
 */
package com.drabedex.android.erge.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.songsEnglish.proguard.DownloadAdapter;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageDownload extends Fragment {
	Context context;
	ListView listView;
	View rootView;
	List<FileModel> fileModels;
	DownloadAdapter adapter;
	/**
	 * A new instance is created on each resume, and onPause unregisters whichever instance was
	 * registered last.
	 */
	private DownloadReceiver receiver;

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
		initView();
	}

	/**
	 * Must run after onCreateView because it looks up the list inside rootView; the list is filled
	 * before the adapter is built, so the first draw already shows the stored rows.
	 */
	void initView() {
		listView = (ListView) rootView.findViewById(R.id.listview);
		fileModels = new ArrayList<FileModel>();
		loadData();
		adapter = new DownloadAdapter(context, fileModels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A tap toggles selection only while the row shows its selection image; otherwise it
				// only logs.
				if (view.findViewById(R.id.down_img).getVisibility() == View.VISIBLE) {
					System.out.println("选择");
					try {
						// Flips the flag stored under the row's URL; if the lookup throws, as it
						// can when no flag is stored yet, the catch below records false instead.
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
					// Redraws the rows so the changed flag is shown.
					adapter.notifyDataSetChanged();
				} else {
					System.out.println("播放");
				}
			}
		});
	}

	/**
	 * Unfinished downloads are rows with states 0 and progress under 100, oldest update first;
	 * copying them into the existing list keeps the same instance that initView gives to the
	 * adapter.
	 */
	void loadData() {
		  List<FileModel> fs = DatabaseFacade
		  .queryFilesOrdered(getActivity(),
		  " states = 0 and progress < 100 ", " updateTime asc ");
		  // 在加载数据的时候，每次先清除，再加载数据
		  fileModels.clear();
		  for (FileModel f : fs) {
		  fileModels.add(f);
		  }
	}

	// 注册广播接收者
	@Override
	public void onResume() {
		super.onResume();

		registerDownloadReceiver();
	}

	// 注销广播接收者
	@Override
	public void onPause() {
		super.onPause();
		unregisterDownloadReceiver();
	}

	/**
	 * Both actions are registered on the app-local broadcast bus, so only senders inside this
	 * process reach the receiver.
	 */
	private void registerDownloadReceiver() {
		receiver = new DownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
        intentFilter.addAction("com.drabedex.android.songsbedtimestory:action_alert_show");
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
				intentFilter);
	}

	private void unregisterDownloadReceiver() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					receiver);
		}
	}

	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A position of -1 or a missing file drops the broadcast; otherwise the position only
			// gates the update, and the row itself is found by matching URL.
			if (action != null && action.equals("com.drabedex.android.songsbedtimestory:action_download_broad_cast")) {
				int position = intent.getIntExtra("extra_position", -1);
				final FileModel broadcastFile = (FileModel) intent
						.getSerializableExtra("extra_app_info");

				if (broadcastFile == null || position == -1) {
					return;
				}
				int size = fileModels.size();
				// Each model is handled on its own, so an exception while updating one row is
				// swallowed and the loop goes on with the next.
				for (int i = 0; i < size; i++) {
					try {
						FileModel fileModel = fileModels.get(i);
						if (broadcastFile.getUrl().equals(fileModel.getUrl())) {
							// Codes 1 and 5 swap the bar for a status text, 3 advances the bar,
							// and 6 marks completion and falls into 4; any other code changes
							// nothing.
							switch (broadcastFile.getStatus()) {
							case 1:
								fileModel.setStatus(1);
							
								if (isPositionVisible(i)) {
									DownloadAdapter.ViewHolder holder = getViewHolder(i);
									holder.downloadImage.setVisibility(View.GONE);
									holder.progressBar.setVisibility(View.GONE);
									holder.statusText.setVisibility(View.VISIBLE);
									holder.statusText.setText("等待");
								}
								break;
							// Progress and speed text are copied before the row is removed, and
							// with no break the model's status ends as 4, not 6.
							case 6:
								fileModel
										.setStatus(6);
								fileModel.setProgress(broadcastFile
										.getProgress());	
								fileModel.setDownloadPerSize(broadcastFile
										.getDownloadPerSize());					
								if (isPositionVisible(i)) {
									DownloadAdapter.ViewHolder holder = getViewHolder(i);
									holder.downloadImage.setVisibility(View.GONE);
									holder.progressBar.setVisibility(View.GONE);
									holder.statusText.setVisibility(View.VISIBLE);
									holder.statusText.setText("已下载");
							    }
								// The finished row is dropped from the adapter whether or not it
								// is on screen.
								adapter.removeFile(fileModel.getUrl());
								adapter.removeSelection(fileModel.getUrl());
								// 继续执行状态4的处理
							case 4:
								fileModel
										.setStatus(4);
								if (isPositionVisible(i)) {
									getViewHolder(i);
								}
								break;
							case 3:
								fileModel
										.setStatus(3);
								com.drabedex.android.erge.internal.util.LogUtil.debug("=========="+broadcastFile.getProgress());
								fileModel.setProgress(broadcastFile
											.getProgress());
								fileModel.setDownloadPerSize(broadcastFile
										.getDownloadPerSize());
								// Only rows on screen are patched in place; rows off screen get
								// only the model update.
								if (isPositionVisible(i)) {
									DownloadAdapter.ViewHolder holder = getViewHolder(i);
									holder.statusText.setVisibility(View.GONE);
									holder.progressBar.setVisibility(View.VISIBLE);
									holder.progressBar.setProgress(fileModel.getProgress());
									com.drabedex.android.erge.internal.util.LogUtil.debug("=========21="+broadcastFile.getProgress());
								}
								
								break;
							case 5:
								fileModel.setStatus(5);
								    // An error clears the speed text kept on the model.
								    fileModel.setDownloadPerSize("");
								if (isPositionVisible(i)) {
									DownloadAdapter.ViewHolder holder = getViewHolder(i);
									holder.downloadImage.setVisibility(View.GONE);
									holder.progressBar.setVisibility(View.GONE);
									holder.statusText.setVisibility(View.VISIBLE);
									 holder.statusText.setText("错误");
								}
								break;
							}
						}
					} catch (Exception e) {
					}
				}
			}else if(action.equals("com.drabedex.android.songsbedtimestory:action_alert_show")){
				// The tag is compared against row URLs to pick the download to restart.
				final String tag = intent.getStringExtra("extra_tag");
                final AlertDialog alertDialog= new AlertDialog.Builder(getActivity()).create();
                alertDialog.show();
                alertDialog.getWindow().setContentView(R.layout.box_pop);
                //设置数值
                ((TextView)alertDialog.getWindow().findViewById(R.id.txt_2)).setText("是否开启2G/3G/4G网络下载");
                alertDialog.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming calls AppStorageUtil.clearDownloading first, then starts a
                        // download for each row whose URL equals the tag and passes that row's
                        // index as its position.
                        AppStorageUtil.clearDownloading(getActivity());
                        // Failures while restarting are swallowed, so the dialog still closes.
                        try {
                            int count = fileModels.size();
                            for (int i = 0; i < count; i++) {
                                FileModel f = fileModels.get(i);
                                if (f.getUrl().equals(tag)) {
                                    DownloadService.startDownload(getActivity(),
                                            i,
                                            f.getUrl(), f);
                                }
                            }
                        } catch (Exception e) {
                        }
                        alertDialog.dismiss();
                    }
                });
                alertDialog.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });


			}	
		}
	}

	/**
	 * Both ends are inclusive: with rows 3 to 8 on screen, rows 3 and 8 count as visible and row 9
	 * does not.
	 */
	private boolean isPositionVisible(int position) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		return position >= first && position <= last;
	}

	/**
	 * Callers must check isPositionVisible first. Children are numbered from the first visible
	 * row, so with row 5 at the top, position 7 maps to child 2, and a position off screen has no
	 * child.
	 */
	private DownloadAdapter.ViewHolder getViewHolder(int position) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(position - firstVisiblePosition);
		return (DownloadAdapter.ViewHolder) view.getTag();
	}
	
	/**
	 * Returns the adapter built in initView, which is null until onActivityCreated has run.
	 */
	public DownloadAdapter getAdapter(){
		return adapter;
	}
}
