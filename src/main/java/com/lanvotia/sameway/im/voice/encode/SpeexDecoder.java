/*
 * Plays a voice file by reading it as Ogg pages and joining lacing segments into packets. The
 * first packet gives the sample rate and the second is skipped. Every later packet is decoded into
 * 16-bit PCM and written to an AudioTrack in stream mode. The track is made on the first audio
 * packet and released however decode ends. setStop and setVolume write volatile fields, so calls
 * from another thread take effect at the next packet.
 */
package com.lanvotia.sameway.im.voice.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

/**
 * 语音解码播放：读Ogg Speex文件（.spx），逐包解码后写入AudioTrack
 */
public class SpeexDecoder {

	private Speex speex = null;
	private volatile boolean isStop = false;
	private volatile int streamType = AudioManager.STREAM_MUSIC;
	private AudioTrack track = null;
	private int trackStreamType;

	public SpeexDecoder() {
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * 播放所用的音频流：AudioManager.STREAM_VOICE_CALL(0)听筒，STREAM_MUSIC(3)扬声器；播放中切换则换一条音轨接着播
	 */
	public void setVolume(int streamType) {
		this.streamType = streamType;
	}

	public int getPlayState() {
		// Read once into a local, since releaseTrack can null the field between the check and the
		// call.
		AudioTrack t = track;
		return t != null ? t.getPlayState() : AudioTrack.PLAYSTATE_STOPPED;
	}

	/**
	 * 解码并播放一个文件
	 *
	 * @return true 播放到结尾，false 中途被setStop(true)停止
	 */
	public boolean decode(String path) throws Exception {
		if (speex == null) {
			speex = new Speex();
			speex.init();
		}
		DataInputStream in = new DataInputStream(new FileInputStream(new File(path)));
		int sampleRate = SpeexEncoder.SAMPLE_RATE;
		short[] pcm = new short[640];
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		int packetNo = 0;
		// The fixed part of an Ogg page is 27 bytes, and byte 26 gives how many lacing values
		// follow.
		byte[] header = new byte[27];
		try {
			while (true) {
				try {
					// End of file at a page boundary ends playback normally; an end inside a page
					// throws from the later reads.
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new java.io.IOException("not an ogg page: " + path);
				}
				int segs = header[26] & 0xff;
				byte[] table = new byte[segs];
				in.readFully(table);
				for (int i = 0; i < segs; i++) {
					int len = table[i] & 0xff;
					byte[] data = new byte[len];
					in.readFully(data);
					packet.write(data, 0, len);
					// A lacing value of 255 means the packet continues in the next segment, so its
					// bytes stay in the buffer.
					if (len == 255) {
						continue; // 包在下一段继续
					}
					byte[] p = packet.toByteArray();
					packet.reset();
					if (packetNo == 0) {
						// Read little-endian at offset 36, where SpeexEncoder's header stores the
						// rate; packet 1, the comment, and empty packets are not decoded.
						sampleRate = getInt(p, 36);
					} else if (packetNo > 1 && p.length > 0) {
						if (isStop) {
							return false;
						}
						int n = speex.decode(p, pcm, p.length);
						writeTrack(pcm, n, sampleRate);
					}
					packetNo++;
				}
			}
			return !isStop;
		} finally {
			in.close();
			releaseTrack();
		}
	}

	private void writeTrack(short[] pcm, int n, int sampleRate) {
		// If the stream type changed during playback, the old track is released, and a new one on
		// the new stream plays from the next packet on.
		if (track != null && trackStreamType != streamType) {
			releaseTrack();
		}
		if (track == null) {
			trackStreamType = streamType;
			int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			track = new AudioTrack(trackStreamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2 * 640), AudioTrack.MODE_STREAM);
			track.play();
		}
		// 16位小端PCM
		byte[] bytes = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			bytes[2 * i] = (byte) pcm[i];
			bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
		}
		track.write(bytes, 0, bytes.length);
	}

	private void releaseTrack() {
		AudioTrack t = track;
		track = null;
		if (t != null) {
			try {
				t.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			t.release();
		}
	}

	private static int getInt(byte[] buf, int off) {
		return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8 | (buf[off + 2] & 0xff) << 16
				| (buf[off + 3] & 0xff) << 24;
	}
}
