/*
 * Stores favourite cities in a private app file as a JSON array of objects with description and
 * page keys. Every operation rereads the whole file, and adding, removing and renaming rewrite it
 * in full, so no list is kept in memory between calls. A missing or unparsable file reads as an
 * empty list. Positions are indexes into that array, in the same order getFavourites returns.
 * Other I/O and JSON errors are wrapped in WeatherException.
 */
package com.brivirex.fourturismo.data;

import android.content.Context;
import android.widget.Toast;

import com.brivirex.fourturismo.exception.WeatherException;
import com.brivirex.fourturismo.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CityStorageFile implements CityStorage {

	private static final String FILE_NAME = "favourites.json";
	private final Context context;
	private static final String CITY_DESCRIPTION = "description";
	private static final String CITY_PAGE = "page";

	public CityStorageFile(Context context) {
		this.context = context;
	}

	@Override
	public void addFavourite(City city) throws WeatherException {
		try {

			JSONArray favouritesJSON = readCitiesFromFile();
			JSONObject cityJSON = cityToJSON(city);
			// Appending puts the new city at the end, so it takes the highest position.
			favouritesJSON.put(cityJSON);
			writeCitiesToFile(favouritesJSON);

		} catch (Exception e) {
			throw new WeatherException(e);
		}
	}

	private void writeCitiesToFile(JSONArray favouritesJSON)
			throws FileNotFoundException, IOException {
		// MODE_PRIVATE without append replaces any existing content, so the array passed in must
		// be the complete list.
		FileOutputStream file = context.openFileOutput(FILE_NAME,
				Context.MODE_PRIVATE);
		file.write(favouritesJSON.toString().getBytes());
		file.close();
	}

	private JSONObject cityToJSON(City city) {
		JSONObject cityJSON = new JSONObject();

		try {
			cityJSON.put(CITY_DESCRIPTION, city.getDescription());
			cityJSON.put(CITY_PAGE, city.getPage());
		} catch (JSONException e) {
			// A JSON failure is only shown as a toast; the partly filled object is still returned
			// and stored.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return cityJSON;
	}

	private JSONArray readCitiesFromFile() {
		JSONArray array;

		try {
			FileInputStream inputStream = context.openFileInput(FILE_NAME);
			String json = Utils.inputStreamToString(inputStream);
			inputStream.close();
			JSONTokener tokener = new JSONTokener(json);
			array = (JSONArray) tokener.nextValue();
		} catch (Exception e) {
			// Any failure, including a missing file or content that is not an array, yields an
			// empty array instead of an error.
			array = new JSONArray();
		}

		return array;
	}

	@Override
	public List<City> getFavourites() throws WeatherException {
		return jsonToCitiesList();
	}

	private List<City> jsonToCitiesList() throws WeatherException {
		List<City> favourites = new ArrayList<>();
		JSONArray favouritesJSON = readCitiesFromFile();

		try {
			for (int i = 0; i < favouritesJSON.length(); i++) {
				JSONObject cityJSON = favouritesJSON.getJSONObject(i);
				City city = jsonToCity(cityJSON);
				favourites.add(city);
			}
		} catch (JSONException e) {
			throw new WeatherException(e);
		}

		return favourites;
	}

	private City jsonToCity(JSONObject cityJSON) throws JSONException {
		City city = new City(cityJSON.getString(CITY_DESCRIPTION),
				cityJSON.getString(CITY_PAGE));
		return city;
	}

	@Override
	public void removeFavourite(int positionToDelete) throws WeatherException {

		try {

			JSONArray favouritesJSON = readCitiesFromFile();
			JSONArray newFavouritesJSON = new JSONArray();

			for (int i = 0; i < favouritesJSON.length(); i++) {
				JSONObject cityJSON = favouritesJSON.getJSONObject(i);
				// The list is rebuilt without the given index; an out-of-range index keeps every
				// entry but still rewrites the file.
				if (i != positionToDelete) {
					newFavouritesJSON.put(cityJSON);
				}
			}
			writeCitiesToFile(newFavouritesJSON);

		} catch (Exception e) {
			throw new WeatherException(e);
		}

	}

	@Override
	public City getFavourite(int position) throws WeatherException {
		try {
			JSONArray favouritesJSON = readCitiesFromFile();
			// getJSONObject fails on an out-of-range position, and that failure is wrapped as
			// WeatherException.
			return jsonToCity(favouritesJSON.getJSONObject(position));
		} catch (Exception e) {
			throw new WeatherException(e);
		}
	}

	@Override
	public void renameFavourite(int itemIndex, String newDescription)
			throws WeatherException {
		try {
			JSONArray favouritesJSON = readCitiesFromFile();
			// Only the description changes; the page stays as stored.
			favouritesJSON.getJSONObject(itemIndex).put(CITY_DESCRIPTION,
					newDescription);
			writeCitiesToFile(favouritesJSON);
		} catch (Exception e) {
			throw new WeatherException(e);
		}
	}
}
