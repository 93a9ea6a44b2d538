/*
 * Stand-in for the Baidu passport SDK's captcha result (com.baidu.sapi2): the image as PNG bytes.
 */
package com.baidu.sapi2.result;

public class GetCaptchaResult extends SapiResult {
    public byte[] captchaImage;
}
