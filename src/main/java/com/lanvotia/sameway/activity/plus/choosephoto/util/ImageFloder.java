/*
 * Holds one image folder: its path, a name derived from that path, its first image, its image
 * count, and the list of folder paths used by the all-images entry.
 */
package com.lanvotia.sameway.activity.plus.choosephoto.util;

import java.util.List;

/**
 * 一个图片文件夹：路径、名字（路径的最后一段，带"/"）、第一张图片和图片数。
 * "所有图片" stands for all folders together: its dir is that name and dirList holds the folders.
 */
public class ImageFloder {
	/** 图片的文件夹路径 */
	private String dir;
	/** 第一张图片的路径 */
	private String firstImagePath;
	/** 文件夹的名称 */
	private String name;
	/** 图片的数量 */
	private int count;
	/** 所有图片时的各个文件夹 */
	private List<String> dirList;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		// The name runs from the last slash to the end, so "/a/b" gives "/b", and a path with no
		// slash is its own name. dir must not be null.
		int lastIndexOf = this.dir.lastIndexOf("/");
		this.name = lastIndexOf < 0 ? this.dir : this.dir.substring(lastIndexOf);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getDirList() {
		return dirList;
	}

	public void setDirList(List<String> dirList) {
		this.dirList = dirList;
	}
}
