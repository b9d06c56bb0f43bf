/*
 * Runs a one-time data migration screen. It resets the stored "main_data" int to 0, opens the app
 * database with an upgrade listener and starts ServiceSongData, then polls "main_data" every
 * second while resumed and reacts to its value. If the helper calls onUpgrade, the listener
 * renames old downloaded mp4 files, copies songs from the old tables into three lists keyed by
 * play type, then drops those tables and creates new ones. When the polled value reports success,
 * migrateAndOpenMain matches each saved song to a new row by title and category name, moves files,
 * writes download records and opens MainActivity; the three lists and the loading flag carry state
 * between these steps.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.erge.common.AppStorageUtil;
import com.drabedex.android.erge.common.DownloadRecordHelper;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.PlayEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.songsEnglish.proguard.AppDatabaseHelper;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsgroup2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyUpdateActivity extends BaseActivity {

	Context context;
	TextView statusText, retryText;

	/**
	 * True once migrateAndOpenMain has been started; while true the poll keeps rescheduling but
	 * sends nothing, and the failure branches set it back to false.
	 */
	boolean loading;
	/**
	 * Stays 0 if the package lookup in initData throws NameNotFoundException.
	 */
	private int versionCode = 0;
	/**
	 * Filled only inside the onUpgrade callback, from old play rows with playtype 2, and read in
	 * migrateAndOpenMain; if no upgrade runs it stays empty and the migration does nothing for it.
	 */
	List<SongEntity> songsGroupOne = new ArrayList<SongEntity>();
	/**
	 * Same, for playtype 6; these songs get download records with the arguments 0, 1.
	 */
	List<SongEntity> songsGroupTwo = new ArrayList<SongEntity>();
	/**
	 * Same, for playtype 3; these songs get download records with the arguments 0, 2.
	 */
	List<SongEntity> songsGroupThree = new ArrayList<SongEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_update);
		context = this;
		initViews();
		initData();
		initListeners();

	}

	@Override
	protected void initViews() {
		statusText = (TextView) findViewById(R.id.user_download_name_text);
		retryText = (TextView) findViewById(R.id.reset_download);
	}

	@Override
	protected void initData() {
		// Starts the stored status at 0, which statusHandler treats as still loading, so a value
		// left from an earlier run can't end this screen before a new one is stored.
		AppStorageUtil.setIntValue(this, 0, "main_data");
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Registers the upgrade hook before the first database access. The queryAges call below
		// opens the database, and that may run onUpgrade.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				System.out.println("============11=======");

				AppDatabaseHelper.getInstance(context, new AppDatabaseHelper.UpgradeListener() {

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						System.out.println(oldVersion + "==========DBHelper=1========" + newVersion);
						// Rename downloaded files from the old naming scheme to the new one
						List<SongEntity> songs = querySongs("com_drabedex_android_songsbedtimestory_domain_SongEntity", db);
						// Step one: every old song whose local path passes the checks below has
						// its file renamed, in its own directory, to the MD5 hex of its play URL
						// plus .mp4.
						if (songs != null && songs.size() > 0) {
							for (SongEntity song : songs) {
								String mp4Path = AppStorageUtil.getSongLocalPath(song, context);
								// Only a non-empty local path that isn't an http URL, contains
								// .mp4, and whose file name occurs in the play URL qualifies;
								// other songs keep their files.
								if (mp4Path.length() > 0 && !mp4Path.contains("http://") && mp4Path.contains(".mp4") && song.getPlayurl().contains(AppStorageUtil.getFileName(mp4Path))) {
									String parentDir = "";
									if (mp4Path != null && !mp4Path.equals("")) {
										// Cuts after the last slash so the directory keeps its
										// trailing separator, e.g. /a/b/c.mp4 gives index 4 and
										// parentDir /a/b/; a path with no slash gives -1 + 1 = 0
										// and an empty parentDir.
										int index = mp4Path.lastIndexOf("/");
										parentDir = mp4Path.substring(0, index + 1);
									}
									String newpath = parentDir + AppStorageUtil.md5Hex(song.getPlayurl()) + ".mp4";
									File oldFile = new File(mp4Path);
									oldFile.renameTo(new File(newpath));
								}

							}
						}
						// Step two: for each old play row of type 2, fetch its songs by conid,
						// give each the catname of the first age row matching the play's catid and
						// add it to songsGroupOne; a song with no matching age row is dropped. The
						// same walk repeats below for types 6 and 3.
						List<PlayEntity> playsOne = queryPlays("com_drabedex_android_songsbedtimestory_domain_PlayEntity", "2", db);
						if (playsOne != null && playsOne.size() > 0) {
							for (PlayEntity play : playsOne) {
								List<SongEntity> songsOne = querySongsByConid("com_drabedex_android_songsbedtimestory_domain_SongEntity", db, play.getConid());
								if (songsOne != null && songsOne.size() > 0) {
									for (SongEntity song : songsOne) {
										List<AgeEntity> agesOne = queryAges("com_drabedex_android_songsbedtimestory_domain_AgeEntity", db, play.getCatid());
										if (agesOne != null && agesOne.size() > 0) {
											song.setCatName(agesOne.get(0).getCatname());
											songsGroupOne.add(song);
										}
									}
								}
							}
						}
						// Type 6 songs go to songsGroupTwo.
						List<PlayEntity> playsTwo = queryPlays("com_drabedex_android_songsbedtimestory_domain_PlayEntity", "6", db);
						if (playsTwo != null && playsTwo.size() > 0) {
							for (PlayEntity play : playsTwo) {
								List<SongEntity> songsOne = querySongsByConid("com_drabedex_android_songsbedtimestory_domain_SongEntity", db, play.getConid());
								if (songsOne != null && songsOne.size() > 0) {
									for (SongEntity song : songsOne) {
										List<AgeEntity> agesOne = queryAges("com_drabedex_android_songsbedtimestory_domain_AgeEntity", db, play.getCatid());
										if (agesOne != null && agesOne.size() > 0) {
											song.setCatName(agesOne.get(0).getCatname());
											songsGroupTwo.add(song);
										}
									}
								}
							}
						}
						// Type 3 songs go to songsGroupThree.
						List<PlayEntity> playsThree = queryPlays("com_drabedex_android_songsbedtimestory_domain_PlayEntity", "3", db);
						if (playsThree != null && playsThree.size() > 0) {
							for (PlayEntity play : playsThree) {
								List<SongEntity> songsOne = querySongsByConid("com_drabedex_android_songsbedtimestory_domain_SongEntity", db, play.getConid());
								if (songsOne != null && songsOne.size() > 0) {
									for (SongEntity song : songsOne) {
										List<AgeEntity> agesOne = queryAges("com_drabedex_android_songsbedtimestory_domain_AgeEntity", db, play.getCatid());
										if (agesOne != null && agesOne.size() > 0) {
											song.setCatName(agesOne.get(0).getCatname());
											songsGroupThree.add(song);
										}
									}
								}
							}
						}
						// Drops the old tables only after all reads above, since those queries
						// need them, then creates the new schema from AppDatabaseHelper's SQL
						// strings.
						db.execSQL("DROP TABLE com_drabedex_android_songsbedtimestory_domain_PlayEntity");
						db.execSQL("DROP TABLE com_drabedex_android_songsbedtimestory_domain_AgeEntity");
						db.execSQL("DROP TABLE com_drabedex_android_songsbedtimestory_domain_SongEntity");
						db.execSQL("DROP TABLE com_drabedex_android_songsbedtimestory_domain_ClientVersion");
						db.execSQL(AppDatabaseHelper.SQL_CREATE_CLIENT_VERSION);

						db.execSQL(AppDatabaseHelper.SQL_CREATE_THREAD);
						db.execSQL(AppDatabaseHelper.SQL_CREATE_FILE);
						db.execSQL(AppDatabaseHelper.SQL_CREATE_SONG);
						db.execSQL(AppDatabaseHelper.SQL_CREATE_AGE);
						System.out.println("=================已经下载的文件===" + songsGroupOne.size());

					}
				});
				DatabaseFacade.queryAges(context, "");
				// Started after the database call; the retry button starts it again after
				// resetting main_data.
				context.startService(new Intent(context, ServiceSongData.class));
			}
		}, 200);

	}

	@Override
	protected void initListeners() {

		// Hidden until statusHandler reports a failure.
		retryText.setVisibility(View.GONE);
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				retryText.setVisibility(View.GONE);
				statusText.setText("数据加载中...");
				// Resets the status to 0 before restarting the service so the next poll tick reads
				// loading instead of the old failure code.
				AppStorageUtil.setIntValue(context, 0, "main_data");
				startService(new Intent(context, ServiceSongData.class));
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the poll chain 100 ms after each resume; since each tick reposts itself first,
		// removing pending callbacks in onPause is what stops it.
		statusHandler.postDelayed(pollTask, 100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		statusHandler.removeCallbacks(pollTask);
	}

	/**
	 * Interval in ms between poll ticks.
	 */
	int pollDelay = 1000;
	/**
	 * Reschedules itself every pollDelay ms before it checks the flag. Once loading is true it
	 * keeps ticking but stops sending messages, so migrateAndOpenMain runs just once.
	 */
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			statusHandler.postDelayed(this, pollDelay);
			if (!loading) {
				int data = AppStorageUtil.getIntValue(context, "main_data");
				System.out.println("==========data==data=" + data);
				statusHandler.sendEmptyMessage(data);
			}
		}
	};
	/**
	 * msg.what is the polled main_data value: 3 starts the migration, 2 starts it only if some
	 * song already has states = 3, 1 shows the retry prompt, and any other value, including 0,
	 * just keeps waiting. E.g. a stored 2 with no states = 3 rows shows the failure text and the
	 * retry button.
	 */
	Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				loading = true;
				System.out.println("========data==3=====");
				migrateAndOpenMain();
			} else if (msg.what == 2) {
				List<SongEntity> songs = DatabaseFacade.querySongs(context, "states = 3");
				if (songs.size() != 0) {
					loading = true;
					migrateAndOpenMain();
				} else {
					System.out.println("=======api没有更新=data==2=====");
					loading = false;
					statusText.setText("数据加载失败...");
					retryText.setText("点击重新加载");
					retryText.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 1) {
				loading = false;
				System.out.println("=======api更新失败=data==1=====");
				statusText.setText("数据加载失败...");
				retryText.setText("点击重新加载");
				retryText.setVisibility(View.VISIBLE);
			} else {
				loading = false;
				System.out.println("========加载中=======");
			}
		}
	};

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	static String escapeSql(String value) {
		// For example it's becomes it''s; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs 200 ms later on the main thread. For songsGroupOne it looks up a states = 0 row with
	 * the same title and catName, renames every mp4 found for the old play URL to the MD5 hex of
	 * the new play URL in the same directory, and saves a record with 100, 0 for the new URL; the
	 * other two groups only save records with 0, 1 and 0, 2. Only the first matching row is used
	 * and songs with no match are skipped.
	 */
	void migrateAndOpenMain() {
		statusText.setText("数据加载中...");
		retryText.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				for (SongEntity song : songsGroupOne) {
					System.out.println("===============song==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());
					// Title and category name pass through escapeSql so an apostrophe such as it's
					// stays inside the quoted literal instead of ending it.
					List<SongEntity> songs = DatabaseFacade.querySongs(context, "states = 0 and title = '" + escapeSql(song.getTitle()) + "' and catName = '" + escapeSql(song.getCatName()) + "'");
					System.out.println(DatabaseFacade.querySongs(context, "states = 0").size() + "===============song==" + songs.size());
					if (songs != null && songs.size() > 0) {
						SongEntity newSong = songs.get(0);
						List<String> mp4Paths = AppStorageUtil.getMp4PathsForUrl(song.getPlayurl(), context);

						for (String mp4Path : mp4Paths) {
							System.out.println("===============path==" + mp4Path);
							if (mp4Path.length() > 0 && !mp4Path.contains("http://") && mp4Path.contains(".mp4")) {
								String parentDir = "";
								if (mp4Path != null && !mp4Path.equals("")) {
									int index = mp4Path.lastIndexOf("/");
									parentDir = mp4Path.substring(0, index + 1);
								}
								// Named from the new row's play URL, the same URL saved in the
								// download record below.
								String newpath = parentDir + AppStorageUtil.md5Hex(newSong.getPlayurl()) + ".mp4";
								System.out.println("===============newPath==" + newpath);
								File oldFile = new File(mp4Path);
								oldFile.renameTo(new File(newpath));
							}
						}
						DownloadRecordHelper.saveDownloadRecord(context, newSong.getPlayurl(), 100, 0);
					}

				}
				for (SongEntity song : songsGroupTwo) {
					System.out.println("===============song1==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());
					List<SongEntity> songs = DatabaseFacade.querySongs(context, "states = 0 and title = '" + escapeSql(song.getTitle()) + "' and catName = '" + escapeSql(song.getCatName()) + "'");
					System.out.println("===============song==" + songs.size());
					if (songs != null && songs.size() > 0) {
						SongEntity newSong = songs.get(0);
						DownloadRecordHelper.saveDownloadRecord(context, newSong.getPlayurl(), 0, 1);
					}

				}
				for (SongEntity song : songsGroupThree) {
					System.out.println("===============song2==" + song.getTitle() + "====song.getCatName()=" + song.getCatName());
					List<SongEntity> songs = DatabaseFacade.querySongs(context, "states = 0 and title = '" + escapeSql(song.getTitle()) + "' and catName = '" + escapeSql(song.getCatName()) + "'");
					System.out.println("===============song==" + songs.size());
					if (songs != null && songs.size() > 0) {
						SongEntity newSong = songs.get(0);
						DownloadRecordHelper.saveDownloadRecord(context, newSong.getPlayurl(), 0, 2);
					}
				}
				// Set only after all three groups are processed, just before MainActivity opens.
				AppStorageUtil.setIntValue(context, 1, "my_update1");
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so back from MainActivity doesn't return here.
				finish();
			}
		}, 200);

	}

	/**
	 * Reads every row of the given table, highest conid first, into SongEntity objects. Any
	 * exception while reading is printed and the songs read so far are returned; the cursor is
	 * closed in finally either way. Called only in the upgrade callback, with the database being
	 * upgraded.
	 */
	List<SongEntity> querySongs(String tableName, SQLiteDatabase db) {
		Cursor c = db.query(tableName, null, null, null, null, null, " conid desc");
		List<SongEntity> songs = new ArrayList<SongEntity>();
		try {
			while (c.moveToNext()) {
				SongEntity song = new SongEntity();
				int conidIndex = c.getColumnIndex("conid");
				int catidIndex = c.getColumnIndex("catid");
				int titleIndex = c.getColumnIndex("title");
				int playurlIndex = c.getColumnIndex("playurl");
				int playurl_hIndex = c.getColumnIndex("playurl_h");

				int pic_bIndex = c.getColumnIndex("pic_b");
				int pic_sIndex = c.getColumnIndex("pic_s");
				int starIndex = c.getColumnIndex("star");
				song.setConid(c.getInt(conidIndex));
				song.setTitle(c.getString(titleIndex));
				song.setCatid(c.getInt(catidIndex));
				song.setPlayurl(c.getString(playurlIndex));
				song.setPlayurl_h(c.getString(playurl_hIndex));
				song.setPic_b(c.getString(pic_bIndex));
				song.setPic_s(c.getString(pic_sIndex));
				song.setStar(c.getString(starIndex));
				songs.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return songs;
	}

	/**
	 * Returns the age rows whose catid equals the argument, passed as a bound string; the upgrade
	 * step uses only the first row's catname.
	 */
	List<AgeEntity> queryAges(String tableName, SQLiteDatabase db, int catid) {
		Cursor c = db.query(tableName, null, "catid = ?", new String[] { catid + "" }, null, null, " catid desc");
		List<AgeEntity> ages = new ArrayList<AgeEntity>();
		try {
			while (c.moveToNext()) {
				AgeEntity age = new AgeEntity();
				int catidIndex = c.getColumnIndex("catid");
				int catnameIndex = c.getColumnIndex("catname");
				int introductionIndex = c.getColumnIndex("introduction");
				int catpicIndex = c.getColumnIndex("catpic");

				age.setCatid(c.getInt(catidIndex));
				age.setCatname(c.getString(catnameIndex));
				age.setIntroduction(c.getString(introductionIndex));
				age.setCatpic(c.getString(catpicIndex));
				ages.add(age);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return ages;
	}

	/**
	 * Same mapping and error handling as querySongs, but only rows with the given conid.
	 */
	List<SongEntity> querySongsByConid(String tableName, SQLiteDatabase db, int conid) {
		Cursor c = db.query(tableName, null, "conid = ?", new String[] { conid + "" }, null, null, " conid desc");
		List<SongEntity> songs = new ArrayList<SongEntity>();
		try {
			while (c.moveToNext()) {
				SongEntity song = new SongEntity();
				int conidIndex = c.getColumnIndex("conid");
				int catidIndex = c.getColumnIndex("catid");
				int titleIndex = c.getColumnIndex("title");
				int playurlIndex = c.getColumnIndex("playurl");
				int playurl_hIndex = c.getColumnIndex("playurl_h");

				int pic_bIndex = c.getColumnIndex("pic_b");
				int pic_sIndex = c.getColumnIndex("pic_s");
				int starIndex = c.getColumnIndex("star");
				song.setConid(c.getInt(conidIndex));
				song.setTitle(c.getString(titleIndex));
				song.setCatid(c.getInt(catidIndex));
				song.setPlayurl(c.getString(playurlIndex));
				song.setPlayurl_h(c.getString(playurl_hIndex));
				song.setPic_b(c.getString(pic_bIndex));
				song.setPic_s(c.getString(pic_sIndex));
				song.setStar(c.getString(starIndex));
				songs.add(song);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return songs;
	}

	/**
	 * Returns play rows whose playtype matches the string, e.g. "2", highest conid first, with the
	 * same error handling as the other readers.
	 */
	List<PlayEntity> queryPlays(String tableName, String playtype, SQLiteDatabase db) {
		Cursor c = db.query(tableName, null, "playtype = ?", new String[] { playtype }, null, null, " conid desc");
		List<PlayEntity> plays = new ArrayList<PlayEntity>();
		try {
			while (c.moveToNext()) {
				PlayEntity play = new PlayEntity();
				int conidIndex = c.getColumnIndex("conid");
				int catidIndex = c.getColumnIndex("catid");
				int playtypeIndex = c.getColumnIndex("playtype");
				int statesIndex = c.getColumnIndex("states");

				play.setConid(c.getInt(conidIndex));
				play.setCatid(c.getInt(catidIndex));
				play.setPlaytype(c.getInt(playtypeIndex));
				play.setStates(c.getInt(statesIndex));
				plays.add(play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return plays;
	}

	// 拦截返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back key-down, so back cannot close this screen while it migrates;
		// repeated key-downs from holding the key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
