/*
 * Runs on its own thread. run() blocks on mutex until setRecording changes a flag, then reads
 * 16-bit mono PCM frames from the microphone, hands them to SpeexEncoder and reports each frame's
 * loudness to the listener. The volatile flags are shared with the caller's thread, and
 * setRecording(false) ends the read loop. If stop comes before start, run() calls onComplete
 * without opening the microphone.
 */
package com.lanvotia.sameway.im.voice.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanvotia.sameway.im.voice.OnRecordCompleteListener;
import com.lanvotia.sameway.im.voice.encode.SpeexEncoder;
import com.lanvotia.sameway.util.LogUtil;

/**
 * 录音线程：setRecording(true)后从麦克风读PCM，编码写入fileName，setRecording(false)后结束并回调onComplete
 */
public class SpeexRecorder implements Runnable {

	private final Object mutex = new Object();
	private volatile boolean isRecording = false;
	private volatile boolean isFinished = false;
	private String fileName;
	private OnRecordCompleteListener listener;

	public SpeexRecorder(String fileName, OnRecordCompleteListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (!isRecording) {
				isFinished = true;
			}
			mutex.notifyAll();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	@Override
	public void run() {
		synchronized (mutex) {
			// The loop guards against spurious wakeups. An interrupt ends the thread without
			// calling onComplete.
			while (!isRecording && !isFinished) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		if (isFinished) {
			listener.onComplete();
			return;
		}
		int bufferSize = AudioRecord.getMinBufferSize(SpeexEncoder.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SpeexEncoder.SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 1600));
		SpeexEncoder encoder = null;
		try {
			// 没有录音权限时抛IllegalStateException，由线程的异常处理提示用户
			recorder.startRecording();
			if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IllegalStateException("record permission denied");
			}
			encoder = new SpeexEncoder(fileName);
			short[] buf = new short[encoder.getFrameSize()];
			while (isRecording) {
				int n = recorder.read(buf, 0, buf.length);
				if (n < 0) {
					throw new IllegalStateException("read audio failed: " + n);
				}
				if (n == 0) {
					continue;
				}
				encoder.write(buf, n);
				double sum = 0;
				for (int i = 0; i < n; i++) {
					sum += buf[i] * buf[i];
				}
				// Reports the mean square of the frame in decibels. For example, if every sample
				// is 100, sum/n is 10000 and the result is 10*log10(10000) = 40. A silent frame
				// reports 0.
				listener.onVolumeChanged(sum > 0 ? 10 * Math.log10(sum / n) : 0);
			}
		} catch (java.io.IOException e) {
			LogUtil.e("SpeexRecorder", "write " + fileName + " failed: " + e);
		} finally {
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
			recorder.release();
			if (encoder != null) {
				try {
					encoder.close();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached after a normal stop or an IOException. An IllegalStateException runs the finally
		// block and then propagates past this call.
		listener.onComplete();
	}
}
