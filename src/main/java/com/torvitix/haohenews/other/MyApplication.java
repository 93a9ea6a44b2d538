/*
 * Initialises the Bmob SDK once per process, before any activity can query the backend. It also
 * keeps a static slot through which one screen passes a News item to the next.
 */
package com.torvitix.haohenews.other;

import android.app.Application;

import cn.bmob.v3.Bmob;

import com.torvitix.haohenews.model.News;

public class MyApplication extends Application {
    /**
     * The news item handed to NewsXiangQingActivity by the list that opens it.
     */
    public static News news;

    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this);
    }
}
