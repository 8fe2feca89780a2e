/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the
 * platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng has more.
     */
    QQ, QZONE, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
