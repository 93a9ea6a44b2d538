/*
 * Stand-in for the Baidu passport SDK's statistics events (com.baidu.sapi2): the ones this project sends.
 */
package com.baidu.sapi2.utils;

public enum StatEvent {
    PV_LOGIN, PV_QUICK_USER_REG, OP_QUICK_USER_REG
}
