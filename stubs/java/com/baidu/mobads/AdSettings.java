// Stand-in for the Baidu Mobads SDK's AdSettings (obfuscated setter a(boolean), as the code
// calls it). Ad service: no ad is ever served, so the setting is not kept.
package com.baidu.mobads;

public class AdSettings {
    public static void a(boolean value) {
    }
}
