package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.IconCache;

import java.util.List;

/**
 * Grid cells of the image gallery. Each cell shows the thumbnail IconCache makes of the image
 * file; the Uri's string form is the file path.
 */
public class ImageAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private IconCache iconCache;
	private List<Uri> imageUris;

	public ImageAdapter(Context context, List<Uri> imageUris) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconCache = new IconCache(context);
		this.imageUris = imageUris;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = layoutInflater.inflate(R.layout.image_grid_item, null);
		}

		ImageView gridImage = (ImageView) v.findViewById(R.id.gridImage);
		// A thumbnail that cannot be made leaves the cell empty.
		gridImage.setImageDrawable(iconCache.getThumbnail(imageUris.get(position).toString()));

		return v;
	}

	@Override
	public int getCount() {
		return imageUris.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
