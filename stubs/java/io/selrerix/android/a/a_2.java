// Stand-in for the selrerix SDK's synthetic accessor that b.run() calls; it returns its argument unchanged.
package io.selrerix.android.a;

class a_2 {
    static String access$5100(String s) {
        return s;
    }
}
