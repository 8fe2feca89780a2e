package com.lanvotia.sameway.view.mosaicimageview;

import com.lanvotia.sameway.util.FileAccessUtils;

/**
 * 图片编辑用到的目录和文件：拍照的目录和照片，编辑后图片的临时目录
 */
public class GlobalData {
	/** 拍照目录 */
	public static final String CameraFile = FileAccessUtils.getAPPPath() + "/camera";
	/** 拍照得到的照片 */
	public static final String CameraPhoto = CameraFile + "/camera.jpg";
	/** 编辑图片的临时目录 */
	public static final String tempImagePaht = FileAccessUtils.getAPPPath() + "/temp";
}
