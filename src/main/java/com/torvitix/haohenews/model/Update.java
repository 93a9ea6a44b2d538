/*
 * Holds one release row; each public field carries one column, with apk as the uploaded package
 * file.
 */
package com.torvitix.haohenews.model;

import cn.bmob.v3.datatype.BmobFile;

/**
 * A row of the backend's Update table: the newest release. number is a version code as text, e.g. "12".
 */
public class Update {
    public String number;
    public BmobFile apk;
    public String title;
    public String neirong;
    public String size;
    public String url;
}
