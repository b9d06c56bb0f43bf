package com.drabedex.android.songsEnglish.proguard;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

/**
 * Base class for fetching data from asset files.
 *
 * @param <T> The type of data that will be fetched.
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
    private static final String TAG = "AssetUriFetcher";
    private final AssetManager assetManager;
    private final String assetPath;
    /**
     * Holds the last opened data so cleanup() can close it.
     */
    private T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        data = openAsset(assetManager, assetPath);
        return data;
    }

    @Override
    public void cleanup() {
        // Nothing to close if loadData() never ran or openAsset threw.
        if (data == null) {
            return;
        }
        try {
            // A close failure is swallowed and logged only when verbose logging is on for TAG.
            closeAsset(data);
        } catch (IOException e) {
            // Ignored.
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "Failed to close data", e);
            }
        }
    }

    /**
     * Opening an asset is not interrupted; cleanup() still closes it.
     */
    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public String getId() {
        // The asset path is the identity: equal paths give equal ids.
        return this.assetPath;
    }

    /**
     * Returns a decoded data type.
     *
     * @param assets The {@link AssetManager} to fetch data from.
     * @param assetPath The file path to the asset being fetched.
     */
    protected abstract T openAsset(AssetManager assets, String assetPath) throws IOException;

    /**
     * Closes the data type if necessary.
     *
     * @param data The data to close.
     */
    protected abstract void closeAsset(T data) throws IOException;
}
