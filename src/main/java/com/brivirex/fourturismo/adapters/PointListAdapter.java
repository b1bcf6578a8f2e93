package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.imageloader.ImageLoad;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRouteFileUri;
import com.brivirex.fourturismo.utils.TourRoutesParser;
import com.brivirex.fourturismo.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Adaptador para la lista de puntos del Turismo Inteligente
 * 
 */
public class PointListAdapter extends BaseAdapter {

	protected LayoutInflater layoutInflater;
	protected Context context;
	protected List<TourPoint> tourPoints;

	/**
	 * Constructor principal
	 * 
	 * @param context
	 *            El contexto de la aplicación
	 */

	public PointListAdapter(Context context, String noLoadPoints, String routeName) {
		this.context = context;
		// The flag is compared ignoring case, so no_load_points also selects the named-route path;
		// a null flag or any other value loads the points of interest instead, and routeName is
		// then not used.
		if (noLoadPoints != null && noLoadPoints.equalsIgnoreCase("NO_LOAD_POINTS")) {
			this.tourPoints = RouteManager.getInstance().getTourPoints(routeName);
		} else {
			this.tourPoints = loadPointsOfInterest(context);
		}
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private List<TourPoint> loadPointsOfInterest(Context context) {

		InputStream routesFile = Utils.getRawResource(context.getAssets(), "routes.xml");
		if (routesFile != null) {
			List<TourRouteFileUri> routeFiles = TourRoutesParser.parseRouteFileUris(routesFile, context);
			// The stream is closed as soon as parsing returns, before the loop that uses the
			// parsed entries; an IOException from close is caught and ignored.
			try {
				routesFile.close();
			} catch (IOException e) {
			}
			for (TourRouteFileUri routeFile : routeFiles) {
				if (routeFile.getUrl().equals("route://puntosInteres")) {
					RouteManager.getInstance().setMap(routeFile.getMap(), context);
				}
			}
		}

		return RouteManager.getInstance().getTourPoints("route://puntosInteres");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TourPoint tourPoint = tourPoints.get(position);

		View v = convertView;

		if (v == null) {
			v = layoutInflater.inflate(R.layout.point_list, null);
		}

		TextView pointName = (TextView) v.findViewById(R.id.point_name);
		pointName.setText(tourPoint.getName());

		TextView pointDescription = (TextView) v.findViewById(R.id.point_description);
		pointDescription.setText(tourPoint.getDescription());

		ImageView pointImage = (ImageView) v.findViewById(R.id.point_image);
		ImageLoad.loadImageWithoutDiskCache("assets://common/" + "html/"
		        + tourPoint.getUrlImage().replace("image://", ""), pointImage);

		return v;
	}

	@Override
	public int getCount() {
		return tourPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return tourPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

}
