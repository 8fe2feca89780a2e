/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): QQ Zone
 * sign-in handler; never signs in.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    /**
     * appId and appKey are ignored, unlike Umeng's.
     */
    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(5659);
    }
}
