/*
 * Wraps a native Speex codec. init loads the speex library and then opens the codec at compression
 * 6. The native methods then encode and decode frames.
 */
package com.lanvotia.sameway.im.voice.encode;

/**
 * Speex 
 * wrap native c codec
 */
class Speex 
{
	/**
	 * 默认压缩比率
	 */
	private final static int DEFAULT_COMPRESSION = 6;
	/**
	 * 初始化
	 */
	public void init() 
	{
		load();
		open(DEFAULT_COMPRESSION);
	}
	/**
	 * 加载speex库
	 */
	private void load() 
	{
		try {    
            System.loadLibrary("speex");     
        } catch (Throwable e) {    
            e.printStackTrace();
        } 
	}
	public native int getFrameSize();
	
	public native int encode(short lin[], int offset, byte encoded[], int size);
	
	public native int decode(byte encoded[], short lin[], int size);
	
	public native int open(int compression);

	public native void close();
}
