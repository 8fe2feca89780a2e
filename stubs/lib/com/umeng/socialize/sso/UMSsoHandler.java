/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): signs in to
 * one platform for sharing. No platform app is reachable here, so no sign-in is ever started.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Offers this platform to the share controller. */
    public void addToSocialSDK() {
        com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share")
                .getConfig().setSsoHandler(this);
    }

    /** The answer of a sign-in screen; none is started, so there is nothing to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
