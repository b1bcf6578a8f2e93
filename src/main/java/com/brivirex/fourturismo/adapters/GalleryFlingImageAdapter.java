/*
 * Supplies full-size image views to a Gallery, one per URI read from an XML image list by
 * ImageGalleryParser while the adapter is built. Construction throws ImageGalleryException with
 * the localized image_gallery_empty message when that list holds no URIs, so a successfully built
 * adapter starts with at least one image. Items and ids are simply the row positions.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.exception.ImageGalleryException;
import com.brivirex.fourturismo.utils.ImageGalleryParser;

import java.util.List;

/**
 * Adaptador para la galería de imágenes, consiste en:
 * 
 * [Izquiera] [Imagen] [Derecha]
 * 
 */
public class GalleryFlingImageAdapter extends BaseAdapter {
	private Context context;
	private List<Uri> imageUris;
	int galleryItemBackground;

	/**
	 * Constructor principal
	 * 
	 * @param context
	 *            El contexto de la aplicación
	 */
	public GalleryFlingImageAdapter(Context context, String imageXmlFile) throws ImageGalleryException {
		this.context = context;
		ImageGalleryParser imageGalleryParser = new ImageGalleryParser(context, imageXmlFile);
		imageUris = imageGalleryParser.getUris();
		if (imageUris.isEmpty()) {
			throw new ImageGalleryException(context.getString(R.string.image_gallery_empty));
		}
		// Reads the first attribute of the GalleryTheme styleable, falling back to 1 when it is
		// not set. The TypedArray is recycled right away because it is a pooled object that must
		// be released after use.
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.GalleryTheme);
		galleryItemBackground = typedArray.getResourceId(0, 1);
		typedArray.recycle();
	}

	@Override
	public int getCount() {
		return imageUris.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView = (ImageView) convertView;
		// A recycled view is treated as an ImageView built here; the URI and match-parent layout
		// params are set on every call, so a reused view shows the current position's image.
		if (convertView == null) {
			imgView = new ImageView(context);
		}

		imgView.setImageURI(imageUris.get(position));
		imgView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT));

		return imgView;
	}

}
