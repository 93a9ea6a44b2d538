/*
 * Stores the server clock as an offset from the device clock: a server 2000 ms ahead gives an
 * offset of 2000, and a server behind gives a negative offset.
 */
package com.baidu.accountsdk.impl;

/**
 * The account server's clock, kept as its distance from this device's clock.
 */
public class TimeUtil {
    private static volatile long serverOffset;

    public static void setServerTime(long serverTime) {
        serverOffset = serverTime - System.currentTimeMillis();
    }
}
