/*
 * Holds the two user columns the account screen reads: name and avatar file.
 */
package com.torvitix.haohenews.model;

import cn.bmob.v3.datatype.BmobFile;

/**
 * A row of the backend's user table, _User.
 */
public class _User {
    public String username;
    public BmobFile icon;
}
