// Stand-in for the Baidu Mobads SDK's native request parameters (obfuscated name d) with its
// builder d.a: a(int) sets the download confirm policy, a() builds. No ad is served, so the
// parameters carry nothing.
package com.baidu.mobad.feeds;

public class d {

    public static class a {
        public a a(int downloadConfirmPolicy) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
