/*
 * Shows a list of DataBasePoint entries supplied by the caller, each row giving the point's name,
 * its description passed through Utils.ellipsize with a limit of 80, a phone number, a web address
 * and an optional small image. The image is loaded through ImageLoad without its disk cache.
 * Count, items and rows read the same list directly, and recycled rows are refilled field by field
 * rather than inflated again.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.imageloader.ImageLoad;
import com.brivirex.fourturismo.models.DataBasePoint;
import com.brivirex.fourturismo.utils.Utils;

import java.util.List;

public class DataBasePointListAdapter extends BaseAdapter {

	protected LayoutInflater layoutInflater;
	protected Context context;
	protected List<DataBasePoint> dataBasePoints;

	public DataBasePointListAdapter(Context context, List<DataBasePoint> dataBasePoints) {
		this.context = context;
		this.dataBasePoints = dataBasePoints;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataBasePoint dataBasePoint = dataBasePoints.get(position);
		View v = convertView;

		if (v == null) {
			v = layoutInflater.inflate(R.layout.database_point_list, null);
		}

		TextView pointName = (TextView) v.findViewById(R.id.point_name);
		pointName.setText(dataBasePoint.getNombre());

		TextView pointDescription = (TextView) v.findViewById(R.id.point_description);
		pointDescription.setText(Utils.ellipsize(dataBasePoint.getDescripcion(), 80));

		TextView tlf = (TextView) v.findViewById(R.id.tlf_data);
		String telefono = dataBasePoint.getTelefono();
		// The landline number is shown when it is non-null and non-empty; otherwise the mobile
		// number is shown in its place, whatever its value.
		if (telefono != null && telefono.length() > 0) {
			tlf.setText(dataBasePoint.getTelefono());
		} else {
			tlf.setText(dataBasePoint.getMovil());
		}

		TextView web = (TextView) v.findViewById(R.id.web_data);
		web.setText(dataBasePoint.getWeb());

		RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.point_image_layout);

		// Visibility of the image container is set on every call, not only on inflation, because a
		// recycled row may come from another point. For example, a row that showed an image and is
		// reused for a point with no small image must have its container hidden again.
		if (dataBasePoint.getImagenPequenya() != null) {
			ImageView pointImage = (ImageView) v.findViewById(R.id.point_image);
			ImageLoad.loadImageWithoutDiskCache(dataBasePoint.getImagenPequenya(), pointImage);
			imageLayout.setVisibility(View.VISIBLE);

		} else {

			imageLayout.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public int getCount() {
		return dataBasePoints.size();
	}

	@Override
	public Object getItem(int position) {
		return dataBasePoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}
}
