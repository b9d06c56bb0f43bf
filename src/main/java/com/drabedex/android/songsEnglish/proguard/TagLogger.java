package com.drabedex.android.songsEnglish.proguard;

/**
 * log(msg) forwards to debug() under a fixed tag, log(tag, msg) under the given one; info() and
 * debug() have empty bodies, so nothing is written.
 */
public class TagLogger {
    public static void log(String msg) {
        debug("MultiThreadDownload", msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }

}
