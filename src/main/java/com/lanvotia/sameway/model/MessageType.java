package com.lanvotia.sameway.model;

/**
 * MutilChatDB.typeDir stores these types as a String. Renaming or reordering constants can stop
 * stored values from mapping back.
 */
public enum MessageType {
	TYPE_TEXT_NORMAL, TYPE_XT_CAJIAN, TYPE_FACE_STATIC, TYPE_FACE_DYNAMIC, TYPE_TEXT_CHAJIAN, TYPE_LOCATION, TYPE_IMAGE, TYPE_VOICE, TYPE_TIP, TYPE_XT_LINGDI, TYPE_XT_MSG, TYPE_XT_XINGCHENG;
	// TYPE_TEXT_NORMAL:普通文本
	// TYPE_XT_CAJIAN:叉叉偷窥
	// TYPE_FACE_STATIC:静态表情图
	// TYPE_FACE_DYNAMIC:动态表情图
	// TYPE_TEXT_CHAJIAN:叉叉查看
	// TYPE_LOCATION:位置
	// TYPE_IMAGE:图片
	// TYPE_VOICE:语音
	// TYPE_TIP:离线好友登陆
	// TYPE_XT_LINGDI 小图灵在领地中消息
	// TYPE_XT_MSG 小图灵叉叉发现好友领地更新
	// TYPE_XT_XINGCHENG 小图灵叉叉发送行程消息
}
