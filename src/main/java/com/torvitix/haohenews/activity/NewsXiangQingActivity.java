/*
 * Reads the news item from the static MyApplication.news rather than from the intent, and shows
 * its title and icon.
 */
package com.torvitix.haohenews.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.base.BaseActivity;
import com.torvitix.haohenews.model.News;
import com.torvitix.haohenews.other.MyApplication;

/**
 * News detail: the item handed over in MyApplication.news.
 */
public class NewsXiangQingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        News news = MyApplication.news;
        if (news == null) {
            // With nothing handed over there is nothing to show, so the screen closes before
            // inflating its layout.
            finish();
            return;
        }
        setContentView(R.layout.activity_news_xiang_qing);
        ((TextView) findViewById(R.id.tv)).setText(news.title);
        ImageView iv = (ImageView) findViewById(R.id.iv);
        if (news.icon != null) {
            // Glide falls back to the default news image when the URL fails to load.
            Glide.with(this).load(news.icon.getFileUrl()).error(R.mipmap.news).into(iv);
        } else {
            iv.setImageResource(R.mipmap.news);
        }
    }
}
