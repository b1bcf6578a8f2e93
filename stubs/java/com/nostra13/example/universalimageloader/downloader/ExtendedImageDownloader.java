/*
 * Stand-in for the ExtendedImageDownloader of the Universal Image Loader example app, which the
 * app's ImageLoad configures as its downloader. It hands every uri to the library's own
 * BaseImageDownloader (1.8.4), which already reads http://, file://, content://, assets:// and
 * drawable:// uris.
 */
package com.nostra13.example.universalimageloader.downloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class ExtendedImageDownloader extends BaseImageDownloader {

	public ExtendedImageDownloader(Context context) {
		super(context);
	}

}
