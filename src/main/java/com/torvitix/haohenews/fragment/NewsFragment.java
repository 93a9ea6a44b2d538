/*
 * Builds a news list screen in code: a centred progress bar, a SwipeRefreshLayout around a
 * vertical RecyclerView, and a hidden retry button. Pages of leibie-0 rows come from NewsData into
 * the static NewsRVAdapter's list: page 0 at creation, the next offset when scrolling stops on the
 * last item, and page 0 replacing the list on pull-to-refresh or retry. number holds the skip
 * offset and loading keeps requests from overlapping. An empty page only shows a toast, and
 * onDestroyView destroys the ad view NativeExpressListener last showed.
 */
package com.torvitix.haohenews.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.adapter.NewsRVAdapter;
import com.torvitix.haohenews.adlisteners.NativeExpressListener;
import com.torvitix.haohenews.dao.NewsData;
import com.torvitix.haohenews.model.News;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class NewsFragment extends Fragment {

    private Context mContext;
    private RecyclerView rv;
    private ProgressBar pb;
    private Button bt;
    /**
     * Public and static, and reassigned on each onCreateView, so it points at the adapter of the
     * newest view.
     */
    public static NewsRVAdapter newsRVAdapter;
    private SwipeRefreshLayout srl;
    /**
     * Skip offset of the last page asked for, in steps of 10 matching NewsData's page size.
     */
    private int number = 0;
    // True while a page is on its way, so a stop at the bottom asks for no second one.
    private boolean loading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = container.getContext();
        ViewGroup.LayoutParams vglp = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        FrameLayout fl = new FrameLayout(mContext);
        fl.setLayoutParams(vglp);

        rv = new RecyclerView(mContext);
        final LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);

        pb = new ProgressBar(mContext);
        FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        fllp.gravity = Gravity.CENTER;
        pb.setLayoutParams(fllp);
        fl.addView(pb);

        bt = new Button(mContext);
        bt.setText("重新加载");
        bt.setLayoutParams(fllp);
        bt.setVisibility(View.GONE);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClear is true here, so the fetched page 0 replaces the rows already shown.
                pb.setVisibility(View.VISIBLE);
                number = 0;
                getData(true, number);
            }
        });


        newsRVAdapter = new NewsRVAdapter(this);
        rv.setAdapter(newsRVAdapter);

        // The first load appends page 0 to the new adapter's empty list.
        getData(false, number);

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // There is no end-of-data flag here. Every stop at the bottom while no page is on its
                // way requests the next offset, even after an empty page, and the offset keeps growing by 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && llm.findLastVisibleItemPosition() + 1 == newsRVAdapter.getItemCount() && !loading) {

                    // From offset 0 this asks for offset 10, the second page of ten rows.
                    number += 10;
                    getData(false, number);
                }
            }
        });

        srl = new SwipeRefreshLayout(mContext);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                number = 0;
                //每次下拉刷新数据，提示请求10条数据，从第0个开始
                getData(true, number);
            }
        });
        srl.setColorSchemeResources(R.color.lan, R.color.lv, R.color.hong, R.color.huang, R.color.cheng);
        srl.addView(rv);
        fl.addView(srl);
        fl.addView(bt);


        return fl;
    }


    /*
     * 刷新和加载更多将所有获得的数据都存到适配器的list中
     */
    private void getData(final boolean isClear, final int skip) {
        loading = true;
        new NewsData<News>().getNewsData(skip, new FindListener<News>() {

            @Override
            public void done(List<News> list, BmobException e) {
                loading = false;
                if (e == null) {
                    // The toast is shown but the empty page still flows through, hiding the bars
                    // and notifying the adapter.
                    if (list.size() == 0) {
                        Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                    pb.setVisibility(View.GONE);
                    bt.setVisibility(View.GONE);

                    // True only for refresh and retry; scroll loads append.
                    if (isClear) {
                        newsRVAdapter.list.clear();
                    }

                    newsRVAdapter.list.addAll(list);
                    newsRVAdapter.notifyDataSetChanged();

                } else {
                    // Errors reveal the retry button. The progress bar keeps its current visibility,
                    // and a failed load-more gives its offset back, so the next one asks for that page.
                    bt.setVisibility(View.VISIBLE);
                    // For example, a failed load at offset 30 returns number to 20; if a refresh
                    // already reset number to 0, skip no longer equals it and nothing changes.
                    if (skip > 0 && skip == number) number -= 10;
                }
                // Called on both branches so the refresh spinner stops whatever the reply.
                srl.setRefreshing(false);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static field holds only the ad most recently shown by any holder, so that one view
        // is destroyed here, and only if one was shown.
        if (NativeExpressListener.nativeExpressADView!=null){
            NativeExpressListener.nativeExpressADView.destroy();
        }
    }
}
