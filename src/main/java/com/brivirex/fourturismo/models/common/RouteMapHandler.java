package com.brivirex.fourturismo.models.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brivirex.fourturismo.Protocol;
import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.RouteManager;
import com.brivirex.fourturismo.activity.MenuActivity;
import com.brivirex.fourturismo.activity.PointListActivity;
import com.brivirex.fourturismo.activity.RouteMapListener;
import com.brivirex.fourturismo.async.AsyncLoadKmlData;
import com.brivirex.fourturismo.enums.MapAutoLocation;
import com.brivirex.fourturismo.models.TourPoint;
import com.brivirex.fourturismo.models.TourRoute;
import com.markupartist.android.widget.ActionBar;
import com.readystatesoftware.mapviewballoons.MapHandler;

import java.util.List;

/**
 * Clase para añadir sensores de ubicacion en el mapa de la ruta.
 */
public class RouteMapHandler implements SensorEventListener, MapHandler {

	/** Constant to change degrees to microdegrees */
	public static final long TO_E6 = 1000000;

	/** List of tour routes */
	private List<TourRoute> tourRoutes;

	/** Currently selected tour point */
	private TourPoint tourPointSelected;

	/** List of tour points */
	private List<TourPoint> tourPoints;

	public static final int DIALOG_KML = 0;

	public static final String VIEW_MODE = "VIEW_MODE";

	public static final String SELECTED_POINT_INDEX = "SELECTED_POINT_INDEX";

	public static final String CURRENT_POSITION_POINT_FILENAME = "current_position_point.png";

	/** Index of the azimuth in the orientation sensor values **/
	private static final int AZIMUTH = 0;

	/** Current degrees position to point */
	private Float degreesFromNorth = 0.0f;
	public final String routeName;

	private SensorManager sensorManager;
	private Sensor orientator;
	private LocationManager locationManager;
	private FourTurismoLocationListener locationListener;

	private Activity routeMapActivity;

	private Dialog dialog;

	private Button dialogReturnButton;
	private Button dialogMoreInfoButton;
	private MapAutoLocation mapAutoLocation = MapAutoLocation.OFF;

	public RouteMapHandler(Activity routeMapActivity, String routeName) {
		this.routeName = routeName;
		// routeName must be assigned before this call, because initDialog tests its prefix.
		this.initDialog(routeMapActivity);

		this.routeMapActivity = routeMapActivity;

		this.setSensorListeners(routeMapActivity);

		// Obtengo lo puntos de la ruta
		if (routeName.startsWith("http://")) {
			this.routeMapActivity.showDialog(DIALOG_KML);
			new AsyncLoadKmlData(this).execute(routeName);
		} else {
			this.tourRoutes = RouteManager.getInstance().getTourRoutes(routeName);
			this.tourPoints = RouteManager.getInstance().getTourPoints(routeName);
		}

	}

