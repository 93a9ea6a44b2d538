/*
 * Shows `number` rows, each a NativeExpressListener holder built with the same ggNumber, and
 * binding tells the holder which of its views to show, cycling as the position grows.
 */
package com.torvitix.haohenews.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.adlisteners.NativeExpressListener;
import com.torvitix.haohenews.model.News;

import java.util.ArrayList;
import java.util.List;

public class AdNativeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row count reported by getItemCount. It starts at 0, so no row appears until a caller raises
     * it.
     */
    public int number = 0;
    public List<News> list = new ArrayList<>();
    /**
     * Cycle length used in onBindViewHolder, and it must stay above 0: position 23 with 10 picks
     * view 3, while 0 would throw ArithmeticException on the modulo.
     */
    public int ggNumber = 10;

    private final String adPlaceID;
    private Fragment fragment;

    public AdNativeAdapter(Fragment fragment) {
        this.fragment = fragment;
        adPlaceID = fragment.getString(R.string.tengxun_yuansheng);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NativeExpressListener(View.inflate(fragment.getContext(), R.layout.activity_native_express, null), ggNumber);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NativeExpressListener) holder).changeCurrentView(position % ggNumber);
    }

    @Override
    public int getItemCount() {
        return number;
    }

}
