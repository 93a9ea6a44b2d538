/*
 * Serves as a RecyclerView row holder that also receives the ad SDK's native express callbacks for
 * its own ads. The constructor finds the row's container and starts an asynchronous load of
 * adNumber ads sized to the screen width. onADLoaded stores the delivered ad views and, if the row
 * is bound, calls changeCurrentView, which empties the container and adds one rendered ad chosen
 * by index. The ad last shown by any holder sits in the static nativeExpressADView, which
 * NewsFragment destroys when its view goes away.
 */
package com.torvitix.haohenews.adlisteners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.adapter.NewsRVAdapter;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressListener extends RecyclerView.ViewHolder implements NativeExpressAD.NativeExpressADListener {


    private static final String TAG = "NativeExpressActivity";

    private NativeExpressAD nativeExpressAD;
    /**
     * Ad views delivered to this holder; each onADLoaded appends to it, so indexes stay valid once
     * filled.
     */
    private List<NativeExpressADView> list = new ArrayList<>();
    /**
     * Shared by every holder and overwritten by each changeCurrentView that finds an ad, so it
     * holds only the most recent one.
     */
    public static NativeExpressADView nativeExpressADView;

    private int adWidth;
    private int adHeight;
    private Context mContext;
    private View rowView;
    ViewGroup container;
    /**
     * Both the count of ads requested and the modulus that maps an adapter position to one of
     * them.
     */
    private int adNumber;


    public NativeExpressListener(View view, int adNum) {
        super(view);
        // Reads a static field on the adapter, so that field must already be set before any holder
        // is built.
        mContext = NewsRVAdapter.fragment.getContext();
        rowView = view;
        container = (ViewGroup) rowView.findViewById(R.id.container);
        adNumber = adNum;
        setAdSize(adNum);
    }


    /**
     * The parameter shadows the field of the same name; the width is the full screen width in
     * pixels and the height is the dp30 dimension converted to pixels.
     */
    private void setAdSize(int adNumber) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        this.adWidth = dm.widthPixels;
        this.adHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dp30);
        ADSize adSize = new ADSize(adWidth, adHeight); // 输入广告位大小为希望拉取的广告位大小
        nativeExpressAD = new NativeExpressAD(mContext, adSize, mContext.getString(R.string.tengxun_id), mContext.getString(R.string.tengxun_yuansheng), this);
        // Loading is asynchronous; until onADLoaded runs, the list is empty and changeCurrentView
        // shows nothing, so onADLoaded shows the bound row's ad.
        nativeExpressAD.loadAD(adNumber); // 拉取指定条数的广告
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                adError.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        list.addAll(adList);
        // The load ends after the row was bound, so the row shows its ad now.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            // With adNumber 3 and adapter position 7, the index is 7 % 3 = 1, the second ad.
            changeCurrentView(getAdapterPosition() % adNumber);
        }
    }

    public void changeCurrentView(int position) {

        //清空容器中已有的广告
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        //判断广告数据
        if (list.size() != 0) {
            // Out-of-range indexes fall back to the first ad: with one ad loaded, index 1 becomes
            // 0.
            if (position >= list.size()) {
                position = 0;
            }
            nativeExpressADView = list.get(position);
            // After onADClosed hides the container, this check fails, so later calls only empty
            // the container.
            if (nativeExpressADView != null && container.getVisibility() == View.VISIBLE) {
                nativeExpressADView.setVisibility(View.VISIBLE);
                //描绘ADView
                nativeExpressADView.render();
                //添加到控件中
                container.addView(nativeExpressADView);
                Log.i("aaaa", "nativeExpressADView=" + nativeExpressADView.getVisibility());
            }
        }
    }


    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed=" + list.size());
        //广告关闭后隐藏容器
        container.setVisibility(View.GONE);
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }
}
