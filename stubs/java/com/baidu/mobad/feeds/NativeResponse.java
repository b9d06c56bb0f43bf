// Stand-in for the Baidu Mobads SDK's native ad response, with the obfuscated members the code
// calls: a() title, b() description, c() image URL, d() ad logo URL, e() Baidu logo URL,
// a(View) impression, b(View) click. The stand-in never returns one: no ad is served.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String a();

    String b();

    String c();

    String d();

    String e();

    void a(View view);

    void b(View view);
}
