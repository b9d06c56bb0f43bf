// Stand-in for the ByteDance app log SDK (a reporting service). No OAID (the advertising id of
// some Android builds) is known on this device, so the observer is never called.
package com.bytedance.embedapplog;

public class AppLog {
    public static void setOaidObserver(IOaidObserver observer) {
    }
}
