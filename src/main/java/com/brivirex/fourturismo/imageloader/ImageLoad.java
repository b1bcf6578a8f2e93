/*
 * Static wrapper around the Universal Image Loader singleton that configures it once and then
 * hands image requests to it with one of two display option sets. init must run before any load or
 * clearCaches call, because until then the option fields are null and the loader is unconfigured.
 * Bitmaps are kept in an age-limited LRU memory cache and, for loadImage only, in an age-limited
 * disc cache under the app's cache directory.
 */
package com.brivirex.fourturismo.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.example.universalimageloader.downloader.ExtendedImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LimitedAgeMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

public class ImageLoad {

	/**
	 * Byte cap for the LRU memory cache; once it is exceeded, the least recently used bitmaps are
	 * evicted.
	 */
	private static final int MEMORY_CACHE_SIZE = 2 * 1024 * 1024; // 2 MiB
	/**
	 * Ages are in seconds, as the age-limited caches expect; an older entry counts as expired and
	 * is loaded again.
	 */
	private static final long DISK_CACHE_AGE = 60 * 60 * 24; // 24 hours
	private static final long MEMORY_CACHE_AGE = 60 * 60; // 1 hour
	private static DisplayImageOptions imageOptions;
	private static DisplayImageOptions imageOptionsWithDiskCache;
	
	public static void init(Context applicationContext) {
		File cacheDir = getCacheDir(applicationContext);
		// Options for memory-only loading; resetting the view first blanks a recycled ImageView so
		// it doesn't show a stale image while the new one loads.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory().resetViewBeforeLoading().build();
		// Options used by loadImage, which also write downloads to the disc cache.
		imageOptionsWithDiskCache = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		// The LRU cache is wrapped so that an entry is dropped either when the 2 MiB limit is
		// reached or after one hour.
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(applicationContext).
				memoryCache(new LimitedAgeMemoryCache<String, Bitmap>(new LRULimitedMemoryCache(MEMORY_CACHE_SIZE), MEMORY_CACHE_AGE)).
				discCache(new LimitedAgeDiscCache(cacheDir, DISK_CACHE_AGE)).
				imageDownloader(new ExtendedImageDownloader(applicationContext)).
				build();
		ImageLoader.getInstance().init(imageLoaderConfiguration);
	}
	
	/**
	 * Resolves a "cache" subdirectory inside the app's cache dir and creates it if needed; the
	 * result of mkdir isn't checked, so a directory that already exists is fine.
	 */
	private static File getCacheDir(Context applicationContext) {
		File systemCacheDir = applicationContext.getCacheDir();
		File cacheDir;
		if (systemCacheDir == null) {
			cacheDir = applicationContext.getCacheDir();
		} else {
			final String cacheDirPath = systemCacheDir.getAbsolutePath() + File.separator + "cache";
			cacheDir = new File(cacheDirPath);
			cacheDir.mkdir();
		}
		return cacheDir;
	}
	
	public static void loadImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, imageOptionsWithDiskCache);
	}
	
	public static void loadImageWithoutDiskCache(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, imageOptions);
	}
	
	/**
	 * Empties both the memory and the disc cache; this only works after init.
	 */
	public static void clearCaches() {
		ImageLoader.getInstance().getMemoryCache().clear();
		ImageLoader.getInstance().getDiscCache().clear();
	}
	
	/**
	 * The context argument isn't used; the bitmap goes to the listener instead of being bound to a
	 * view, and no display options are passed.
	 */
	public static void loadBitmapImage(Context context, String urlIcon, ImageLoadingListener listener) {
		ImageLoader.getInstance().loadImage(urlIcon, listener);
		
	}
	
}
