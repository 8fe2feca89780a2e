/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): WeChat
 * (chat or circle) handler; never signs in.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;

    /**
     * appId and appSecret go unused, unlike Umeng's handler.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5660);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
