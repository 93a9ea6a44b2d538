/*
 * Stand-in for the Baidu passport SDK's environments (com.baidu.sapi2).
 */
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}
