/*
 * Interleaves news rows with ad rows: an even position shows news item position / 2 while that
 * index is in range, and every other position is an ad row. Each ad holder builds an AdView in its
 * constructor and adds it to its FrameLayout only once the ad is shown. Tapping a news row stores
 * it in MyApplication.news and opens NewsXiangQingActivity.
 */
package com.torvitix.haohenews.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.bumptech.glide.Glide;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.activity.NewsXiangQingActivity;
import com.torvitix.haohenews.model.News;
import com.torvitix.haohenews.other.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TuiJianRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<News> list = new ArrayList<>();
    /**
     * Number of ad rows. getItemCount raises it to at least the list size, so it is never below
     * the news count.
     */
    public int ggNumber = 0;
    private final String adPlaceID;
    private Fragment fragment;

    public TuiJianRVAdapter(Fragment fragment) {
        this.fragment = fragment;
        // AdSettings.setKey is a static call, so its setting is not tied to this adapter instance.
        AdSettings.setKey(new String[]{"baidu", "中国"});
        adPlaceID = fragment.getString(R.string.hengfu_id);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            holder = new NewsHolder(View.inflate(fragment.getContext(), R.layout.item_news, null));
        } else {
            holder = new GuangGaoHolder(new FrameLayout(parent.getContext()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((NewsHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        // Counting also changes state: with 3 news and ggNumber 0, ggNumber becomes 3 and the
        // count is 6; with ggNumber 5 the count is 8.
        if (ggNumber < list.size()) ggNumber = list.size();
        return list.size() + ggNumber;
    }

    @Override
    public int getItemViewType(int position) {
        int ratio = 2;

        // A ratio of 2 alternates news and ads. With 3 news and 8 rows, positions 0, 2 and 4 show
        // news, and 6 is an ad because 6 / 2 = 3 is past the list.
        return (position % ratio == 0) && (position / ratio < list.size()) ? 0 : 1;
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        private final TextView tv;
        private final ImageView iv;
        private final View view;

        public NewsHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv = ((TextView) itemView.findViewById(R.id.tv));
            iv = ((ImageView) itemView.findViewById(R.id.iv));
        }

        public void setData(int position) {
            // Halving the adapter position undoes the news/ad interleave, so position 4 shows item
            // 2.
            final News news = list.get(position / 2);
            if (!TextUtils.isEmpty(news.title)) tv.setText(news.title);
            else tv.setText("");
            if (news.icon != null) Glide.with(fragment)
                    .load(news.icon.getFileUrl())
                    .centerCrop()
                    .into(iv);
            else iv.setImageResource(R.mipmap.news);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the item captured at bind time, so the tap opens exactly the news
                    // this row showed.
                    MyApplication.news = news;
                    fragment.startActivity(new Intent(fragment.getActivity(), NewsXiangQingActivity.class));
                }
            });
        }
    }

    class GuangGaoHolder extends RecyclerView.ViewHolder {
        private final FrameLayout fl;

        public GuangGaoHolder(View itemView) {
            super(itemView);
            fl = (FrameLayout) itemView;
            // An empty TextView fills the frame until the ad view is added beside it.
            fl.addView(new TextView(itemView.getContext()));
            guanggao(itemView.getContext(), fl);
        }
    }

    private void guanggao(Context context, final ViewGroup vg) {
        final AdView adView = new AdView(context, adPlaceID);
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdReady(AdView adView) {
            }

            @Override
            public void onAdShow(JSONObject info) {
                // The ad view joins the row only when it is shown. If it never shows, the row
                // keeps just the empty TextView.
                vg.addView(adView);
            }

            @Override
            public void onAdClick(JSONObject info) {
            }

            @Override
            public void onAdFailed(String reason) {
            }

            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdClose(JSONObject info) {
            }
        });

    }

}
