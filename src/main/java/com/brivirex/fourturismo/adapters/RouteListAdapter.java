/*
 * Lists the visible tour routes, showing a name and description per row, taken from the
 * RouteManager singleton when the adapter is built. The list is fetched only once, so routes that
 * become visible later appear only in a newly constructed adapter.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.models.TourRouteFileUri;

import java.util.Collections;
import java.util.List;

public class RouteListAdapter extends BaseAdapter {

	/**
	 * The empty default gives the field a value until the constructor replaces it with
	 * RouteManager's list.
	 */
	private List<TourRouteFileUri> routeFileUris = Collections.emptyList();
	private LayoutInflater layoutInflater;

	public RouteListAdapter(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		routeFileUris = RouteManager.getInstance().getVisibleTourRoutesFileUri();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TourRouteFileUri routeFileUri = routeFileUris.get(position);

		View v = convertView;

		if (v == null) {
			// Inflated only when no row is offered for reuse; both texts are reset on every call,
			// so a reused row shows the current route.
			v = layoutInflater.inflate(R.layout.route_list, null);
		}

		TextView routeName = (TextView) v.findViewById(R.id.route_name);
		routeName.setText(routeFileUri.getName());

		TextView routeDescription = (TextView) v.findViewById(R.id.route_description);
		routeDescription.setText(routeFileUri.getDescription());

		return v;
	}

	@Override
	public int getCount() {
		return routeFileUris.size();
	}

	@Override
	public Object getItem(int position) {
		return routeFileUris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

}
