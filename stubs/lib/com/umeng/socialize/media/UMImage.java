/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the image
 * of a share (a URL or a drawable resource) and its link.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private final int resource;
    private String targetUrl;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resource = 0;
    }

    public UMImage(Context context, int resource) {
        this.url = null;
        this.resource = resource;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
