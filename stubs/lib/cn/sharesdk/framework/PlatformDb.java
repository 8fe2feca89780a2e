/*
 * Plain stand-in for the ShareSDK sign-in service (cn.sharesdk, not served): the signed-in user of
 * a platform. Nobody is ever signed in here, so every value is null.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    /**
     * ShareSDK gives what sign-in saved; here always null.
     */
    public String getUserName() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }
}
