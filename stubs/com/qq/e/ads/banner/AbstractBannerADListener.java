/* Stand-in for the GDT (Tencent ads) SDK's banner listener; see BannerView.java. */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(AdError adError);

    public abstract void onADReceiv();

    public void onADClicked() {
    }

    public void onADExposure() {
    }
}
