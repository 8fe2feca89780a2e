package com.lanvotia.sameway.model;

/**
 * 聊天列表条目类型
 */
public enum ChatItemViewType {
	// 消息类型  接收
	TYPE_TEXT_LEFT,
	// 消息类型  发送
	TYPE_TEXT_RIGHT,
	// 语音消息   接收
	TYPE_VOICE_LEFT,
	// 语音消息   发送
	TYPE_VOICE_RIGHT,
	// 分享地理位置   接收
	TYPE_LOCATION_LEFT,
	// 分享地理位置   发送
	TYPE_LOCATION_RIGHT,
	// 图片消息   接受
	TYPE_IMG_LEFT,
	// 图片消息   发送
	TYPE_IMG_RIGHT,
	// 系统消息提示 
	TYPE_SYS_TIP,
	// 表情消息   接收
	TYPE_EMOJ_LEFT,
	// 表情消息   发送
	TYPE_EMOJ_RIGHT,
	// 模板消息样式一 
	TYPE_SYS_TPL_ONE,
	// 模板消息样式二 
	TYPE_SYS_TPL_TWO,
	// 模板消息样式三  
	TYPE_SYS_TPL_THREE,
	// 模板消息样式四  
	TYPE_SYS_TPL_FOUR,
	// 模板消息样式五  
	TYPE_SYS_TPL_FIVE,
	// 不支持的消息 
	TYPE_UNSUPPORT
}
