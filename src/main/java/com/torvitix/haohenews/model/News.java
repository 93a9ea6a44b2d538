/*
 * Holds the News columns the app shows: a title and an uploaded image file.
 */
package com.torvitix.haohenews.model;

import cn.bmob.v3.datatype.BmobFile;

/**
 * A row of the backend's News table. The table's leibie (category) and id columns are only queried, never
 * read here.
 */
public class News {
    public String title;
    public BmobFile icon;
}
