/*
 * Holds one header page's caption, in the capitalised Text field, and its image file.
 */
package com.torvitix.haohenews.model;

import cn.bmob.v3.datatype.BmobFile;

/**
 * A row of the backend's VPHeaderIcon table: one page of the news list's header pager.
 */
public class VPHeaderIcon {
    public String Text;
    public BmobFile icon;
}
