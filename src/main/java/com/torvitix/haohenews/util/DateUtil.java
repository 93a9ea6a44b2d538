/*
 * Formats the current date with a new SimpleDateFormat built on every call, so callers share no
 * formatter instance.
 */
package com.torvitix.haohenews.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Today's date, e.g. "2018年05月20日".
     */
    public static String getNianYueRi() {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
    }
}