	private void initDialog(Activity routeMapActivity) {
		if (!routeName.startsWith("http://")) {
			dialog = new Dialog(routeMapActivity);

			// Dialog Layout
			dialog.setContentView(R.layout.placemark_dialog);

			// set dialog title
			dialog.setTitle(routeMapActivity.getString(R.string.info));

			// Get reference to dialog button
			dialogMoreInfoButton = (Button) dialog.findViewById(R.id.dialog_more_info_button);
			dialogMoreInfoButton.setOnClickListener((View.OnClickListener) routeMapActivity);
			// More-info starts hidden. PlacemarksItemizedOverlay shows it for each tapped point
			// that has an info URL.
			dialogMoreInfoButton.setVisibility(View.GONE);

			dialogReturnButton = (Button) dialog.findViewById(R.id.dialog_return_button);
			dialogReturnButton.setOnClickListener((View.OnClickListener) routeMapActivity);
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	public ActionBar initActionBar(ActionBar actionBar) {

		actionBar.setTitle(R.string.map);

		actionBar.addAction(new ActionBar.Action() {

			public void performAction(View view) {
				toUserPosition();
			}

			@Override
			public int getDrawable() {
				return R.drawable.icon_gps;
			}

		});

		if (!routeName.startsWith("http://")) {
			actionBar.addAction(new ActionBar.Action() {

				public void performAction(View view) {
					toPointList();
				}

				@Override
				public int getDrawable() {
					return R.drawable.icon_list;
				}

			});
		}

		return actionBar;
	}

	public List<TourPoint> getTourPoints() {
		return tourPoints;
	}

	public List<TourRoute> getTourRoutes() {
		return tourRoutes;
	}

	public TourPoint getTourPointSelected() {
		return tourPointSelected;
	}

	/**
	 * A negative index keeps the previous selection. Any index from 0 up must be below
	 * tourPoints.size().
	 */
	public void selectTourPointAt(int index) {
		if (index >= 0) {
			this.tourPointSelected = tourPoints.get(index);
		}
	}

	/**
	 * Unregisters the orientation sensor and location listeners.
	 */
	public void onPause() {
		this.sensorManager.unregisterListener(this, orientator);
		this.locationManager.removeUpdates(locationListener);
	}

	/**
	 * Clears the activity reference. Sensor and location callbacks that arrive later see null and
	 * do nothing.
	 */
	public void onDestroy() {
		this.routeMapActivity = null;
		this.dialog = null;
		this.dialogReturnButton = null;
		this.dialogMoreInfoButton = null;
	}

	/**
	 * Gets new managers and a new location listener. onPause removes only the listener held in the
	 * field, so each onPause must come before the next registration.
	 */
	public void onResume(Activity activity) {
		setSensorListeners(activity);
	}

	private void setSensorListeners(Activity activity) {
		// Cargo el sensor de orientacion
		setOrientator(activity);

		// Cargo el Gps
		setGeoManager(activity);
	}

	/**
	 * Localizador de la ubicacion actual (GPS) para situar al usuario en el mapa
	 */
	private void setGeoManager(Activity activity) {
		// Get the location manager
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		// initialize the location listener
		this.locationListener = new FourTurismoLocationListener();

		// register for change updated for the location listener
		this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		// Both providers feed the same listener with 0 ms and 0 m minimums, so every fix from
		// either is delivered. The latest fix replaces the previous one.
		this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	/**
	 * Cargo los sensores de orientacion (para brujula)
	 */
	private void setOrientator(Activity activity) {
		this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION puts the azimuth in degrees from north in values[AZIMUTH].
		this.orientator = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		this.sensorManager.registerListener(this, orientator, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public class FourTurismoLocationListener implements LocationListener {

		@Override
		// Se llama a este metodo cada vez que se detecta un cambio de ubicacion
		public void onLocationChanged(Location loc) {
			// After onDestroy there is no activity to update, so the fix is dropped.
			if (routeMapActivity == null) {

				return;
			}
			// Ubicacion actual ha cambiado ...
			if (loc != null) {
				TourPoint currentLocation = new TourPoint();
				currentLocation.setName(routeMapActivity.getString(R.string.current_loc_title));
				currentLocation.setDescription(routeMapActivity.getString(R.string.current_loc_snippet));
				currentLocation.setLocationPoint(loc);
				((RouteMapListener) routeMapActivity).setCurrentGeoPoint(currentLocation);
			} else {
				((RouteMapListener) routeMapActivity).deleteCurrentGeoPoint();
			}

			// The map re-centres on each fix only while auto-location is ON. toUserPosition turns
			// it on and setOffMapAutoLocation turns it off.
			if (mapAutoLocation == MapAutoLocation.ON) {
				((RouteMapListener) routeMapActivity).moveToCenter();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// called when the GPS provider is turned off (user turning off the GPS on the phone)
		}

		@Override
		public void onProviderEnabled(String provider) {
			// called when the GPS provider is turned on (user turning on the GPS on the phone)
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// called when the status of the GPS provider changes
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// The value is compared with the last applied heading, not the last reading. From 10,
			// a reading of 14 is ignored and 16 is applied. A slow drift therefore applies once it
			// passes 5. Near north the jump is wide: 359 to 2 differs by 357, so it is applied.
			Float currentDegreesFromNorth = event.values[AZIMUTH];
			// Only rotate when the heading changed by more than 5 degrees
			if (currentDegreesFromNorth != null && Math.abs(currentDegreesFromNorth - degreesFromNorth) > 5) {
				degreesFromNorth = currentDegreesFromNorth;

				if (routeMapActivity != null) {
					((RouteMapListener) routeMapActivity).setRotation(degreesFromNorth);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onClick(View v) {
		if (v == dialogReturnButton) {
			dialog.cancel();
		} else if (v == dialogMoreInfoButton && tourPointSelected != null) {
			if (!routeName.startsWith("http://")) {
				MenuActivity.goToInfo(routeMapActivity, tourPointSelected.getUrlInfo());
			}
		}

	}

	/**
	 * When with panel in main is pushed
	 */
	public void toPosition(TourPoint tourPoint) {
		((RouteMapListener) routeMapActivity).moveTo(tourPoint);
	}

	/**
	 * When location button is pushed
	 */
	public void toUserPosition() {
		// This is set even when no fix exists yet, so the first later fix centres the map.
		this.mapAutoLocation = MapAutoLocation.ON;
		if (((RouteMapListener) routeMapActivity).hasCurrentGeoPoint()) {
			((RouteMapListener) routeMapActivity).moveToCenter();
		} else {
			Toast.makeText(routeMapActivity, R.string.gps_disabled, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * When list button is pushed
	 */
	public void toPointList() {
		// Go to route list - map
		Intent pointListIntent = new Intent(routeMapActivity, PointListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing PointListActivity and finishes the activities
		// above it.
		pointListIntent.putExtra("NO_LOAD_POINTS", "NO_LOAD_POINTS");
		pointListIntent.putExtra("ROUTE_NAME", routeName);
		routeMapActivity.startActivity(pointListIntent);
	}

	@Override
	public Bitmap getItemImage(int index) {
		// index must be valid in tourPoints, since overlay items and points share positions.
		return Protocol.getUrlImageBitmap(getTourPoints().get(index).getUrlImage(), getBaseContext());
	}

	public Context getBaseContext() {
		return routeMapActivity.getBaseContext();
	}

	public void onTap(int index) {
		dialog.show();
	}

	public void setOffMapAutoLocation() {
		this.mapAutoLocation = MapAutoLocation.OFF;
	}

	public void removeDialog(int dialogKml) {
		routeMapActivity.removeDialog(DIALOG_KML);

	}

	/**
	 * Both lists are replaced before the activity is told, so its setData sees the new data.
	 */
	public void setData(List<TourRoute> tourRoutes, List<TourPoint> tourPoints) {
		this.tourRoutes = tourRoutes;
		this.tourPoints = tourPoints;

		((RouteMapListener) routeMapActivity).setData();

	}

	@Override
	public String getRouteName() {
		return routeName;
	}

}
