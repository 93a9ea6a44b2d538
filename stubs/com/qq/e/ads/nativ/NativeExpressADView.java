/*
 * Stand-in for the GDT (Tencent ads) SDK's native express ad view: render() shows a plain placeholder ad with a
 * close mark and calls onRenderSuccess and onADExposure; a tap calls onADClicked, the close mark onADClosed.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final int number;

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener, int number) {
        super(context);
        this.size = size;
        this.listener = listener;
        this.number = number;
    }

    public void render() {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("原生广告 " + number + " (GDT)");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFA5D6A7);
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked(NativeExpressADView.this);
            }
        });
        addView(ad, new LayoutParams(size.width, size.height));
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextColor(Color.BLACK);
        close.setPadding(size.height / 3, 0, size.height / 3, 0);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClosed(NativeExpressADView.this);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, size.height, Gravity.END));
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void destroy() {
        removeAllViews();
    }
}
