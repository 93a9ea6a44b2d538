/*
 * Stand-in for the Baidu passport SDK's statistics (com.baidu.sapi2): counts the events in memory and
 * reports them nowhere.
 */
package com.baidu.sapi2.utils;

import java.util.EnumMap;
import java.util.Map;

public class StatService {
    private static final Map<StatEvent, Integer> counts = new EnumMap<StatEvent, Integer>(StatEvent.class);

    public static synchronized void onEvent(StatEvent event) {
        Integer count = counts.get(event);
        counts.put(event, count == null ? 1 : count + 1);
    }
}
