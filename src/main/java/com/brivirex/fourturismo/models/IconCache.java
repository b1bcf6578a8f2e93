/*
 * Loads Drawables through three tiers: an in-memory map of soft references, files in the app's
 * cache directory, and finally the source itself. get fetches remote icons by URL, while
 * getThumbnail builds a small JPEG thumbnail from a local image file. Both store what they produce
 * on disk and in the map, so later calls are served from there. Any failure along the way makes
 * them return null instead of throwing.
 */
package com.brivirex.fourturismo.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.brivirex.fourturismo.exception.WeatherException;
import com.brivirex.fourturismo.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class IconCache {

	/**
	 * Soft references let the garbage collector drop Drawables under memory pressure; a cleared
	 * entry is then reloaded from disk.
	 */
	private HashMap<String, SoftReference<Drawable>> cache;	
	private File cacheDir;
	
	public IconCache(Context context) {
		cacheDir = context.getCacheDir();
		cache = new HashMap<String, SoftReference<Drawable>>();
	}
	
	public Drawable get(String urlIcon) {
		SoftReference<Drawable> reference = cache.get(urlIcon);
		Drawable icon = null;
		if (reference != null) {
			icon = reference.get();
		}
		try {
			// Reached on the first request for a key, or after its soft reference was cleared.
			if (icon == null) {
				icon = getDrawableFromDisk(urlIcon);
				if (icon == null) {
					InputStream data = getDataFromURL(urlIcon);
					// The bytes are buffered so the same data can be decoded and also written to
					// disk.
					byte[] bytes = Utils.inputStreamToByteArray(data);
					icon = Drawable.createFromStream(new ByteArrayInputStream(bytes), "src");
					saveDataToDisk(urlIcon, bytes);
				}
				cache.put(urlIcon, new SoftReference<Drawable>(icon));
			}
		} catch (Exception e) {
			icon = null;
		}
		return icon;
	}

	public Drawable getThumbnail(String filepath) {
		SoftReference<Drawable> reference = cache.get(filepath);
		Drawable thumbnail = null;
		if (reference != null) {
			thumbnail = reference.get();
		}
		try {
			if (thumbnail == null) {
				thumbnail = getDrawableFromDisk(filepath);
				if (thumbnail == null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
		        	// Decodes at one eighth of each dimension to keep memory use low before the
		        	// final scaling.
		        	options.inSampleSize = 8;
					Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
			    	// Width is fixed at 140 px and height keeps the proportion; for example, a
			    	// 400x300 decoded bitmap becomes 140x105.
			    	int newWidth = 140;
			    	int newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
			    	Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
			    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    			// The JPEG bytes are both saved and decoded, so the cached thumbnail matches
	    			// the file on disk.
	    			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	    			saveDataToDisk(filepath, bytes.toByteArray());
					thumbnail = Drawable.createFromStream(new ByteArrayInputStream(bytes.toByteArray()), "src");
				}
				cache.put(filepath, new SoftReference<Drawable>(thumbnail));
			}
		} catch (Exception e) {
			thumbnail = null;
		}
		return thumbnail;
	}
	
	/**
	 * The disk file is named by the key's last segment after File.separator; if no such file
	 * exists, null is returned.
	 */
	private Drawable getDrawableFromDisk(String url) throws WeatherException{
		Drawable drawable = null;
		String[] vec = url.split(File.separator);
		File cachedFile = new File(cacheDir.getAbsolutePath()+ File.separator+ vec[vec.length - 1]);
		try {
			if (cachedFile.exists()) {
				FileInputStream in = new FileInputStream(cachedFile);
				drawable = Drawable.createFromStream(in, "src");
				in.close();
			}
		} catch (IOException e) {
			throw new WeatherException(e);
		}
		return drawable;
	}

	/**
	 * Overwrites any existing file with the same name.
	 */
	private void saveDataToDisk(String url, byte[] bytes) throws WeatherException {
		String[] vec = url.split(File.separator);
		File cachedFile = new File(cacheDir.getAbsolutePath()+ File.separator+ vec[vec.length - 1]);
		try {
			FileOutputStream fos = new FileOutputStream(cachedFile);
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			throw new WeatherException(e);
		}
	}

	/**
	 * Any failure opening the URL, including a malformed address, is wrapped in WeatherException.
	 */
	private InputStream getDataFromURL(String url) throws WeatherException{
		URL imgURL;
		InputStream data;
		try {
			imgURL = new URL(url);
			data = (InputStream) imgURL.getContent();
		} catch (Exception e) {
			throw new WeatherException(e);
		}
		return data;
	}
}
