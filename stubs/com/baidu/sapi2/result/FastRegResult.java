/*
 * Stand-in for the Baidu passport SDK's one-key (SMS) registration result (com.baidu.sapi2).
 */
package com.baidu.sapi2.result;

public class FastRegResult extends SapiResult {
}
