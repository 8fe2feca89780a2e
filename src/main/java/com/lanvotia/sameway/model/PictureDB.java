/*
 * LitePal-stored record of one picture in two sizes, pairing local file paths with network paths
 * and an MD5 string for each size. It has no logic of its own; saving and querying go through the
 * inherited DataSupport methods.
 */
package com.lanvotia.sameway.model;

import org.litepal.crud.DataSupport;

public class PictureDB extends DataSupport {

	/**
	 * Kept as a String; nothing in this class assigns it, so it stays null until setId is called.
	 */
	private String id;
	//小图地址
	private String localSmallPath;
	//大图地址
	private String localBigPath;
	
	//小图地址
	private String netSmallPath;
	
	//大图地址
	private String netBigPath;
	
	//小图md5
	private String md5Small;
	
	//大图md5
	private String md5Big;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLocalSmallPath() {
		return localSmallPath;
	}

	public void setLocalSmallPath(String localSmallPath) {
		this.localSmallPath = localSmallPath;
	}

	public String getLocalBigPath() {
		return localBigPath;
	}

	public void setLocalBigPath(String localBigPath) {
		this.localBigPath = localBigPath;
	}

	public String getNetSmallPath() {
		return netSmallPath;
	}

	public void setNetSmallPath(String netSmallPath) {
		this.netSmallPath = netSmallPath;
	}

	public String getNetBigPath() {
		return netBigPath;
	}

	public void setNetBigPath(String netBigPath) {
		this.netBigPath = netBigPath;
	}

	/**
	 * The MD5 values are kept as given; this class neither computes them nor checks them against
	 * the files.
	 */
	public String getMd5Small() {
		return md5Small;
	}

	public void setMd5Small(String md5Small) {
		this.md5Small = md5Small;
	}

	public String getMd5Big() {
		return md5Big;
	}

	public void setMd5Big(String md5Big) {
		this.md5Big = md5Big;
	}
	
	
}
