/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the share
 * controller the app calls. No platform can be reached here: every share answers as cancelled.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public interface UMSocialService {

    void setShareContent(String content);

    void setShareMedia(BaseShareContent content);

    void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener);

    void openShare(Activity activity, SocializeListeners.SnsPostListener listener);

    void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener);

    SocializeConfig getConfig();
}
