// Stand-in for the Baidu Mobads SDK's static app-id setter (obfuscated name a_2, as the code
// calls it). Ad service: no ad is ever served, so the id is not kept.
package com.baidu.mobads;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String appId) {
    }
}
