/*
 * Stand-in for the Baidu passport SDK's quick registration callback (com.baidu.sapi2).
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.QuickUserRegResult;

public interface QuickUserRegCallback extends SapiCallback<QuickUserRegResult> {
    void onUsernameExist(QuickUserRegResult result);

    void onCaptchaRequired(QuickUserRegResult result);
}
