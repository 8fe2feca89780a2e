/*
 * Plain stand-in for the Umeng social share service (com.umeng.socialize, not served): the share
 * settings (platforms offered, sign-in handlers added).
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    static SocializeConfig get() {
        return INSTANCE;
    }

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        for (int i = 0; i < handlers.size(); i++) {
            if (handlers.get(i).getClass() == handler.getClass()) {
                handlers.set(i, handler);
                return;
            }
        }
        handlers.add(handler);
    }

    /** The handler that started the sign-in answered with this request code; none here ever starts one. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler h : handlers) {
            if (h.getRequestCode() == requestCode) {
                return h;
            }
        }
        return null;
    }

    /**
     * Here only the first platform matters, as the one openShare answers for, whereas the Umeng
     * SDK shows these platforms on its share board.
     */
    public synchronized void setPlatforms(SHARE_MEDIA... media) {
        platforms.clear();
        platforms.addAll(Arrays.asList(media));
    }

    synchronized SHARE_MEDIA firstPlatform() {
        return platforms.isEmpty() ? null : platforms.get(0);
    }
}
