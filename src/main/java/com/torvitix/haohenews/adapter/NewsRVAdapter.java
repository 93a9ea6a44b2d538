/*
 * Lays out a news feed as a header pager row, then news rows with a banner row after every two,
 * then a loading footer. getItemViewType picks each row's kind from its position,
 * onCreateViewHolder builds a matching holder, and onBindViewHolder fills only news rows. The
 * header holder loads its icons through a Bmob query and runs a 3-second auto-advance loop.
 * Tapping a news row stores that item in MyApplication.news and opens NewsXiangQingActivity.
 */
package com.torvitix.haohenews.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.activity.NewsXiangQingActivity;
import com.torvitix.haohenews.model.News;
import com.torvitix.haohenews.model.VPHeaderIcon;
import com.torvitix.haohenews.other.MyApplication;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NewsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<News> list = new ArrayList<>();
    public static Fragment fragment;
    private final int AdNativeExpressNumber = 2;
    private int currentAdNativeExpressNumber = 4;

    /**
     * This assigns a static field, so every NewsRVAdapter instance uses the fragment of the
     * adapter constructed most recently.
     */
    public NewsRVAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 is the header pager, 6 the footer, and 1 a news row. Any other type, in practice
        // 2, gets a new banner.
        if (viewType == 0) {
            ViewPager vp = new ViewPager(parent.getContext());
            ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.dp140));
            vp.setLayoutParams(vglp);
            holder = new MyVpHolder(vp);
        } else if (viewType == 6) {
            TextView textView = new TextView(parent.getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(lp);
            textView.setPadding(20, 20, 20, 20);
            textView.setText("加载中...");
            holder = new MyTvHolder(textView);
        } else if (viewType == 1) {
            View inflate = View.inflate(parent.getContext(), R.layout.item_news, null);
            holder = new MyHolder(inflate);
        } else {
            View guangGao = addGuangGao();
            holder = new MyTvHolder(guangGao);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {

        // The footer test comes before the modulo test, so the last row is the footer even when
        // its position % 3 is 2. With 4 news the count is 8: banners sit at 2 and 5, and the
        // footer at 7. With an empty list only the header and footer remain.
        if (position == 0) {
            return 0;
        } else if (position == getItemCount() - 1) {
            return 6; // 尾部
        } else if (position % 3 == 2) {
            return 2; // 广告位置
        } else {
            return 1; // 普通
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position p shows list item p - 1 less the p / 3 banner rows before it, e.g. position 4 shows item 2.
        if (getItemViewType(position) == 1) {
            ((MyHolder) holder).setData(position - 1 - position / 3);
        }
    }

    @Override
    public int getItemCount() {
        // Header, footer, the news and a banner row after every two of them.
        return list.size() + list.size() / 2 + 2;
    }

    private View addGuangGao() {
        // Each banner row gets its own BannerView, built once per holder and refreshing itself
        // every 30 seconds, so binding leaves it alone.
        BannerView banner = new BannerView(fragment.getActivity(), ADSize.BANNER, fragment.getContext().getString(R.string.tengxun_id), fragment.getContext().getString(R.string.tengxun_hengfu));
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
        });

        banner.loadAD();
        return banner;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private final TextView tv;
        private final ImageView iv;
        private final View view;

        public MyHolder(View itemView) {
            super(itemView);
            view = itemView;
            tv = ((TextView) itemView.findViewById(R.id.tv));
            iv = ((ImageView) itemView.findViewById(R.id.iv));
        }

        public void setData(int position) {
            final News news = list.get(position);
            // Empty titles and missing icons are reset explicitly, so a recycled row never keeps
            // the previous item's text or image.
            if (!TextUtils.isEmpty(news.title)) tv.setText(news.title);
            else tv.setText("");
            if (news.icon != null) Glide.with(fragment)
                    .load(news.icon.getFileUrl())
                    .centerCrop()
                    .into(iv);
            else {
                iv.setImageResource(R.mipmap.news);

            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the item up in the list again at click time, using the index given at
                    // bind time.
                    MyApplication.news = list.get(position);
                    fragment.startActivity(new Intent(fragment.getActivity(), NewsXiangQingActivity.class));
                }
            });
        }
    }

    class MyVpHolder extends RecyclerView.ViewHolder {
        private final ViewPager vp;

        /**
         * The handler field is initialized right after super(itemView), so it exists before the
         * callbacks below use it. Handler() binds to the creating thread's looper, here the UI
         * thread that creates holders.
         */
        public MyVpHolder(View itemView) {
            super(itemView);
            vp = ((ViewPager) itemView);

            // The query has no conditions. On success the pager gets an adapter over the returned
            // icons and starts advancing at once; on failure the pager is hidden.
            BmobQuery<VPHeaderIcon> query = new BmobQuery<>();
            query.findObjects(new FindListener<VPHeaderIcon>() {
                @Override
                public void done(List<VPHeaderIcon> headerIcons, BmobException e) {
                    if (e == null) {
                        vp.setAdapter(new NewsHeaderVPAdapter(headerIcons));
                        // Starting far from page 0 leaves room to swipe backwards. With 3 icons
                        // the pager starts at page 6210, which shows icon 0.
                        vp.setCurrentItem(headerIcons.size() * 2000 + 210);
                        handler.sendEmptyMessage(0);
                    } else {
                        vp.setVisibility(View.GONE);
                    }
                }
            });
            // The loop runs while the pager is in the window: it stops when the row or the fragment's view
            // leaves it, and goes on when the row comes back.
            vp.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Restarts only once an adapter is set, that is after the query has succeeded,
                    // since before that there is nothing to advance.
                    if (vp.getAdapter() != null) handler.sendEmptyMessageDelayed(0, 3000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
        }

        // Advances the header pager every 3 seconds
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message advances one page and posts a runnable that sends the next message
                // 3 seconds later, so a single message keeps the loop going until a detach clears
                // it.
                vp.setCurrentItem(vp.getCurrentItem() + 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 3000);
            }
        };
    }

    class MyTvHolder extends RecyclerView.ViewHolder {

        /**
         * Bare holder for the footer and banner rows, which need no binding.
         */
        public MyTvHolder(View itemView) {
            super(itemView);
        }
    }
}
