/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the
 * content of a share to WeChat.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
