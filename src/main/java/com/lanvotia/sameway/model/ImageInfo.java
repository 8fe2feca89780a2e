/*
 * Plain serializable holder of a picture path and its size.
 */
package com.lanvotia.sameway.model;

import java.io.Serializable;

/**
 * Width, height and path of one picture.
 */
public class ImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	/**
	 * width and height are 0 when never set, so any ratio computed from them must handle zero.
	 */
	private int width;
	private int height;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
