/*
 * Stand-in for the GDT (Tencent ads) SDK's banner: no ad service is reached. loadAD shows a plain placeholder
 * banner, then calls onADReceiv and onADExposure; a tap on it calls onADClicked.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;

public class BannerView extends FrameLayout {
    private AbstractBannerADListener listener;

    /**
     * The size, appId and posId are ignored here; the GDT SDK uses them to choose the ads it
     * requests.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** The placeholder never changes, so there is nothing to refresh. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView ad = new TextView(getContext());
                ad.setText("横幅广告 (GDT)");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(0xFFFFCC80);
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                addView(ad, new LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (50 * getResources().getDisplayMetrics().density)));
                listener.onADReceiv();
                listener.onADExposure();
            }
        });
    }
}
