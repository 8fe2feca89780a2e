/*
 * Shares content through the Umeng social SDK to Sina Weibo, QQ, QZone, WeChat or WeChat Moments,
 * using one static controller. share() sets the plain text and registers the platform's SSO
 * handler. It then fills a platform-specific content object through the matching shareTo method
 * and posts it through doShare. An unsupported platform returns before posting, although the
 * controller's text has already been set. Each shareTo call replaces the controller's share media,
 * so the controller holds only the latest setup. The credentials come from the static fields at
 * the end.
 */
package com.lanvotia.sameway.util;

import android.app.Activity;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.SameWayApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMengShareUtil {
    /**
     * Synchronized because all callers configure and then post through the same static controller,
     * and interleaved setups would mix their content.
     */
    public synchronized static void share(Activity activity, String shareTitle, String shareContent, String shareUrl, String shareImg, SHARE_MEDIA platform){
        mController.setShareContent(shareContent);
        // The image is built from shareImg for every platform, but the Sina branch ignores it.
        UMImage urlImage = new UMImage(activity, shareImg);
        if (platform == SHARE_MEDIA.SINA) {
            // For Sina, the SSO handler is set on the controller config rather than added with
            // addToSocialSDK like the others.
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
            shareToSina(activity, shareTitle, shareContent,
                    shareUrl, urlImage, platform);
        } else if (platform == SHARE_MEDIA.QQ) {
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
                    appId, appKey);
            // This handler's target URL is fixed whatever shareUrl is; shareUrl reaches QQ only
            // through the content object set up in shareToQQ.
            qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
            qqSsoHandler.addToSocialSDK();
            shareToQQ(activity, shareTitle, shareContent,
                    shareUrl, urlImage, platform);
        } else if (platform == SHARE_MEDIA.QZONE) {
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
                    appId, appKey);
            qZoneSsoHandler.addToSocialSDK();
            shareToQzone(activity, shareTitle, shareContent,
                    shareUrl, urlImage, platform);
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            UMWXHandler wxHandler = new UMWXHandler(activity, wx_appId,
                    wx_appSecret);
            wxHandler.addToSocialSDK();
            shareToWeChat(activity, shareTitle, shareContent,
                    shareUrl, urlImage, platform);
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UMWXHandler wxCircleHandler = new UMWXHandler(activity, wx_appId,
                    wx_appSecret);
            // setToCircle points this handler at Moments instead of chats, which is the only
            // difference from the WEIXIN branch.
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();

            shareToWeChatCircle(activity, shareTitle, shareContent,
                    shareUrl, urlImage, platform);
        } else {
            // Any other platform posts nothing and gets no callback.
            return;
        }
        doShare(activity, platform);
    }

    public static void doShare(Activity activity, SHARE_MEDIA platform) {
        // Posts the content already configured on the controller; both listener callbacks are
        // empty, so the result code is ignored.
        mController.postShare(activity, platform,
                new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                                           SocializeEntity entity) {
                    }
                });
    }


    // 配置QQ平台的分享内容
    public static void shareToQQ(Activity act, String shareTitle, String shareContent,
                                 String shareUrl, UMImage urlImage, SHARE_MEDIA platform) {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setTargetUrl(shareUrl);
        qqShareContent.setShareMedia(urlImage);
        mController.setShareMedia(qqShareContent);
    }

    // 配置QQ空间平台的分享内容
    public static void shareToQzone(Activity act, String shareTitle, String shareContent,
                                    String shareUrl, UMImage urlImage, SHARE_MEDIA platform) {
        // QZone also attaches the target URL to the image itself, which mutates the UMImage passed
        // in.
        urlImage.setTargetUrl(shareUrl);

        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(shareUrl);
        qzone.setTitle(shareTitle);
        qzone.setShareMedia(urlImage);
        mController.setShareMedia(qzone);
    }

    // 配置SinaWeibo平台的分享内容
    public static void shareToSina(Activity act, String shareTitle, String shareContent,
                                   String shareUrl, UMImage urlImage, SHARE_MEDIA platform) {
        SinaShareContent sinaShareContent = new SinaShareContent();
        // Sina gets the URL appended to the text and the launcher icon in place of urlImage, and
        // the title is not used.
        sinaShareContent
                .setShareContent(shareContent + shareUrl);
        sinaShareContent.setShareMedia(new UMImage(SameWayApplication
                .getContext(), R.drawable.ic_launcher));
        mController.setShareMedia(sinaShareContent);
    }

    // 配置微信平台的分享内容
    public static void shareToWeChat(Activity act, String shareTitle, String shareContent,
                                     String shareUrl, UMImage urlImage, SHARE_MEDIA platform) {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setTitle(shareTitle);
        weixinContent.setTargetUrl(shareUrl);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);
    }

    // 配置微信朋友圈平台的分享内容
    public static void shareToWeChatCircle(Activity act, String shareTitle, String shareContent,
                                           String shareUrl, UMImage urlImage, SHARE_MEDIA platform) {
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareMedia(urlImage);
        circleMedia.setTargetUrl(shareUrl);
        mController.setShareMedia(circleMedia);
    }


    static String appId = "YOUR_QQ_APP_ID";
    static String appKey = "YOUR_QQ_APP_KEY";
    static String wx_appId = "YOUR_WX_APP_ID";
    static String wx_appSecret = "YOUR_WX_APP_SECRET";

    /**
     * Created once when the class loads, under the "com.umeng.share" descriptor, and shared by
     * every method here.
     */
    public static final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
}
