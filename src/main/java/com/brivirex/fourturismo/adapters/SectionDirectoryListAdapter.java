/*
 * Shows one row per SectionDirectory from a list the caller supplies, filling only each row's name
 * text view. Count, items and rows all read that same list reference.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.SectionDirectory;

import java.util.Collections;
import java.util.List;

public class SectionDirectoryListAdapter extends BaseAdapter {

	/**
	 * The empty default is overwritten by whatever list the constructor receives.
	 */
	private List<SectionDirectory> sectionDirectories = Collections.emptyList();
	private LayoutInflater layoutInflater;

	public SectionDirectoryListAdapter(Context context, List<SectionDirectory> sectionDirectories) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sectionDirectories = sectionDirectories;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A reused row is refilled in place; only a null convertView is inflated from
		// section_directory_list.
		if (v == null) {
			v = layoutInflater.inflate(R.layout.section_directory_list, null);
		}

		SectionDirectory sectionDirectory = sectionDirectories.get(position);

		TextView name = (TextView) v.findViewById(R.id.section_directory_name);
		name.setText(sectionDirectory.getName());

		return v;
	}

	@Override
	public int getCount() {
		return sectionDirectories.size();
	}

	@Override
	public Object getItem(int position) {
		return sectionDirectories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

}
