/*
 * Plain stand-in for the ShareSDK sign-in service (cn.sharesdk, not served): hears how a platform
 * action (e.g. reading the signed-in user) ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
