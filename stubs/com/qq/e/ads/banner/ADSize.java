/* Stand-in for the GDT (Tencent ads) SDK's banner size; see BannerView.java. */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
