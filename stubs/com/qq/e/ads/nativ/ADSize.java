/* Stand-in for the GDT (Tencent ads) SDK's native ad size, in pixels; see NativeExpressAD.java. */
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
