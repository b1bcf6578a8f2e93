/*
 * Feeds a list view one row per directory entry: it inflates info_directory_list and sets the
 * name, phone and address texts from the entry at that position. Count and items come straight
 * from the list given at construction.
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

import java.util.List;

/**
 * Lists the businesses of a remote directory category: name, phone and address on each row. The
 * list passed in is kept as given.
 */
public class InfoNewDirectoryListAdapter extends BaseAdapter {

	private List<InfoDirectory> infoDirectories;
	private LayoutInflater layoutInflater;

	public InfoNewDirectoryListAdapter(Context context, List<InfoDirectory> infoDirectories) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infoDirectories = infoDirectories;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout, and all three texts are set again below, so nothing
		// from the row's earlier entry is left showing.
		View v = convertView;
		if (v == null) {
			v = layoutInflater.inflate(R.layout.info_directory_list, null);
		}

		InfoDirectory infoDirectory = infoDirectories.get(position);

		TextView name = (TextView) v.findViewById(R.id.info_directory_name);
		name.setText(infoDirectory.getName());

		TextView phone = (TextView) v.findViewById(R.id.info_directory_phone);
		phone.setText(infoDirectory.getPhone());

		TextView address = (TextView) v.findViewById(R.id.info_directory_address);
		address.setText(infoDirectory.getAddress());

		return v;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows.
		return infoDirectories.size();
	}

	@Override
	public Object getItem(int position) {
		return infoDirectories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 1, whatever its position.
		return 1;
	}

}
