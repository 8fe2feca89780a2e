/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the
 * content of a share to one platform.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
