/*
 * Lists DataBaseSection entries, each row showing the section name and a header image taken from
 * the app's assets. The directory given at construction picks the asset folder shared by every
 * row, and each section's header value names the image file inside it.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.imageloader.ImageLoad;
import com.brivirex.fourturismo.models.DataBaseSection;

import java.util.List;

public class DataBaseSectionListAdapter extends BaseAdapter {

	protected LayoutInflater layoutInflater;
	protected Context context;
	protected List<DataBaseSection> dataBaseSections;
	/**
	 * Subfolder under common in the assets, used to build every row's image path.
	 */
	private String directory;

	public DataBaseSectionListAdapter(Context context, List<DataBaseSection> dataBaseSections, String directory) {
		this.context = context;
		this.directory = directory;
		this.dataBaseSections = dataBaseSections;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataBaseSection dataBaseSection = dataBaseSections.get(position);
		View v = convertView;

		if (v == null) {
			v = layoutInflater.inflate(R.layout.database_section_list, null);
		}

		TextView sectionName = (TextView) v.findViewById(R.id.section_name);
		sectionName.setText(dataBaseSection.getNombre());

		ImageView sectionImage = (ImageView) v.findViewById(R.id.section_image);
		ImageLoad.loadImageWithoutDiskCache(
		        ("assets://common/" + String.format("%s/%s.jpg", directory,
		                dataBaseSection.getCabecera())), sectionImage);

		return v;
	}

	@Override
	public int getCount() {
		return dataBaseSections.size();
	}

	@Override
	public Object getItem(int position) {
		return dataBaseSections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}
}
