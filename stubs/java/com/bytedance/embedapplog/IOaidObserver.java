// Stand-in for the ByteDance app log SDK's OAID observer and its Oaid value.
package com.bytedance.embedapplog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    final class Oaid {
        public final String id;

        Oaid(String id) {
            this.id = id;
        }
    }
}
