/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): Sina Weibo
 * sign-in handler; never signs in.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(5657);
    }
}
