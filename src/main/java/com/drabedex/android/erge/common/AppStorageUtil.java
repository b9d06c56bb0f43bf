/*
 * Finds where the app keeps downloaded media, stores small settings, and gathers assorted helpers.
 * Volume paths come from StorageManager and are filtered by name. Each is measured with StatFs and
 * turned into a DownSave entry; entries are sorted by free space, and the DOWN_FILE_SAVE setting
 * picks which one is the download root. Media file names are the MD5 hex of the URL with ".mp4"
 * appended, placed under each volume's download directory. Queue state lives in DatabaseFacade
 * rows (states 2 waiting, 1 downloading, 0 with progress 100 finished), while the other helpers
 * draw bitmaps, start the video player and post hits, device info and banner requests over HTTP.
 */
package com.drabedex.android.erge.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.google.gson.GsonBuilder;
import com.drabedex.android.erge.VideoViewPlayer;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.ClientVersion;
import com.drabedex.android.erge.domain.DownSave;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.erge.internal.util.codec.CodecUtil;
import com.drabedex.android.erge.net.HttpHelper;
import com.drabedex.android.erge.response.BannerResponse;
import com.drabedex.android.songsEnglish.proguard.DatabaseFacade;
import com.drabedex.android.songsgroup2.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AppStorageUtil {
    /**
     * Used by formatSize when wholeNumber is true; the "#0" pattern drops every fractional digit
     * after rounding, so 1.6 formats as "2".
     */
    private static DecimalFormat INT_FORMAT = new DecimalFormat("#0");
    /**
     * Keeps at most one fractional digit and omits a zero one, so 2.0 formats as "2" and 1.56 as
     * "1.6".
     */
    private static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#0.#");

    /**
     * Reads the IS3G flag that enable3G and disable3G write.
     */
    public static boolean isUsing3G(Context context) {
        return PrefsStore.getInstance(context).getBoolean("IS3G");
    }

    public static void disable3G(Context context) {
        PrefsStore.getInstance(context).putBoolean("IS3G", false);
    }

    public static void enable3G(Context context) {
        PrefsStore.getInstance(context).putBoolean("IS3G", true);
    }

    /**
     * Reads the ISLisDown flag that markDownloading sets and clearDownloading resets.
     */
    public static boolean isDownloading(Context context) {
        return PrefsStore.getInstance(context).getBoolean("ISLisDown");
    }

    public static void clearDownloading(Context context) {
        PrefsStore.getInstance(context).putBoolean("ISLisDown", false);
    }

    public static void markDownloading(Context context) {
        PrefsStore.getInstance(context).putBoolean("ISLisDown", true);
    }

    /**
     * An empty stored string means the value was never set and reads as 0. Non-numeric text makes
     * Integer.valueOf throw NumberFormatException. getStorageInfos and getDownloadRootPath treat 0
     * as "use the first, largest volume" and any other number as "use the second".
     */
    public static int getDownFileSave(Context context) {
        String str = PrefsStore.getInstance(context).getString("DOWN_FILE_SAVE");
        if (str.length() == 0) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    /**
     * The string is stored as given, so it must be decimal digits for getDownFileSave to parse it
     * back.
     */
    public static void setDownFileSave(Context context, String str) {
        PrefsStore.getInstance(context).putString("DOWN_FILE_SAVE", str);
    }

    /**
     * Same empty-means-0 parsing as getDownFileSave, under the SO1 key.
     */
    public static int getSo1(Context context) {
        String str = PrefsStore.getInstance(context).getString("SO1");
        if (str.length() == 0) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    public static void setSo1(Context context, String str) {
        PrefsStore.getInstance(context).putString("SO1", str);
    }

    /**
     * deleteMp4 and deleteMp4Download both set this to "1" after they run.
     */
    public static void setLocSong(Context context, String str) {
        PrefsStore.getInstance(context).putString("LOC_SONG", str);
    }

    /**
     * Empty reads as 0; non-numeric text throws NumberFormatException.
     */
    public static int getLocSong(Context context) {
        String str = PrefsStore.getInstance(context).getString("LOC_SONG");
        if (str.length() == 0) {
            return 0;
        }
        return Integer.valueOf(str);
    }

    /**
     * Stores the int as its decimal text, e.g. 5 becomes "5", so getIntValue can parse it back.
     */
    public static void setIntValue(Context context, int value, String key) {
        PrefsStore.getInstance(context).putString(key, value + "");
    }

    /**
     * Returns 0 for a key that holds an empty string.
     */
    public static int getIntValue(Context context, String key) {
        String value = PrefsStore.getInstance(context).getString(key);
        if (value.length() == 0) {
            return 0;
        }
        return Integer.valueOf(value);
    }

    /**
     * The key is the id's decimal text, so id 42 uses the same key "42" that setIntValue would use
     * for the key "42". recordHit keeps its per-conid retry counters here.
     */
    public static void setIntForId(Context context, int value, int id) {
        PrefsStore.getInstance(context).putString(id + "", value + "");
    }

    /**
     * Empty reads as 0, the starting value of a recordHit counter.
     */
    public static int getIntForId(Context context, int id) {
        String value = PrefsStore.getInstance(context).getString(id + "");
        if (value.length() == 0) {
            return 0;
        }
        return Integer.valueOf(value);
    }

    /**
     * Builds "mp4/<uppercase MD5 of the URL>.mp4" relative to a volume's download directory; MD5
     * hex never holds ".mp4", so the suffix is always added. With exactly two volumes, both copies
     * are checked and deleted. With any other count, only the first volume is tried.
     */
    public static void deleteMp4(FileModel fileModel, Context context) {
        String relativePath = buildMp4Path("mp4/", md5Hex(fileModel.getUrl()));
        List<String> storageVolumePaths = getStorageVolumePaths(context);
        if (storageVolumePaths.size() == 2) {
            String firstVolumePath = (getDownloadDir(storageVolumePaths.get(0), context) + "/") + relativePath;
            String secondVolumePath = (getDownloadDir(storageVolumePaths.get(1), context) + "/") + relativePath;
            if (fileExists(firstVolumePath)) {
                if (deleteFile(firstVolumePath)) {
                    LogUtil.log("==删除成功1==" + firstVolumePath);
                }
            }
            if (fileExists(secondVolumePath)) {
                if (deleteFile(secondVolumePath)) {
                    LogUtil.log("==删除成功2==" + secondVolumePath);
                }
            }
        } else {
            // An empty volume list makes get(0) throw, and the catch turns that into doing
            // nothing.
            try {
                String path = (getDownloadDir(storageVolumePaths.get(0), context) + "/") + relativePath;
                if (deleteFile(path)) {
                    LogUtil.log("==删除成功3==" + path);
                }
            } catch (Exception unused) {
            }
        }
        // Set whether or not a file was actually removed.
        setLocSong(context, "1");
    }

    /**
     * Same volume handling as deleteMp4, but it targets the partial file that ends in
     * ".mp4.download".
     */
    public static void deleteMp4Download(FileModel fileModel, Context context) {
        String relativePath = buildMp4DownloadPath("mp4/", md5Hex(fileModel.getUrl()));
        List<String> storageVolumePaths = getStorageVolumePaths(context);
        if (storageVolumePaths.size() == 2) {
            String firstVolumePath = (getDownloadDir(storageVolumePaths.get(0), context) + "/") + relativePath;
            String secondVolumePath = (getDownloadDir(storageVolumePaths.get(1), context) + "/") + relativePath;
            if (fileExists(firstVolumePath)) {
                if (deleteFile(firstVolumePath)) {
                    LogUtil.log("==删除成功1==" + firstVolumePath);
                }
            }
            if (fileExists(secondVolumePath)) {
                if (deleteFile(secondVolumePath)) {
                    LogUtil.log("==删除成功2==" + secondVolumePath);
                }
            }
        } else {
            try {
                String path = (getDownloadDir(storageVolumePaths.get(0), context) + "/") + relativePath;
                if (deleteFile(path)) {
                    LogUtil.log("==删除成功3==" + path);
                }
            } catch (Exception unused) {
            }
        }
        setLocSong(context, "1");
    }

    /**
     * Returns "" when no copy exists.
     */
    public static String findDownloadedPath(FileModel fileModel, Context context) {
        String foundPath = "";
        String relativePath = buildMp4Path("mp4/", md5Hex(fileModel.getUrl()));
        List<String> storageVolumePaths = getStorageVolumePaths(context);
        String firstVolumePath;
        String secondVolumePath;
        if (storageVolumePaths.size() == 2) {
            firstVolumePath = (getDownloadDir(storageVolumePaths.get(0), context) + "/") + relativePath;
            secondVolumePath = (getDownloadDir(storageVolumePaths.get(1), context) + "/") + relativePath;
            if (fileExists(firstVolumePath)) {
                foundPath = firstVolumePath;
            }
            // Checked after the first volume, so when both volumes hold the file the second path
            // wins.
            if (fileExists(secondVolumePath)) {
                foundPath = secondVolumePath;
            }
        } else {
            // Also covers an empty volume list: get(0) throws and the result stays "".
            try {
                String path = (getDownloadDir(storageVolumePaths.get(0), context) + "/") + relativePath;
                LogUtil.log("======downpath11======" + path);
                if (fileExists(path)) {
                    foundPath = path;
                }
            } catch (Exception unused) {
                LogUtil.log("======downpath12======");
                foundPath = "";
            }
        }
        LogUtil.log("======downpath2======" + foundPath);
        return foundPath;
    }

    /**
     * contains is case-sensitive, which is why both "sdcard" and "SdCard" are tested; a path with
     * "SDCARD" returns false.
     */
    public static boolean isSdCardPath(String str) {
        if (!str.contains("sdcard")) {
            if (!str.contains("extSdCard")) {
                if (!str.contains("SdCard")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Measures every candidate volume and drops those with 100 MB or less free. Each remaining
     * volume becomes a DownSave with a label, its sizes, its download directory and its raw volume
     * path. The list is then sorted by free space and marked from the DOWN_FILE_SAVE setting.
     */
    public static List<DownSave> getStorageInfos(Context context) {
        String volumePath;
        ArrayList arrayList = new ArrayList();
        List<String> storageVolumePaths = getStorageVolumePaths(context);
        for (int i = 0; i < storageVolumePaths.size(); i++) {
            volumePath = storageVolumePaths.get(i);
            // Free bytes are divided by 1048576 to get MB; 209715200 bytes is 200 MB and passes
            // the filter.
            double availableSize = (double) getAvailableSize(volumePath);
            Double.isNaN(availableSize);
            // only volumes with more than 100 MB free are offered
            if (availableSize / 1048576.0d > 100.0d) {
                DownSave downSave = new DownSave();
                // The label index i is the position in the unfiltered volume list, so labels can
                // skip numbers when a small volume is dropped.
                if (!volumePath.contains("sdcard")
                        && !storageVolumePaths.get(i).contains("extSdCard")
                        && !storageVolumePaths.get(i).contains("SdCard")) {
                    downSave.setTitle("本机内存" + i);
                } else {
                    downSave.setTitle("SD卡" + i);
                }
                // Totallong holds free bytes, not total bytes, and sortStoragesBySize orders by
                // it.
                downSave.setTotallong(getAvailableSize(volumePath));
                downSave.setTotal(formatTotalSize(volumePath));
                downSave.setSurplus(formatAvailableSize(volumePath));
                downSave.setPath(getDownloadDir(volumePath, context));
                downSave.setSdcardpath(volumePath);
                arrayList.add(downSave);
            } else {
                LogUtil.log(storageVolumePaths.get(i) + "====存储总大小==小于100M=");
            }
        }
        // Only the first two entries get a state, and only when there are at least two. With
        // DOWN_FILE_SAVE 0 the first gets state 0 and the second state 1; otherwise the states are
        // swapped. A single entry keeps its default state.
        if (arrayList.size() > 0) {
            if (arrayList.size() > 1) {
                sortStoragesBySize(arrayList);
                if (getDownFileSave(context) == 0) {
                    ((DownSave) arrayList.get(0)).setState(0);
                    ((DownSave) arrayList.get(1)).setState(1);
                } else {
                    ((DownSave) arrayList.get(0)).setState(1);
                    ((DownSave) arrayList.get(1)).setState(0);
                }
            }
        } else {
            LogUtil.log("====存储总大小==小于100M=");
        }
        return arrayList;
    }

    /**
     * Returns a raw volume path, not the download directory. DOWN_FILE_SAVE 0 picks the first
     * (largest) entry. Another value picks the second when there are two or more entries, and
     * falls back to the first when only one exists. No qualifying volume, or an exception in the
     * selection, gives "".
     */
    public static String getDownloadRootPath(Context context) {
        String rootPath = "";
        List<DownSave> storageInfos = getStorageInfos(context);
        try {
            if (getDownFileSave(context) == 0) {
                if (storageInfos != null && storageInfos.size() > 0) {
                    rootPath = storageInfos.get(0).getSdcardpath();
                }
            } else if (storageInfos.size() > 1) {
                if (storageInfos != null && storageInfos.size() > 0) {
                    rootPath = storageInfos.get(1).getSdcardpath();
                }
            } else if (storageInfos != null && storageInfos.size() > 0) {
                rootPath = storageInfos.get(0).getSdcardpath();
            }
        } catch (Exception unused) {
        }
        return rootPath;
    }

    /**
     * Returns the volume path of every volume that passed the 100 MB filter, internal ones
     * included, in free-space order.
     */
    public static List<String> getSdCardPaths(Context context) {
        ArrayList arrayList = new ArrayList();
        List storageInfos = getStorageInfos(context);
        if (storageInfos != null && storageInfos.size() > 0) {
            Iterator it = storageInfos.iterator();
            while (it.hasNext()) {
                arrayList.add(((DownSave) it.next()).getSdcardpath());
            }
        }
        return arrayList;
    }

    /**
     * Gives one candidate file per qualifying volume. For a download directory D this is
     * "D/mp4/<hex>.mp4", so callers can probe each location.
     */
    public static List<String> getMp4PathsForUrl(String url, Context context) {
        List<String> paths = new ArrayList<>();
        String fileName = md5Hex(url);
        List<String> sdCardPaths = getSdCardPaths(context);
        if (sdCardPaths != null) {
            if (sdCardPaths.size() > 0) {
                for (String sdCardPath : sdCardPaths) {
                    paths.add(buildMp4Path(getDownloadDir(sdCardPath, context) + "/mp4/", fileName));
                }
            }
        }
        return paths;
    }

    /**
     * Names the file after the last segment of the play URL rather than its MD5, and creates the
     * directories as a side effect. States 0 goes under "mp4" and any other state under "mp3".
     * Either way ".mp4" is appended unless the name already has it, so "a/b.mp3" ends as
     * ".../mp3/b.mp3.mp4".
     */
    public static String getSongLocalPath(SongEntity songEntity, Context context) {
        String fileName = getFileName(songEntity.getPlayurl());
        String downloadDir = getDownloadDir(getDownloadRootPath(context), context);
        createDirectory(downloadDir);
        if (songEntity.getStates() == 0) {
            String mp4Dir = downloadDir + "/mp4";
            createDirectory(mp4Dir);
            return buildMp4Path(mp4Dir + "/", fileName);
        }
        String mp3Dir = downloadDir + "/mp3";
        createDirectory(mp3Dir);
        return buildMp4Path(mp3Dir + "/", fileName);
    }

    /**
     * The ".mp4" test runs on the whole joined path, so ".mp4" anywhere (root included) stops the
     * suffix. "mp4/" plus "ab" gives "mp4/ab.mp4", while "x/clip.mp4.part" is returned unchanged.
     */
    static String buildMp4Path(String root, String fileName) {
        String path = root + fileName;
        if (path.contains(".mp4")) {
            return path;
        }
        return path + ".mp4";
    }

    /**
     * "mp4/" plus "ab" gives "mp4/ab.mp4.download"; a path already holding ".mp4" gets no suffix
     * at all.
     */
    static String buildMp4DownloadPath(String root, String fileName) {
        String path = root + fileName;
        if (path.contains(".mp4")) {
            return path;
        }
        return path + ".mp4.download";
    }

    /**
     * getDownloadDir compares this with 19, the API level that added Context.getExternalFilesDirs.
     */
    public static int getSdkVersion() {
        int i = 0;
        try {
            i = Integer.valueOf(Build.VERSION.SDK_INT).intValue();
            return i;
        } catch (NumberFormatException unused) {
            return i;
        }
    }

    /**
     * Only the first two app-specific "qinbao" directories are considered. For a volume path
     * without "sdcard" or "extSdCard": if the first app directory is on emulated storage, the
     * result is volumePath + "/qinbao", otherwise the second app directory. For an sdcard-style
     * path: the first app directory if it is itself sdcard-style, otherwise the second. With one
     * app directory, an older API, or any exception (such as a null entry for an unmounted
     * volume), the result is volumePath + "/qinbao".
     */
    public static String getDownloadDir(String volumePath, Context context) {
        int sdkVersion = getSdkVersion();
        String downloadDir;
        try {
            if (sdkVersion >= 19) {
                File[] externalFilesDirs = context.getExternalFilesDirs("qinbao");
                // Example: for "/storage/emulated/0" with a first app directory under
                // "/storage/emulated/0/Android/data", the result is "/storage/emulated/0/qinbao".
                if (externalFilesDirs.length > 1) {
                    // pick the app-specific directory that lies on the same kind of volume as the given path
                    if (!volumePath.contains("sdcard") && !volumePath.contains("extSdCard")) {
                        downloadDir = externalFilesDirs[0].getPath().contains("emulated")
                                ? volumePath + "/qinbao"
                                : externalFilesDirs[1].getPath();
                    } else {
                        downloadDir = !externalFilesDirs[0].getPath().contains("sdcard")
                                && !externalFilesDirs[0].getPath().contains("extSdCard")
                                ? externalFilesDirs[1].getPath()
                                : externalFilesDirs[0].getPath();
                    }
                } else {
                    downloadDir = volumePath + "/qinbao";
                }
            } else {
                downloadDir = volumePath + "/qinbao";
            }
        } catch (Exception unused) {
            downloadDir = volumePath + "/qinbao";
        }
        return downloadDir;
    }

    /**
     * Keeps volume paths that contain "emulated", "sdcard", "extSdCard" or "SdCard", in the order
     * the system lists them; any other path is dropped. If the reflective call fails, the list
     * holds just getExternalStoragePath(), which is "" when nothing is mounted.
     */
    public static List<String> getStorageVolumePaths(Context context) {
        ArrayList arrayList = new ArrayList();
        try {
            // "storage" is the value of Context.STORAGE_SERVICE.
            StorageManager storageManager = (StorageManager) context.getSystemService("storage");
            // getVolumePaths is hidden, so it is called by reflection
            for (String volumePath : (String[]) storageManager.getClass().getMethod("getVolumePaths").invoke(storageManager)) {
                if (volumePath.contains("emulated") || volumePath.contains("sdcard") || volumePath.contains("extSdCard")) {
                    arrayList.add(volumePath);
                } else if (volumePath.contains("SdCard")) {
                    arrayList.add(volumePath);
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
            arrayList.add(getExternalStoragePath());
            return arrayList;
        }
    }

    /**
     * mkdirs also creates missing parents; its boolean result is ignored, so callers learn of
     * failure only when they use the directory.
     */
    public static void createDirectory(String str) {
        File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * A null path makes the File constructor throw NullPointerException, which the catch turns
     * into false.
     */
    public static boolean fileExists(String str) {
        try {
            if (new File(str).exists()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED; any other state yields "".
     */
    public static final String getExternalStoragePath() {
        File externalStorageDirectory = Environment.getExternalStorageState().equals("mounted")
                ? Environment.getExternalStorageDirectory() : null;
        return externalStorageDirectory == null ? "" : externalStorageDirectory.toString();
    }

    /**
     * True only when the external storage path is non-blank, i.e. storage is mounted.
     */
    public static final boolean isExternalStorageAvailable() {
        if (getExternalStoragePath() != null) {
            if (!getExternalStoragePath().trim().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text after the last '/'. With no '/', lastIndexOf gives -1 and the whole string
     * comes back; "a/b.mp4" gives "b.mp4" and "a/" gives "". Null or empty input returns "".
     */
    public static String getFileName(String str) {
        if (str != null) {
            if (!str.equals("")) {
                return str.substring(str.lastIndexOf("/") + 1, str.length());
            }
        }
        return "";
    }

    /**
     * Returns false for a missing file; otherwise File.delete's result, which is false for a
     * non-empty directory.
     */
    public static boolean deleteFile(String str) {
        File file = new File(str);
        if (!file.exists()) {
            return false;
        }
        return file.delete();
    }

    /**
     * Root paths of 10 characters or fewer, including "", count as no storage. Longer paths must
     * have more than 100 MB free, the same threshold getStorageInfos uses; "/storage/emulated/0"
     * has 19 characters and is measured.
     */
    public static boolean hasEnoughSpace(Context context) {
        String downloadRootPath = getDownloadRootPath(context);
        LogUtil.log("===downpath1111===" + downloadRootPath);
        if (downloadRootPath.length() <= 10) {
            return false;
        }
        double availableSize = (double) getAvailableSize(downloadRootPath);
        Double.isNaN(availableSize);
        availableSize /= 1048576.0d;
        LogUtil.log("===内存存储大小===" + availableSize);
        if (availableSize > 100.0d) {
            return true;
        }
        return false;
    }

    /**
     * Block size times block count, e.g. 4096 × 1,000,000 = 4,096,000,000 bytes. A path StatFs
     * cannot read gives 0.
     */
    public static long getTotalSize(String str) {
        try {
            StatFs statFs = new StatFs(str);
            long blockSize = (long) statFs.getBlockSize();
            blockSize *= (long) statFs.getBlockCount();
            statFs.getAvailableBlocks();
            statFs.getAvailableBlocks();
            return blockSize;
        } catch (Exception unused) {
            return 0;
        }
    }

    public static String formatTotalSize(String str) {
        return formatSize(getTotalSize(str), false);
    }

    /**
     * Block size times available blocks. Failure gives 0, which then fails the 100 MB checks.
     */
    public static long getAvailableSize(String str) {
        try {
            StatFs statFs = new StatFs(str);
            long blockSize = (long) statFs.getBlockSize();
            statFs.getBlockCount();
            statFs.getAvailableBlocks();
            return blockSize * ((long) statFs.getAvailableBlocks());
        } catch (Exception unused) {
            return 0;
        }
    }

    public static String formatAvailableSize(String str) {
        return formatSize(getAvailableSize(str), false);
    }

    /**
     * Sizes from 1 to 1023 get "B". Anything below 1048576 gets "K", so 0 and negative sizes also
     * land there, e.g. 0 gives "0K". Examples: 500 gives "500B", 1536 gives "1.5K", 5242880 gives
     * "5M" and 1610612736 gives "1.5G".
     */
    public static String formatSize(long size, boolean wholeNumber) {
        DecimalFormat decimalFormat = wholeNumber ? INT_FORMAT : ONE_DECIMAL_FORMAT;
        if (size < 1024) {
            if (size > 0) {
                return decimalFormat.format((double) size) + "B";
            }
        }
        if (size < 1048576) {
            double d = (double) size;
            Double.isNaN(d);
            return decimalFormat.format(d / 1024.0d) + "K";
        } else if (size < 1073741824) {
            double d2 = (double) size;
            Double.isNaN(d2);
            return decimalFormat.format(d2 / 1048576.0d) + "M";
        } else {
            double d3 = (double) size;
            Double.isNaN(d3);
            return decimalFormat.format(d3 / 1.073741824E9d) + "G";
        }
    }

    /**
     * Expects the APK directly in the external storage root. It starts a VIEW intent with the
     * package-archive MIME type, which opens the system installer.
     */
    public static void installApk(Context context, String fileName) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(new File(getExternalStoragePath() + "/" + fileName)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Non-opaque drawables get ARGB_8888 to keep transparency; opaque ones use RGB_565, which has
     * no alpha and half the bytes per pixel. setBounds changes the drawable's own bounds. A
     * drawable with no intrinsic size reports -1, which Bitmap.createBitmap rejects with
     * IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * First a rounded rectangle is drawn as a mask. Then SRC_IN keeps the source bitmap's pixels
     * only where the mask is opaque, so the corners outside the radius end up transparent. The
     * mask colour never shows, because SRC_IN takes colour from the source.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, float radius) {
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return createBitmap;
    }

    /**
     * Wraps the list in a PlayListEntity and starts VideoViewPlayer with extras "playlist" and
     * "pos". The same intent and extras are sent whichever way the client-version check goes.
     */
    public static void playVideoList(List<FileModel> list, Context context, int position) {
        PlayListEntity playListEntity = new PlayListEntity();
        playListEntity.setFilelist(list);
        List queryClientVersions = DatabaseFacade.queryClientVersions(context);
        if (queryClientVersions != null) {
            if (queryClientVersions.size() > 0) {
                ClientVersion clientVersion = (ClientVersion) queryClientVersions.get(0);
                System.out.println("==================getIos_version=" + clientVersion.getIos_version());
                if (clientVersion.getIos_version().equals("") || clientVersion.getIos_version().equals("0")) {
                    Intent intent = new Intent(context, VideoViewPlayer.class);
                    intent.putExtra("playlist", playListEntity);
                    intent.putExtra("pos", position);
                    context.startActivity(intent);
                    return;
                }
            }
        }
        Intent intent = new Intent(context, VideoViewPlayer.class);
        intent.putExtra("playlist", playListEntity);
        intent.putExtra("pos", position);
        context.startActivity(intent);
    }

    /**
     * Rows with states 2 make up the waiting queue.
     */
    public static List<FileModel> getWaitingFiles(Context context) {
        return DatabaseFacade.queryFiles(context, " states = 2 ");
    }

    /**
     * Deletes any waiting row with the same URL before inserting, so this call leaves one waiting
     * row for that URL. It also sets the passed model's states to 2.
     */
    public static void addToWaiting(Context context, FileModel fileModel) {
        for (FileModel fileModel2 : getWaitingFiles(context)) {
            if (fileModel2.getUrl().equals(fileModel.getUrl())) {
                DatabaseFacade.deleteFileByUrlAndState(context, 2, fileModel2.getUrl());
            }
        }
        fileModel.setStates(2);
        DatabaseFacade.insertFile(context, fileModel);
    }

    /**
     * Same replace-then-insert as addToWaiting, with state 1 for the downloading queue.
     */
    public static void addToDownloading(Context context, FileModel fileModel) {
        for (FileModel fileModel2 : getDownloadingFiles(context)) {
            if (fileModel2.getUrl().equals(fileModel.getUrl())) {
                DatabaseFacade.deleteFileByUrlAndState(context, 1, fileModel2.getUrl());
            }
        }
        fileModel.setStates(1);
        DatabaseFacade.insertFile(context, fileModel);
    }

    /**
     * Scans the whole list without stopping early; true if any downloading row shares the URL.
     */
    public static boolean isInDownloading(Context context, FileModel fileModel) {
        List downloadingFiles = getDownloadingFiles(context);
        Iterator it = downloadingFiles.iterator();
        boolean found = false;
        while (it.hasNext()) {
            if (((FileModel) it.next()).getUrl().equals(fileModel.getUrl())) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Only deletes the downloading row; no waiting row is added.
     */
    public static void pauseDownload(Context context, FileModel fileModel) {
        DatabaseFacade.deleteFileByUrlAndState(context, 1, fileModel.getUrl());
    }

    public static List<FileModel> getDownloadingFiles(Context context) {
        return DatabaseFacade.queryFiles(context, " states = 1 ");
    }

    /**
     * A download counts as finished only when its row has states 0 and progress 100.
     */
    public static boolean isFinished(Context context, FileModel fileModel) {
        for (FileModel fileModel2 : DatabaseFacade.queryFiles(context, " states = 0 and progress = 100 ")) {
            if (fileModel2.getUrl().equals(fileModel.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the caller's list in place by stars first, so results follow star rank. Each song's
     * play URL is matched against the conid column as a quoted SQL literal from sqlEscapeString.
     * Songs with no local row are skipped, and only the first matching row is kept; the returned
     * objects are database rows, not the inputs.
     */
    public static List<SongEntity> findLocalSongs(Context context, List<SongEntity> list) {
        ArrayList arrayList = new ArrayList();
        sortSongsByStar(list);
        for (SongEntity songEntity : list) {
            List querySongs = DatabaseFacade.querySongs(context, " states = 0 and conid=" + DatabaseUtils.sqlEscapeString(String.valueOf(songEntity.getPlayurl())));
            if (querySongs.size() > 0) {
                arrayList.add(querySongs.get(0));
            }
        }
        return arrayList;
    }

    /**
     * Sorts in descending star order, reading an empty star as 0; "5", "", "3" become "5", "3",
     * "". Non-numeric star text throws NumberFormatException, which is printed and ends the sort.
     */
    public static void sortSongsByStar(List<SongEntity> list) {
        try {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return compareStars((SongEntity) first, (SongEntity) second);
                }

                // Returns 1 when the first song has fewer stars, which puts songs with more stars
                // first.
                public int compareStars(SongEntity songEntity, SongEntity songEntity2) {
                    int stars = Integer.parseInt(songEntity.getStar().length() > 0 ? songEntity.getStar() : "0");
                    int otherStars = Integer.parseInt(songEntity2.getStar().length() > 0 ? songEntity2.getStar() : "0");
                    if (stars < otherStars) {
                        return 1;
                    }
                    if (stars == otherStars) {
                        return 0;
                    }
                    if (stars > otherStars) {
                        return -1;
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders volumes by free bytes (totallong), largest first. Collections.sort is stable, so
     * equal sizes keep their listed order.
     */
    public static void sortStoragesBySize(List<DownSave> list) {
        try {
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    return compareSizes((DownSave) first, (DownSave) second);
                }

                public int compareSizes(DownSave downSave, DownSave downSave2) {
                    long totallong = downSave.getTotallong();
                    long totallong2 = downSave2.getTotallong();
                    if (totallong < totallong2) {
                        return 1;
                    }
                    if (totallong == totallong2) {
                        return 0;
                    }
                    if (totallong > totallong2) {
                        return -1;
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread for each call; the result of the request is not reported back.
     */
    public static void recordHitInBackground(final Context context, final FileModel fileModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppStorageUtil.recordHit(context, fileModel);
            }
        }).start();
    }

    /**
     * Any non-empty response counts as success. On success with a pending counter N above 0, the
     * counter drops to N-1 and the hit is posted again. So a counter of 2 gives three posts in a
     * row while each succeeds. An empty response changes nothing. Any exception, including from
     * the post itself, adds 1 to the counter kept under the conid.
     */
    static void recordHit(Context context, FileModel fileModel) {
        HttpHelper httpHelper = new HttpHelper();
        try {
            String response = httpHelper.post("http://api.kidsongs.example/api/update_hits/" + fileModel.getConid(), "");
            System.out.println("============song.getConid()=" + fileModel.getConid());
            if (response.length() > 0) {
                // pending hits that failed earlier are retried one by one
                int pendingHits = getIntForId(context, fileModel.getConid());
                if (pendingHits == 0) {
                    setIntForId(context, 0, fileModel.getConid());
                } else {
                    setIntForId(context, pendingHits - 1, fileModel.getConid());
                    recordHit(context, fileModel);
                }
            }
        } catch (Exception unused) {
            setIntForId(context, getIntForId(context, fileModel.getConid()) + 1, fileModel.getConid());
        }
    }

    /**
     * Returns false only for NameNotFoundException; the GET_ACTIVITIES flag is irrelevant to the
     * existence check.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * extractAlpha gives a mask of the image's shape. Drawing it with a coloured paint fills that
     * shape with title_click_color on a new bitmap. If drawing fails, the untinted decoded bitmap
     * is wrapped instead.
     */
    public static BitmapDrawable getTintedDrawable(Context context, int resId) {
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap createBitmap = Bitmap.createBitmap(decodeResource.getWidth(), decodeResource.getHeight(), decodeResource.getConfig());
        BitmapDrawable bitmapDrawable;
        try {
            Canvas canvas = new Canvas(createBitmap);
            Paint paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.title_click_color));
            canvas.drawBitmap(decodeResource.extractAlpha(), 0.0f, 0.0f, paint);
            bitmapDrawable = new BitmapDrawable(context.getResources(), createBitmap);
        } catch (Exception unused) {
            bitmapDrawable = new BitmapDrawable(context.getResources(), decodeResource);
        }
        return bitmapDrawable;
    }

    /**
     * The first call only records the current time under "mytime". Later calls go on only when a
     * ClientVersion row exists with a non-empty pc_downurl and more than 86,400,000 ms (one day)
     * have passed. The time is saved before the background request, so a failed request still
     * waits another day. The thread posts the encoded package name, decodes the reply with
     * CodecUtil and stores it under "mybanner", ignoring any failure.
     */
    public static void refreshBannerDaily(final Context context) {
        try {
            long time = new Date().getTime();
            String string2 = PrefsStore.getInstance(context).getString("mytime");
            final String packageName = context.getPackageName();
            if (string2.length() == 0) {
                PrefsStore.getInstance(context).putString("mytime", time + "");
            } else {
                List queryClientVersions = DatabaseFacade.queryClientVersions(context);
                if (queryClientVersions != null && queryClientVersions.size() > 0) {
                    if (((ClientVersion) queryClientVersions.get(0)).getPc_downurl().length() > 0) {
                        // Example: with 1,000,000 stored, the refresh runs only once the current
                        // time exceeds 87,400,000.
                        if (time > Long.parseLong(string2) + 86400000) {
                            PrefsStore.getInstance(context).putString("mytime", time + "");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpHelper httpHelper = new HttpHelper();
                                    CodecUtil codecUtil = new CodecUtil();
                                    String encodedKey = new String(CodecUtil.encode(packageName.getBytes()));
                                    try {
                                        String post = httpHelper.post("http://keycloud.example/my_key/cloud.php", "key=" + encodedKey);
                                        String banner = new String(codecUtil.decode(post.getBytes()));
                                        PrefsStore.getInstance(context).putString("mybanner", banner);
                                    } catch (Exception unused) {
                                    }
                                }
                            }).start();
                        } else {
                            System.out.println("================2aaaaa");
                        }
                    } else {
                        System.out.println("================1aaaaa");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("================5aaaaa");
        }
    }

    /**
     * Produces 32 uppercase hex characters from the MD5 of the text's default-charset bytes. The
     * >>> on a byte sign-extends, but & 15 keeps the right nibble: byte -85 (0xAB) gives index 10
     * then 11, i.e. "AB". Returns null if hashing fails, and also for null text, whose
     * NullPointerException is caught.
     */
    public static final String md5Hex(String text) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] bytes = text.getBytes();
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(bytes);
            byte[] digest = instance.digest();
            int length = digest.length;
            int i = 0;
            char[] hexChars = new char[(length * 2)];
            int charIndex = 0;
            while (i < length) {
                byte b = digest[i];
                hexChars[charIndex++] = hexDigits[(b >>> 4) & 15];
                hexChars[charIndex++] = hexDigits[b & 15];
                i++;
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches on URL only; other fields are ignored.
     */
    public static boolean containsFile(List<FileModel> list, FileModel fileModel) {
        for (FileModel fileModel2 : list) {
            if (fileModel2.getUrl().equals(fileModel.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * DESKeySpec uses the first 8 bytes of the key, and a key shorter than 8 bytes throws
     * InvalidKeyException. Any failure returns null instead of throwing.
     */
    public static byte[] desEncrypt(byte[] data, String key) {
        try {
            SecureRandom secureRandom = new SecureRandom();
            DESKeySpec dESKeySpec = new DESKeySpec(key.getBytes());
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(dESKeySpec);
            Cipher instance = Cipher.getInstance("DES");
            instance.init(Cipher.ENCRYPT_MODE, generateSecret, secureRandom);
            return instance.doFinal(data);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Uses the same daily gate as refreshBannerDaily, keyed by "myinfo". The first call only
     * records the time; later calls post only after more than a day and save the new time first.
     * The device info is encrypted and encoded on every call, before the gate is checked. Any
     * exception there ends the call without posting.
     */
    public static void uploadDeviceInfo(Context context) {
        String lastUploadKey = "myinfo";
        String info;
        try {
            String encryptedInfo = new String(CodecUtil.encode(desEncrypt(DeviceUtil.getDeviceInfo(context).getBytes(), "DES_KEY_PLACEHOLDER"))).trim();
            long time = new Date().getTime();
            String lastUpload = PrefsStore.getInstance(context).getString(lastUploadKey);
            if (lastUpload.length() == 0) {
                PrefsStore.getInstance(context).putString(lastUploadKey, time + "");
                return;
            } else if (time > Long.parseLong(lastUpload) + 86400000) {
                PrefsStore.getInstance(context).putString(lastUploadKey, time + "");
                info = encryptedInfo;
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams ajaxParams = new AjaxParams();
            ajaxParams.put("info", info);
            ajaxParams.put("id", "" + ResourceIds.ItemIds.id);
            // The post is asynchronous through FinalHttp. The current time is appended to the URL
            // so each request URL differs, and a successful response is only printed.
            finalHttp.post("http://api.kidsongs.example/api/info?" + new Date().getTime(), ajaxParams, new AjaxCallBack<Object>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onSuccess(Object response) {
                    handleResponse((String) response);
                }

                public void handleResponse(String response) {
                    System.out.println("==========t=" + response);
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * The cached JSON file lives in the video cache directory. Its name is the MD5 hex of the
     * "introduction" setting's value. IOException from reading reaches the caller.
     */
    private static List<AgeEntity> loadBannerContents(Context context) throws IOException {
        String path = VideoCacheUtil.getVideoCacheDir(context).getPath();
        String fileName = md5Hex(PrefsStore.getInstance(context).getString("introduction"));
        String json = VideoCacheUtil.readFileToString(new File(path, fileName).getPath());
        return new GsonBuilder().create().fromJson(json, BannerResponse.class).getContents();
    }

    /**
     * Uses only the first category of the banner contents and keeps songs whose pic_b is "" or
     * "0". A read failure gives an empty list.
     */
    public static List<SongEntity> getBannerSongs(Context context) {
        List<SongEntity> arrayList = new ArrayList<>();
        try {
            List<AgeEntity> bannerContents = loadBannerContents(context);
            if (bannerContents.size() > 0) {
                for (SongEntity songEntity : bannerContents.get(0).getCat_contents()) {
                    // only entries without a big picture are kept
                    if (!songEntity.getPic_b().equals("") && !songEntity.getPic_b().equals("0")) {
                        continue;
                    }
                    arrayList.add(songEntity);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns the stored string as-is; the int getters above add parsing on top of this.
     */
    public static String getSettingString(Context context, String key) {
        return PrefsStore.getInstance(context).getString(key);
    }

    /**
     * The value comes before the key, unlike most key/value setters.
     */
    public static void setSettingString(Context context, String value, String key) {
        PrefsStore.getInstance(context).putString(key, value);
    }

    /**
     * Width in pixels of the current display metrics, so it changes with orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
