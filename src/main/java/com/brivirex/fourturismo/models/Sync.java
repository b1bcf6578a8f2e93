package com.brivirex.fourturismo.models;

/**
 * One line of an update index: the file size in bytes, its md5 and its path relative to the app
 * directory.
 */
public class Sync {

	private int size;
	private String md5;
	private String path;

	public Sync(int size, String md5, String path) {
		this.size = size;
		this.md5 = md5;
		this.path = path;
	}

	public int getSize() {
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public String getPath() {
		return path;
	}

}
