/*
 * Shows an hourly weather forecast for one city in a list. The city comes from the launching
 * intent's extras or from a search result, and when its description is null or empty a single
 * network location fix is reverse-geocoded into a locality instead. updateWeather is the one entry
 * point for loading: it either starts the location lookup or runs AsyncLoadHourData for the
 * current city. Results come back through setSearchResult and setData, which store the hour list
 * in weatherData and rebuild the adapter.
 */
package com.brivirex.fourturismo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseActivity;
import com.brivirex.fourturismo.async.AsyncLoadHourData;
import com.brivirex.fourturismo.data.City;
import com.brivirex.fourturismo.data.CityStorage;
import com.brivirex.fourturismo.data.CityStorageFactory;
import com.brivirex.fourturismo.data.WeatherDataHour;
import com.brivirex.fourturismo.data.WeatherSearchResult;
import com.brivirex.fourturismo.exception.WeatherException;
import com.brivirex.fourturismo.models.TourismApplication;
import com.brivirex.fourturismo.models.WeatherHourListAdapter;
import com.markupartist.android.widget.ActionBar;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class WeatherActivity extends BaseActivity {

	/** Código que identifica el menu */
	public static final int MENU_WEATHER = 0;
	/** Código que identifica el dialog */
	public static final int DIALOG_LOCATION = 0;

	public static final int DIALOG_WEATHER = 1;

	private static final int MENU_ADD = 1;

	public static final String CITY_DESCRIPTION = "cityDescription";
	public static final String CITY_PAGE = "cityPage";

	public static final String SEARCH_CITY_DESCRIPTION = "city";
	public static final String SEARCH_CITY_PAGE = "page";

	public static final int START_CODE_SEARCH = 1;

	private ListView list;
	private Geocoder coder;

	private City city;
	private List<WeatherDataHour> weatherData;
	private CityStorage data;

	/**
	 * True only after a location fix has supplied the city, and cleared again when the city is
	 * read from the intent; onCreateOptionsMenu offers the favourite option only while it is true.
	 */
	protected boolean cityFromLocation;

	/**
	 * Kept in a field so onDestroy can unregister it if no fix has arrived yet.
	 */
	private LocationListener locationListener;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);

		data = CityStorageFactory.getCityStorage(this);
		list = (ListView) findViewById(R.id.list);
		coder = new Geocoder(this, Locale.getDefault());

		// Must run before updateWeather, which reads city; after this, city is never null, though
		// its description may be.
		getCityFromIntent();

		updateWeather();
	}

	@Override
	public void initActionBar(ActionBar actionBar) {
		this.setActionbarText(getString(R.string.weather));
	}

	private void getCityFromIntent() {
		Intent intent = getIntent();
		String cityDescription = intent.getStringExtra(CITY_DESCRIPTION);
		String cityPage = intent.getStringExtra(CITY_PAGE);
		cityFromLocation = false;
		city = new City(cityDescription, cityPage);
	}

	/**
	 * Any returned intent with extras replaces the city, whatever the request or result code, and
	 * triggers a reload.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			setCity(new City(extras.getString(SEARCH_CITY_DESCRIPTION), extras.getString(SEARCH_CITY_PAGE)));

			updateWeather();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// weatherData stays null until the first result arrives, so on the first resume nothing is
		// drawn.
		redrawList();
	}

	private void updateLocation() {
		showDialog(DIALOG_LOCATION);
		final LocationManager serv = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Asks for updates every 300000 ms (five minutes) or 1000 metres, but the listener removes
		// itself on the first fix, so only one location is ever used per call.
		serv.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60 * 5, 1000f, locationListener = new LocationListener() {

			/** Cuando se detecta un cambio de localización */
			public void onLocationChanged(Location loc) {
				serv.removeUpdates(this);
				removeDialog(DIALOG_LOCATION);
				cityFromLocation = true;
				// getCityName returns null on a geocoder IOException or an empty string when no
				// address matches; either value sends updateWeather back into updateLocation to
				// wait for another fix.
				String cityName = getCityName(loc.getLatitude(), loc.getLongitude());
				setCity(new City(cityName, ""));
				updateWeather();
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A fix still awaited must not reach this screen once it is gone.
		if (locationListener != null) {
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	private void updateWeather() {
		// A null or empty description means no city is known yet, so the location lookup runs
		// instead of the download.
		if (city.getDescription() == null || city.getDescription().equals("")) {
			updateLocation();
		} else {
			setTitle(city.getDescription());
			showDialog(DIALOG_WEATHER);
			new AsyncLoadHourData(this).execute(city);
		}
	}

	private void setCity(City location) {
		this.city = location;
	}

	private String getCityName(double latitude, double longitude) {
		// Query the Geocoder
		String cityName = null;
		List<Address> listAddresses;
		try {
			// At most one address is requested, and only its locality is used.
			listAddresses = coder.getFromLocation(latitude, longitude, 1);
			if (listAddresses.size() > 0) {
				cityName = listAddresses.get(0).getLocality();
			} else {
				cityName = "";
			}
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return cityName;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOCATION:
			ProgressDialog locationDialog = new ProgressDialog(this);
			locationDialog.setMessage(getString(R.string.locationDialogText));
			dialog = locationDialog;
			break;
		case DIALOG_WEATHER:
			ProgressDialog weatherDialog = new ProgressDialog(this);
			// The message is filled in with the city's description at the time the dialog is
			// created.
			String text = String.format(getString(R.string.loadDialogText), city.getDescription());
			weatherDialog.setMessage(text);
			dialog = weatherDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// cargar nuevo tiempo
		menu.add(0, MENU_WEATHER, 0, R.string.menuReload).setIcon(android.R.drawable.ic_menu_rotate)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						updateWeather();
						return true;
					}
				});

		if (cityFromLocation) {
			// add as a favourite
			menu.add(0, MENU_ADD, 1, R.string.menuAdd).setIcon(android.R.drawable.ic_menu_add)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							addFavourite();
							return true;
						}
					});
		}

		return true;
	}

	private void addFavourite() {

		try {
			data.addFavourite(city);

			Toast.makeText(this, R.string.favouriteAdded, Toast.LENGTH_SHORT).show();
		} catch (WeatherException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	public void setSearchResult(final WeatherSearchResult searchResult) {
		// For example, three matching cities open a picker. A single city with one or more hours
		// is shown directly. No cities and no hours leaves the screen unchanged.
		if (searchResult.getCitiesFound().size() > 1) {
			showCitiesDialog(searchResult);
		} else if (searchResult.getWeatherByHour().size() >= 1) {
			setData(searchResult.getWeatherByHour());
		}
	}

	private void showCitiesDialog(final WeatherSearchResult searchResult) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(searchResult.citiesAsArray(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes getCitiesFound, and the chosen city replaces the current one
				// before reloading.
				city = searchResult.getCitiesFound().get(which);
				updateWeather();
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setData(List<WeatherDataHour> data) {
		weatherData = data;
		redrawList();
	}

	private void redrawList() {
		if (weatherData != null) {
			// The application object must be a TourismApplication, or this cast throws.
			WeatherHourListAdapter adapter = new WeatherHourListAdapter((TourismApplication) getApplication(), this,
					weatherData);
			list.setAdapter(adapter);
		}
	}

}
