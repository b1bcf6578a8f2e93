/*
 * Feeds a list view one row per category: it inflates category_directory_list and fills its name
 * text from the list given at construction. Count and items come straight from that list, so later
 * changes to it change what the adapter reports.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.CategoryDirectory;

import java.util.List;

/**
 * Lists the categories of a remote directory section by name. The list passed in is kept as
 * given.
 */
public class CategoryDirectoryListAdapter extends BaseAdapter {

	private List<CategoryDirectory> categories;
	private LayoutInflater layoutInflater;

	public CategoryDirectoryListAdapter(Context context, List<CategoryDirectory> categories) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.categories = categories;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so only its text is reset; a new row is inflated
		// without a parent.
		View v = convertView;
		if (v == null) {
			v = layoutInflater.inflate(R.layout.category_directory_list, null);
		}

		TextView name = (TextView) v.findViewById(R.id.category_directory_name);
		name.setText(categories.get(position).getName());

		return v;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 1, whatever its position.
		return 1;
	}

}
