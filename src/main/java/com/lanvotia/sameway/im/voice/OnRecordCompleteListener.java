package com.lanvotia.sameway.im.voice;

/**
 * Callbacks for a finished recording and for volume changes while recording.
 */
public interface OnRecordCompleteListener {
	
	/**
	 * 录音完成
	 */
	void onComplete();
	
	/**
	 * 录音音量变更回调
	 * @param level 音量
	 */
	void onVolumeChanged(double level);
}
