/*
 * Stand-in for the Baidu passport SDK's quick registration result (com.baidu.sapi2): free names
 * suggested when the chosen one is taken.
 */
package com.baidu.sapi2.result;

import java.util.List;

public class QuickUserRegResult extends SapiResult {
    public List<String> sugUsernameList;
}
