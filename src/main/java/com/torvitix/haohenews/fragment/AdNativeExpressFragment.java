/*
 * Builds a feed screen in code: a centred progress bar, a SwipeRefreshLayout around a vertical
 * RecyclerView, and a hidden retry button. Pages of leibie-1 rows from NewsData go into
 * AdNativeAdapter's list: page 0 at creation, the next offset when scrolling stops on the last
 * item, page 0 again on pull-to-refresh or retry. number holds the skip offset, haveData ends
 * paging after an empty page, and loading blocks overlapping requests. A handler loop also redraws
 * the adapter every time milliseconds until onDestroyView stops it.
 */
package com.torvitix.haohenews.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.adapter.AdNativeAdapter;
import com.torvitix.haohenews.dao.NewsData;
import com.torvitix.haohenews.model.News;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AdNativeExpressFragment extends Fragment {

    private Context mContext;
    private RecyclerView rv;
    private ProgressBar pb;
    private Button bt;
    private SwipeRefreshLayout srl;
    private AdNativeAdapter adNativeAdapter;
    /**
     * Skip offset of the last page asked for; it moves in steps of 10 to match NewsData's page
     * size.
     */
    private int number=0;
    /**
     * Cleared when a page comes back empty; retry and pull-to-refresh set it again.
     */
    private boolean haveData=true;
    // True while a page is on its way, so a stop at the end asks for no second one.
    private boolean loading=false;
    /**
     * Delay between timed refreshes in milliseconds, so 10000 is ten seconds.
     */
    int time=10000;

    /*
     * Handler:定时刷新列表，并安排下一次刷新
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            srl.setRefreshing(true);
            refresh();
            // Each message posts the next one, so one message is pending at a time and the loop
            // runs until its messages are removed.
            handler.sendEmptyMessageDelayed(0, time);
        }
    };

    /**
     * Sets the adapter's public number field to 0 and then 15, notifying after each; the rows in
     * its list are not touched, only redrawn with the final value 15.
     */
    private void refresh() {
        adNativeAdapter.number=0;
        adNativeAdapter.notifyDataSetChanged();
        adNativeAdapter.number=15;
        adNativeAdapter.notifyDataSetChanged();

        srl.setRefreshing(false);
    }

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

        bt=new Button(mContext);
        bt.setText("重新加载");
        bt.setLayoutParams(fllp);
        bt.setVisibility(View.GONE);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClear is false here, so page 0 is appended to whatever rows the list already
                // holds.
                pb.setVisibility(View.VISIBLE);
                number=0;
                haveData=true;
                getData(false,number);
            }
        });

        adNativeAdapter = new AdNativeAdapter(this);
        rv.setAdapter(adNativeAdapter);
        getData(false,number);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The last item is on screen when its index plus one equals the item count: with
                // 10 items, index 9 gives 9 + 1 == 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && llm.findLastVisibleItemPosition() + 1 == adNativeAdapter.getItemCount() && !loading) {
                    if (haveData){
                        // The offset is advanced before the request; a failed request gives it back.
                        number+=10;
                        getData(false,number);
                    }else {
                        // With no more data no request is made; the adapter is only told to
                        // redraw.
                        adNativeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        srl = new SwipeRefreshLayout(mContext);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isClear below is true, so the list is replaced by page 0 rather than appended
                // to.
                haveData=true;
                number=0;
                //每次下拉刷新数据，提示请求10条数据，从第0个开始
                getData(true,number);
            }
        });
        srl.setColorSchemeResources(R.color.lan, R.color.lv, R.color.hong, R.color.huang, R.color.cheng);
        srl.addView(rv);
        // Children draw in the order added, so the retry button sits above the list and the list
        // above the progress bar.
        fl.addView(srl);
        fl.addView(bt);


        /**
         * 启动定时刷新
         */
        handler.sendEmptyMessageDelayed(0, time);

        return fl;
    }

    /*
     * 刷新和加载更多将所有获得的数据都存到适配器的list中
     */
    private void getData(final boolean isClear, final int skip) {
        // Set before the request and cleared first thing in done, whether it succeeded or failed.
        loading=true;
        new NewsData<News>().getTuiJianData(skip,new FindListener<News>() {

            @Override
            public void done(List<News> list, BmobException e) {
                loading=false;
                if (e==null){
                    // An empty page still runs the rest of this branch: the bars hide and nothing
                    // is appended.
                    if (list.size()==0){
                        haveData=false;
                    }
                    pb.setVisibility(View.GONE);
                    bt.setVisibility(View.GONE);
                    if (isClear) {
                        adNativeAdapter.list.clear();
                    }
                    adNativeAdapter.list.addAll(list);
                    adNativeAdapter.notifyDataSetChanged();
                }else {
                    Log.i("lllttt", "ExampleUnitTest: "+e.getMessage()+":"+e.getErrorCode());
                    bt.setVisibility(View.VISIBLE);
                    // If a load at offset 20 fails, number drops back to 10 and the next stop at
                    // the bottom asks for 20 again; the equality check leaves number alone if a
                    // refresh reset it to 0 meanwhile.
                    if (skip > 0 && skip == number) number -= 10;
                }
                // Runs on both branches so the pull-to-refresh spinner never stays on after a
                // reply.
                srl.setRefreshing(false);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop with the view it refreshes; the next onCreateView starts it again.
        handler.removeCallbacksAndMessages(null);
    }
}
