/*
 * Schedules and cancels a one-shot alarm that starts BDAccountService with TICK_ACTION about half
 * an hour later on the elapsed-realtime clock. scheduleTick and cancelTick only delegate to
 * setTickAlarm and cancelPending. Both paths build the same explicit intent through
 * buildTickIntent, so the pending intent made when cancelling matches the one used when setting.
 * Each alarm fires once, so a further tick needs another scheduleTick or setTickAlarm call.
 * isTopActivity separately reports whether this app's package owns the most recent task.
 */
package com.baidu.accountsdk.impl;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.accountsdk.BDAccountService;

/**
 * 定时任务
 */
public class AlarmScheduler {

    /**
     * 定时间隔
     */
    private static final long TICK_INTERVAL_MS = AlarmManager.INTERVAL_HALF_HOUR;

    /**
     * 定时Action
     */
    public static final String TICK_ACTION = "com.baidu.platformsdk.BDPlatformService.tick";

    private AlarmScheduler() {

    }

    public static void cancelTick(Context context) {
        cancelPending(context);
    }

    public static void scheduleTick(Context context) {
        setTickAlarm(context);
    }

    private static void cancelPending(Context context) {
        Intent intent = buildTickIntent(context);

        // The intent and request code 0 must match those in setTickAlarm, or this would find a
        // different pending intent and the alarm would stay set.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        pendingIntent.cancel();
        // AlarmManager matches alarms by intent equality, so cancelling with this newly created
        // pending intent still removes an alarm that setTickAlarm set earlier.
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    private static Intent buildTickIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(TICK_ACTION);
        intent.setClass(context, BDAccountService.class);
        return intent;
    }

    public static void setTickAlarm(Context context) {
        Intent intent = buildTickIntent(context);
        // AlarmManager replaces an existing alarm whose pending intent matches, so calling this
        // repeatedly leaves a single pending tick.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // INTERVAL_HALF_HOUR is 1,800,000 ms, so an elapsedRealtime of 1,000,000 gives a trigger
        // time of 2,800,000. This clock keeps counting through sleep, and the non-wakeup type
        // delivers a tick that falls due while asleep once the device wakes.
        long time = SystemClock.elapsedRealtime() + TICK_INTERVAL_MS;
        manager.set(AlarmManager.ELAPSED_REALTIME, time, pendingIntent);
    }

    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is requested, so this compares the package of the most recent task's top
        // activity with this app's package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String topActivityPkgName = cn.getPackageName();
        String currentPkgName = context.getPackageName();
        return currentPkgName.equals(topActivityPkgName);
    }

}
