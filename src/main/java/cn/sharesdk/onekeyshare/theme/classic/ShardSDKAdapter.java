/*
 * Adapts the authorization page so it hides the ShareSDK logo and disables its pop-up animation on
 * creation.
 */
package cn.sharesdk.onekeyshare.theme.classic;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShardSDKAdapter extends AuthorizeAdapter  {
    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
        disablePopUpAnimation();
    }
}
