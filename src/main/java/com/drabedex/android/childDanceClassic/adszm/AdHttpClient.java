/*
 * Runs each ad-server GET on its own new thread and hands the body or the error text back on the
 * main thread through an AdHttpCallback. request turns a parameter map into a query string and
 * passes it to requestUrl. requestUrl starts the thread, and get does the blocking download. The
 * only shared state is the static main-thread Handler.
 */
package com.drabedex.android.childDanceClassic.adszm;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP GETs to the ad server off the main thread; the answer, or the error, is handed to the
 * callback on the main thread.
 */
public class AdHttpClient {
    /**
     * Built from the main Looper, so every posted callback runs on the UI thread no matter which
     * thread called request.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The parameter values arrive URL-encoded and are appended as they are.
     */
    public void request(String url, Map<String, String> params, AdHttpCallback callback) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets no leading '&', and a null value becomes "key=". For example,
            // a=1 and b=null give "a=1&b=", in the map's iteration order.
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue());
        }
        // An empty map still appends "?", so the URL ends in a bare question mark.
        requestUrl(url + "?" + query, callback);
    }

    public void requestUrl(final String url, final AdHttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from get, including a non-200 status, is caught below, so each
                    // call posts exactly one of onSuccess or onError.
                    final String body = get(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The error passed on is the exception's toString, for example
                            // "java.lang.Exception: HTTP 404".
                            callback.onError(String.valueOf(e));
                        }
                    });
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only 200 counts as success; any other code, including other 2xx codes, throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, and the finally block disconnects whether this returns
            // or throws.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static abstract class AdHttpCallback {
        public abstract void onSuccess(String result);

        /**
         * Empty by default, so a subclass only has to implement onSuccess; when it doesn't
         * override this, errors are dropped silently.
         */
        public void onError(String error) {
        }
    }
}
