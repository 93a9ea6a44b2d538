/*
 * Builds a paged news feed entirely in code: a RecyclerView inside a SwipeRefreshLayout, layered
 * in a FrameLayout with a centred progress bar and a hidden retry button. Pages are fetched
 * through NewsData by offset, and results are appended to the adapter's list. The offset grows by
 * 10 each time the list comes to rest on its last item. Swipe-to-refresh and the retry button both
 * reset the offset to 0 and replace the list. The scroll listener and the fetch callback share the
 * offset, haveData and loading fields.
 */
package com.torvitix.haohenews.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.torvitix.haohenews.adapter.TuiJianRVAdapter;
import com.torvitix.haohenews.dao.NewsData;
import com.torvitix.haohenews.model.News;

import java.util.List;

public class TuiJianFragment extends Fragment {

	private RecyclerView rv;
	private TuiJianRVAdapter tuiJianRVAdapter;
	private Context mContext;
	private ProgressBar pb;
	private SwipeRefreshLayout srl;
	private Button bt;
	//获取条数
	private int number = 0;
	//是否还有数据
	private boolean haveData = true;
	// True while a page is on its way, so a stop at the end asks for no second one.
	private boolean loading = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Every view is built from the container's context, so this needs a non-null container.
		mContext = container.getContext();
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(mContext);
		frameLayout.setLayoutParams(vlp);
		rv = new RecyclerView(mContext);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setLayoutManager(layoutManager);
		pb = new ProgressBar(mContext);
		FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		plp.gravity = Gravity.CENTER;
		pb.setLayoutParams(plp);
		frameLayout.addView(pb);
		bt = new Button(mContext);
		bt.setText("重新加载");
		// The button reuses the progress bar's centred params, so it sits in the same spot. It is
		// added last, so it draws above the list.
		bt.setLayoutParams(plp);
		bt.setVisibility(View.GONE);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				number = 0;
				haveData = true;
				getData(true, number);
			}
		});
		tuiJianRVAdapter = new TuiJianRVAdapter(this);
		rv.setAdapter(tuiJianRVAdapter);
		getData(false, number);

		rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Fires once scrolling stops with the adapter's last position visible: with 10
					// items, last visible position 9 gives 9 + 1 == 10. No request goes out while
					// one is pending.
					if ((layoutManager.findLastVisibleItemPosition() + 1) == tuiJianRVAdapter.getItemCount() && !loading) {
						if (haveData) {
							number = number + 10;
							getData(false, number);
						} else {
							// Once the feed has ended, reaching the bottom raises the adapter's
							// ggNumber by 10 and redraws instead of querying.
							tuiJianRVAdapter.ggNumber += 10;
							tuiJianRVAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		srl = new SwipeRefreshLayout(mContext);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				haveData = true;
				number = 0;
				getData(true, number);
			}
		});
		srl.setColorSchemeResources(R.color.lan, R.color.lv, R.color.hong, R.color.huang, R.color.cheng);
		srl.addView(rv);
		frameLayout.addView(srl);
		frameLayout.addView(bt);
		return frameLayout;
	}

	/**
	 * The number parameter is this request's offset and shadows the field. The callback compares
	 * the two to tell whether a newer request has moved the offset since this one started.
	 */
	private void getData(final boolean isClear, final int number) {
		loading = true;
		new NewsData<News>().getTuiJianData(number, new FindListener<News>() {
			@Override
			public void done(List<News> list, BmobException e) {
				loading = false;
				if (e == null) {
					if (list.size() == 0) {
						haveData = false;
						// An empty page marks the feed as ended. On a refresh, the reset below
						// then sets ggNumber back to 0.
						tuiJianRVAdapter.ggNumber += 10;
					}
					pb.setVisibility(View.GONE);
					bt.setVisibility(View.GONE);
					if (isClear) {
						// Clearing happens only after a successful reply, so a failed refresh
						// leaves the old items on screen.
						tuiJianRVAdapter.list.clear();
						tuiJianRVAdapter.ggNumber = 0;
					}
					tuiJianRVAdapter.list.addAll(list);
					tuiJianRVAdapter.notifyDataSetChanged();
				} else {
					Log.i("lllttt", "ExampleUnitTest: " + e.getMessage() + ":" + e.getErrorCode());
					// On failure the progress bar stays visible and the retry button is shown. A failed
					// load-more gives its offset back, so the next stop at the end asks for that page again.
					bt.setVisibility(View.VISIBLE);
					// Example: the offset moved from 10 to 20 and the page at 20 fails, so the
					// field goes back to 10 and the next stop at the bottom asks for 20 again. A
					// failed first page at 0, or a reply for an older offset, leaves the field
					// unchanged.
					if (number > 0 && number == TuiJianFragment.this.number) TuiJianFragment.this.number -= 10;
				}
				// Runs after both success and failure, so every reply stops the refresh spinner.
				srl.setRefreshing(false);
			}
		});
	}
}
