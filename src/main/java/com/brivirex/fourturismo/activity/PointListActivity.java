/*
 * Lists the points of a route and opens a map either for the whole route or for a tapped point.
 * onCreate reads the route name and a NO_LOAD_POINTS value once and hands them to
 * PointListAdapter. Both values are kept in the instance state and reused by the two toMap
 * variants. getIntentMap picks the map screen from RouteManager's current map type.
 */
package com.brivirex.fourturismo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.base.BaseListActivity;
import com.brivirex.fourturismo.adapters.PointListAdapter;
import com.brivirex.fourturismo.enums.MapType;
import com.brivirex.fourturismo.models.TourPoint;
import com.markupartist.android.widget.ActionBar;

import java.util.List;

public class PointListActivity extends BaseListActivity {

	private String noLoadPoints;

	private String routeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		this.noLoadPoints = recoverNoLoadPoints(savedInstanceState);
		this.routeName = recoverRouteName(savedInstanceState);
		ListAdapter routeListAdapter = new PointListAdapter(this,
				this.noLoadPoints, this.routeName);
		this.setListAdapter(routeListAdapter);
	}

	/**
	 * Intent extras take priority over saved state: a recreated activity whose intent still
	 * carries NO_LOAD_POINTS uses the intent's value. The bundle is read only when the extra is
	 * absent, and the result is null if neither source has the key.
	 */
	private String recoverNoLoadPoints(Bundle savedInstanceState) {

		if (getIntent().hasExtra("NO_LOAD_POINTS")) {
			return getIntent().getStringExtra("NO_LOAD_POINTS");
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey("NO_LOAD_POINTS")) {
			return savedInstanceState.getString("NO_LOAD_POINTS");
		}

		return null;
	}

	private String recoverRouteName(Bundle savedInstanceState) {

		if (getIntent().hasExtra("ROUTE_NAME")) {
			return getIntent().getStringExtra("ROUTE_NAME");
		} else if (savedInstanceState != null
				&& savedInstanceState.containsKey("ROUTE_NAME")) {
			return savedInstanceState.getString("ROUTE_NAME");
		}

		return null;
	}

	/**
	 * Both values are written even when null, so recoverNoLoadPoints and recoverRouteName find the
	 * keys after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("NO_LOAD_POINTS", this.noLoadPoints);
		savedInstanceState.putString("ROUTE_NAME", this.routeName);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void initActionBar(ActionBar actionBar) {
		setActionbarText(getString(R.string.points));
		actionBar.addAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				toMap();
			}

			@Override
			public int getDrawable() {
				return R.drawable.icon_map;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TourPoint tourPoint = (TourPoint) l.getItemAtPosition(position);
		toMap(tourPoint);
	}

	/**
	 * Every branch sets FLAG_ACTIVITY_CLEAR_TOP. Any map type other than GOOGLE_MAP,
	 * OPEN_STREET_MAP included, opens RouteLocalMapActivity.
	 */
	private Intent getIntentMap() {
		Intent routeIntent;
		MapType mapType = RouteManager.getInstance().getMapType();
		switch (mapType) {
		case OPEN_STREET_MAP:
			routeIntent = new Intent(this, RouteLocalMapActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case GOOGLE_MAP:
			routeIntent = new Intent(this, RouteGoogleMapActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		default:
			routeIntent = new Intent(this, RouteLocalMapActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		}
		return routeIntent;
	}

	public void toMap(TourPoint tourPoint) {
		Intent routeIntent = getIntentMap();

		// Only a point with URL info gets the route name and its index in RouteManager's list for
		// this route. Other points open the map with neither extra, and a point missing from that
		// list gets index -1.
		if (tourPoint != null && tourPoint.hasUrlInfo()) {

			List<TourPoint> tourPoints = RouteManager.getInstance()
					.getTourPoints(this.routeName);
			routeIntent.putExtra("ROUTE_NAME", this.routeName);
			routeIntent.putExtra("SELECTED_POINT_INDEX",
					tourPoints.indexOf(tourPoint));
		}
		startActivity(routeIntent);
	}

	/**
	 * Used by the action-bar map action: opens the map for the whole route, passing only its name.
	 */
	public void toMap() {
		Intent routeIntent = getIntentMap();
		routeIntent.putExtra("ROUTE_NAME", this.routeName);
		startActivity(routeIntent);
	}

}
