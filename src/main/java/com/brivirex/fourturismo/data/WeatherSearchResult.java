/*
 * Carries a forecast search outcome, either hourly data or candidate cities for an ambiguous
 * search; the provider fills one list and leaves the other empty, and both start empty.
 */
package com.brivirex.fourturismo.data;

import java.util.ArrayList;
import java.util.List;

public class WeatherSearchResult {

	List<WeatherDataHour> weatherByHour = new ArrayList<WeatherDataHour>();
	List<City> citiesFound = new ArrayList<City>();

	public List<City> getCitiesFound() {
		return citiesFound;
	}

	public List<WeatherDataHour> getWeatherByHour() {
		return weatherByHour;
	}

	public void setWeatherByHour(List<WeatherDataHour> weatherByHour) {
		this.weatherByHour = weatherByHour;
	}

	public void setCitiesFound(List<City> citiesFound) {
		this.citiesFound = citiesFound;
	}

	public CharSequence[] citiesAsArray() {
		// Entry i is the description of citiesFound entry i.
		CharSequence[] result = new String[citiesFound.size()];
		int i = 0;
		for (City city : citiesFound) {
			result[i++] = city.getDescription();
		}
		return result;
	}

}
