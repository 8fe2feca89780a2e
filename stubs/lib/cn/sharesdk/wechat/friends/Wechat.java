/*
 * Plain stand-in for the ShareSDK sign-in service (cn.sharesdk, not served): the Wechat platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
