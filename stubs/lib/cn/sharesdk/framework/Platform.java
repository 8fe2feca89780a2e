/*
 * Plain stand-in for the ShareSDK sign-in service (cn.sharesdk, not served): a third-party
 * platform. No platform can be reached here: asking for the user answers onCancel, on the main
 * looper, and nobody is ever signed in.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** disable: sign in through the web page instead of the platform's app. */
    public void SSOSetting(boolean disable) {
        this.ssoDisabled = disable;
    }

    /** Asks for the user (account); answers cancelled. */
    public void showUser(String account) {
        // ShareSDK signs in and reads the profile, then calls onComplete or onError; this reaches
        // no platform and, without a listener, does nothing.
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(Platform.this, ACTION_USER_INFOR);
            }
        });
    }

    public PlatformDb getDb() {
        return db;
    }
}
