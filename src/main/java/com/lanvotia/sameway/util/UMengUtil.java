package com.lanvotia.sameway.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 友盟分享：mController是分享用的控制器；initData给各平台设好分享内容后由调用者打开分享面板，
 * showShareDialog发布成功后依次询问是否分享到勾选的平台
 */
public class UMengUtil {

	/** 分享控制器(和UMengShareUtil是同一个) */
	public static final UMSocialService mController = UMengShareUtil.mController;

	/** 默认的分享标题 */
	public static String title = "途同";

	/** showShareDialog的平台：微信朋友圈、QQ空间、新浪微博 */
	private static final String PLATFORM_WEIXIN = "1";
	private static final String PLATFORM_QZONE = "2";
	private static final String PLATFORM_SINA = "3";

	/**
	 * 给微信、朋友圈、QQ、QQ空间、新浪微博设好分享内容
	 */
	public static void initData(Activity activity, String shareContent, String shareUrl, String imageUrl,
			String shareTitle) {
		mController.setShareContent(shareContent);
		UMImage urlImage = new UMImage(activity, imageUrl);

		UMWXHandler wxHandler = new UMWXHandler(activity, UMengShareUtil.wx_appId, UMengShareUtil.wx_appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, UMengShareUtil.wx_appId,
				UMengShareUtil.wx_appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, UMengShareUtil.appId, UMengShareUtil.appKey);
		qqSsoHandler.setTargetUrl(shareUrl);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, UMengShareUtil.appId,
				UMengShareUtil.appKey);
		qZoneSsoHandler.addToSocialSDK();
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		UMengShareUtil.shareToWeChat(activity, shareTitle, shareContent, shareUrl, urlImage, SHARE_MEDIA.WEIXIN);
		UMengShareUtil.shareToWeChatCircle(activity, shareTitle, shareContent, shareUrl, urlImage,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		UMengShareUtil.shareToQQ(activity, shareTitle, shareContent, shareUrl, urlImage, SHARE_MEDIA.QQ);
		UMengShareUtil.shareToQzone(activity, shareTitle, shareContent, shareUrl, urlImage, SHARE_MEDIA.QZONE);
		UMengShareUtil.shareToSina(activity, shareTitle, shareContent, shareUrl, urlImage, SHARE_MEDIA.SINA);
	}

	public static void showShareDialog(Activity activity, String platform, String content, String url,
			String image, boolean isWeChatShare, boolean isQzoneShare, boolean isSinaShare) {
		showShareDialog(activity, platform, content, url, image, isWeChatShare, isQzoneShare, isSinaShare, null);
	}

	/**
	 * 询问是否分享到platform("1"微信朋友圈，"2"QQ空间，"3"新浪微博)；分享或取消后，
	 * 接着询问后面勾选的平台，都问完后调用onFinish(可以为null)
	 */
	public static void showShareDialog(final Activity activity, final String platform, final String content,
			final String url, final String image, final boolean isWeChatShare, final boolean isQzoneShare,
			final boolean isSinaShare, final DialogInterface.OnClickListener onFinish) {
		final SHARE_MEDIA media;
		String name;
		if (PLATFORM_WEIXIN.equals(platform)) {
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
			name = "微信朋友圈";
		} else if (PLATFORM_QZONE.equals(platform)) {
			media = SHARE_MEDIA.QZONE;
			name = "QQ空间";
		} else {
			media = SHARE_MEDIA.SINA;
			name = "新浪微博";
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("发布成功，是否分享到" + name + "？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				next(activity, platform, content, url, image, isWeChatShare, isQzoneShare, isSinaShare, onFinish,
						dialog, which);
			}
		});
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UMengShareUtil.share(activity, title, content, url, image, media);
				next(activity, platform, content, url, image, isWeChatShare, isQzoneShare, isSinaShare, onFinish,
						dialog, which);
			}
		});
		builder.create().show();
	}

	/**
	 * 问下一个勾选的平台，没有了就调用onFinish
	 */
	private static void next(Activity activity, String platform, String content, String url, String image,
			boolean isWeChatShare, boolean isQzoneShare, boolean isSinaShare,
			DialogInterface.OnClickListener onFinish, DialogInterface dialog, int which) {
		String nextPlatform = null;
		if (PLATFORM_WEIXIN.equals(platform)) {
			nextPlatform = isQzoneShare ? PLATFORM_QZONE : (isSinaShare ? PLATFORM_SINA : null);
		} else if (PLATFORM_QZONE.equals(platform)) {
			nextPlatform = isSinaShare ? PLATFORM_SINA : null;
		}
		if (nextPlatform != null) {
			showShareDialog(activity, nextPlatform, content, url, image, isWeChatShare, isQzoneShare, isSinaShare,
					onFinish);
		} else if (onFinish != null) {
			onFinish.onClick(dialog, which);
		}
	}
}
