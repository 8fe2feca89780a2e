/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): gives the
 * share controller. A share is never made here: the listener hears onStart, then onComplete with
 * a code other than 200 (cancelled), on the main looper.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMServiceFactory {

    /** The code a share answers with: cancelled (200 would mean shared). */
    static final int CANCELLED = 40000;

    public static UMSocialService getUMSocialService(String descriptor) {
        return new Service();
    }

    private static final class Service implements UMSocialService {
        private String shareContent;
        private BaseShareContent shareMedia;

        @Override
        public void setShareContent(String content) {
            this.shareContent = content;
        }

        @Override
        public void setShareMedia(BaseShareContent content) {
            this.shareMedia = content;
        }

        @Override
        public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
            // Nothing is posted to the platform, unlike the Umeng SDK; the listener only hears the
            // cancelled code.
            answer(platform, listener);
        }

        @Override
        public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
            // No share board opens, unlike the Umeng SDK.
            answer(getConfig().firstPlatform(), listener);
        }

        @Override
        public void deleteOauth(Context context, SHARE_MEDIA platform,
                                final SocializeListeners.SocializeClientListener listener) {
            // never signed in: nothing to remove
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                        listener.onComplete(200, new SocializeEntity());
                    }
                });
            }
        }

        @Override
        public SocializeConfig getConfig() {
            return SocializeConfig.get();
        }

        private void answer(final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
            if (listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                    listener.onComplete(platform, CANCELLED, new SocializeEntity());
                }
            });
        }
    }
}
