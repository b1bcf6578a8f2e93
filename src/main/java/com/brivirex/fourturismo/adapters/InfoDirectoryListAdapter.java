/*
 * Lists directory entries with a name and a phone number per row, loading them in the constructor
 * through InfoDirectoryParser rather than taking them from the caller. The adapter never reloads
 * them, so count, items and rows all read the list parsed at construction.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.InfoDirectory;
import com.brivirex.fourturismo.utils.InfoDirectoryParser;

import java.util.Collections;
import java.util.List;

public class InfoDirectoryListAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so the field has a value before the parser's result replaces it in
	 * the constructor.
	 */
	private List<InfoDirectory> infoDirectories = Collections.emptyList();
	private LayoutInflater layoutInflater;

	public InfoDirectoryListAdapter(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		InfoDirectoryParser infoDirectoryParser = new InfoDirectoryParser(context);
		infoDirectories = infoDirectoryParser.getInfoDirectories();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Only a missing row is inflated; a reused row keeps its two text views and gets both
			// texts overwritten for the new entry.
			v = layoutInflater.inflate(R.layout.info_directory_list, null);
		}

		InfoDirectory infoDirectory = infoDirectories.get(position);

		TextView name = (TextView) v.findViewById(R.id.info_directory_name);
		name.setText(infoDirectory.getName());

		TextView phone = (TextView) v.findViewById(R.id.info_directory_phone);
		phone.setText(infoDirectory.getPhone());

		return v;
	}

	@Override
	public int getCount() {
		return infoDirectories.size();
	}

	@Override
	public Object getItem(int position) {
		return infoDirectories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

}
