/*
 * Writes the Ogg stream in a fixed order. The constructor emits the header page and the comment
 * page. write gathers samples into frames, and encodeFrame turns each full frame into one packet
 * and flushes a page every 50 packets. close pads the last frame, emits the final page and is the
 * only place the file is closed. Every page carries the same serial, a rising sequence number, the
 * granule position and a checksum computed in writePage.
 */
package com.lanvotia.sameway.im.voice.encode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 语音编码：把16位8kHz单声道PCM用Speex窄带编码，写成Ogg Speex文件（.spx）
 * 每个Ogg包一帧；页按帧数分组，granule为已写的样本数
 */
public class SpeexEncoder {

	public static final int SAMPLE_RATE = 8000;
	/** 每页最多的包数 */
	private static final int PACKETS_PER_PAGE = 50;
	private static final int[] CRC_TABLE = new int[256];

	static {
		// Lookup table for the MSB-first page checksum, built once from the polynomial in the
		// loop; writePage indexes it by byte.
		for (int i = 0; i < 256; i++) {
			int r = i << 24;
			for (int j = 0; j < 8; j++) {
				r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
			}
			CRC_TABLE[i] = r;
		}
	}

	private Speex speex = new Speex();
	private OutputStream out;
	private int frameSize;
	private short[] frame;
	private int frameFill = 0;
	private byte[] encoded = new byte[1024];

	/**
	 * The low 32 bits of the clock, shared by all pages of this file.
	 */
	private int serial = (int) System.currentTimeMillis();
	private int pageSeq = 0;
	private long granule = 0;
	private byte[][] packets = new byte[PACKETS_PER_PAGE][];
	private int packetCount = 0;

	public SpeexEncoder(String fileName) throws IOException {
		speex.init();
		frameSize = speex.getFrameSize();
		frame = new short[frameSize];
		out = new FileOutputStream(fileName);
		// Flag 0x02 marks the first page of the stream; both header pages have granule position 0.
		writePage(new byte[][]{speexHeader()}, 1, 0x02, 0);
		writePage(new byte[][]{comment()}, 1, 0, 0);
	}

	public int getFrameSize() {
		return frameSize;
	}

	/**
	 * 写入录到的样本，凑满一帧就编码
	 */
	public void write(short[] pcm, int len) throws IOException {
		int pos = 0;
		while (pos < len) {
			// Example with a frame size of 160, 100 samples pending and len 300: 60 samples fill
			// the frame and it is encoded, 160 more make a second frame, and 80 stay pending.
			int n = Math.min(len - pos, frameSize - frameFill);
			System.arraycopy(pcm, pos, frame, frameFill, n);
			frameFill += n;
			pos += n;
			if (frameFill == frameSize) {
				encodeFrame();
			}
		}
	}

	/**
	 * 补齐最后一帧，写出结束页并关闭文件
	 */
	public void close() throws IOException {
		try {
			if (frameFill > 0) {
				for (int i = frameFill; i < frameSize; i++) {
					frame[i] = 0;
				}
				frameFill = frameSize;
				encodeFrame();
			}
			// Flag 0x04 marks the last page; it is written even when no packets are pending.
			writePage(packets, packetCount, 0x04, granule);
			packetCount = 0;
			out.close();
		} finally {
			speex.close();
		}
	}

	private void encodeFrame() throws IOException {
		int n = speex.encode(frame, 0, encoded, frameSize);
		frameFill = 0;
		byte[] packet = new byte[n];
		System.arraycopy(encoded, 0, packet, 0, n);
		packets[packetCount++] = packet;
		// Counts samples, including the zeros used to pad the last frame.
		granule += frameSize;
		if (packetCount == PACKETS_PER_PAGE) {
			writePage(packets, packetCount, 0, granule);
			packetCount = 0;
		}
	}

	/** Speex头：80字节，数值为小端 */
	private byte[] speexHeader() {
		byte[] h = new byte[80];
		System.arraycopy("Speex   ".getBytes(), 0, h, 0, 8);
		System.arraycopy("1.2".getBytes(), 0, h, 8, 3);
		putInt(h, 28, 1); // speex_version_id
		putInt(h, 32, 80); // header_size
		putInt(h, 36, SAMPLE_RATE); // rate
		putInt(h, 40, 0); // mode: narrowband
		putInt(h, 44, 4); // mode_bitstream_version
		putInt(h, 48, 1); // nb_channels
		putInt(h, 52, -1); // bitrate
		putInt(h, 56, frameSize); // frame_size
		putInt(h, 60, 0); // vbr
		putInt(h, 64, 1); // frames_per_packet
		return h;
	}

	private byte[] comment() {
		// The comment packet holds the vendor length, the vendor bytes, then a user comment count
		// of 0, all little-endian.
		byte[] vendor = "sameway".getBytes();
		byte[] c = new byte[8 + vendor.length];
		putInt(c, 0, vendor.length);
		System.arraycopy(vendor, 0, c, 4, vendor.length);
		putInt(c, 4 + vendor.length, 0);
		return c;
	}

	private void writePage(byte[][] pkts, int count, int flags, long granulePos) throws IOException {
		int segs = 0, body = 0;
		for (int i = 0; i < count; i++) {
			// Each packet needs len/255+1 lacing values: 38 bytes give one (38), 255 bytes give
			// two (255, 0), and 300 bytes give two (255, 45).
			segs += pkts[i].length / 255 + 1;
			body += pkts[i].length;
		}
		byte[] page = new byte[27 + segs + body];
		System.arraycopy("OggS".getBytes(), 0, page, 0, 4);
		page[4] = 0;
		page[5] = (byte) flags;
		for (int i = 0; i < 8; i++) {
			page[6 + i] = (byte) (granulePos >>> (8 * i));
		}
		putInt(page, 14, serial);
		putInt(page, 18, pageSeq++);
		page[26] = (byte) segs;
		int s = 27, d = 27 + segs;
		for (int i = 0; i < count; i++) {
			int len = pkts[i].length;
			for (int j = len; j >= 255; j -= 255) {
				page[s++] = (byte) 255;
			}
			page[s++] = (byte) (len % 255);
			System.arraycopy(pkts[i], 0, page, d, len);
			d += len;
		}
		// Bytes 22 to 25 are still zero here, so the checksum covers the page with an empty
		// checksum field before being stored there.
		int crc = 0;
		for (byte b : page) {
			crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) & 0xff) ^ (b & 0xff)];
		}
		putInt(page, 22, crc);
		out.write(page);
	}

	static void putInt(byte[] buf, int off, int v) {
		buf[off] = (byte) v;
		buf[off + 1] = (byte) (v >>> 8);
		buf[off + 2] = (byte) (v >>> 16);
		buf[off + 3] = (byte) (v >>> 24);
	}
}
