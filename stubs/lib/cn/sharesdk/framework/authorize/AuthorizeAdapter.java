/*
 * Plain stand-in for the ShareSDK sign-in service (cn.sharesdk, not served): customises the
 * sign-in page; no sign-in page is ever shown here.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

    private boolean logoHidden;
    private boolean popUpAnimation = true;

    public void onCreate() {
    }

    /**
     * These only set flags; ShareSDK changes its sign-in page.
     */
    public void hideShareSDKLogo() {
        logoHidden = true;
    }

    public void disablePopUpAnimation() {
        popUpAnimation = false;
    }
}
