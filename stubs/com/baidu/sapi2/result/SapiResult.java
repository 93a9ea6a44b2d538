/*
 * Stand-in for the Baidu passport SDK's results (com.baidu.sapi2): a code (0 is success) and a message.
 */
package com.baidu.sapi2.result;

public class SapiResult {
    public int resultCode;
    public String resultMsg;

    public String getResultMsg() {
        return resultMsg;
    }
}
