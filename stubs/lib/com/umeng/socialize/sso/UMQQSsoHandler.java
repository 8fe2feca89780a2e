/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): QQ sign-in
 * handler; never signs in.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    private String targetUrl;

    /**
     * appId and appKey go unused, unlike Umeng's.
     */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5658);
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
