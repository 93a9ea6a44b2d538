/*
 * Shows a RecyclerView of banners, with this activity as the adapter's context, and a counter
 * label that setTvNumber sets.
 */
package com.torvitix.haohenews.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.adapter.GDTRVAdapter;
import com.torvitix.haohenews.base.BaseActivity;

/**
 * A wall of GDT banners with today's banner exposure count.
 */
public class GDTActivity extends BaseActivity {

    private TextView tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdt);
        tv = (TextView) findViewById(R.id.tv);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new GDTRVAdapter(this));
    }

    /**
     * tv is assigned in onCreate, so calling this earlier throws a NullPointerException.
     */
    public void setTvNumber(int number) {
        tv.setText("今日横幅广告曝光: " + number);
    }
}
