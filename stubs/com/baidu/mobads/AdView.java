/*
 * Stand-in for the Baidu ads (mobads) SDK's banner: no ad service is reached. On its own, right after it is made,
 * it shows a plain placeholder banner and calls onAdReady and onAdShow; a tap calls onAdClick.
 */
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class AdView extends FrameLayout {
    private AdViewListener listener;

    public AdView(Context context, String placeId) {
        super(context);
        TextView ad = new TextView(context);
        ad.setText("百度横幅广告");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFF90CAF9);
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(new JSONObject());
            }
        });
        addView(ad, new LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (50 * getResources().getDisplayMetrics().density)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdReady(AdView.this);
                    listener.onAdShow(new JSONObject());
                }
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }
}
