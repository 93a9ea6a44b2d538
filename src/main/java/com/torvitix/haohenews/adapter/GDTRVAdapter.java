/*
 * Fills a list of count rows, each a FrameLayout holding its own BannerView that is built and
 * loaded once when the holder is created, so binding has nothing to do. Each banner exposure
 * updates a per-day counter kept through SPUtil and passes the new total to the hosting
 * GDTActivity.
 */
package com.torvitix.haohenews.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.activity.GDTActivity;
import com.torvitix.haohenews.util.DateUtil;
import com.torvitix.haohenews.util.SPUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class GDTRVAdapter extends RecyclerView.Adapter<GDTRVAdapter.MyHolder> {
    /**
     * Number of rows. Each row carries its own banner, so raising this adds banners.
     */
    public int count = 15;
    GDTActivity activity;
    public HashMap<String, String> map = new HashMap<>();

    public GDTRVAdapter(Activity activity) {
        // The cast requires the caller to pass a GDTActivity; any other Activity throws
        // ClassCastException here.
        this.activity = ((GDTActivity) activity);
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout fl = new FrameLayout(parent.getContext());
        return new MyHolder(fl);
    }

    /**
     * Left empty because the banner is set up in the holder's constructor, so a recycled holder
     * keeps showing its own banner.
     */
    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return count;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private final FrameLayout fl;

        public MyHolder(View itemView) {
            super(itemView);
            fl = (FrameLayout) itemView;
            addGuangGao();
        }

        private void addGuangGao() {
            BannerView banner = new BannerView(activity, ADSize.BANNER, fl.getContext().getString(R.string.tengxun_id), fl.getContext().getString(R.string.tengxun_hengfu));
            // The banner reloads itself every 30 seconds.
            banner.setRefresh(30);
            banner.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADReceiv() {
                }

                @Override
                public void onADClicked() {
                    super.onADClicked();
                }

                @Override
                public void onADExposure() {
                    super.onADExposure();
                    // When the stored date differs from today's, the counter is reset to 0 and
                    // today's date is saved, so counting starts fresh each day. For example, a
                    // stored 4 from earlier today is saved as 5, and the activity shows 5.
                    if (!DateUtil.getNianYueRi().equals(SPUtil.getString(activity, "date_banner"))) {
                        // 新的一天
                        SPUtil.saveInt(activity, "banner", 0);
                        SPUtil.saveString(activity, "date_banner", DateUtil.getNianYueRi());
                    }
                    int number = SPUtil.getInt(activity, "banner", 0);
                    SPUtil.saveInt(activity, "banner", number + 1);
                    activity.setTvNumber(number + 1);
                }
            });
            fl.addView(banner);
            banner.loadAD();
        }
    }
}
