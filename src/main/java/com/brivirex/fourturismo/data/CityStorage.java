/*
 * Declares position-based operations on a stored list of favourite cities; each may throw
 * WeatherException when the underlying store fails.
 */
package com.brivirex.fourturismo.data;

import com.brivirex.fourturismo.exception.WeatherException;

import java.util.List;

public interface CityStorage {

	List<City> getFavourites() throws WeatherException;

	void addFavourite(City city) throws WeatherException;

	void removeFavourite(int positionToDelete) throws WeatherException;

	City getFavourite(int positionInSearchResult) throws WeatherException;

	void renameFavourite(int itemIndex, String editText) throws WeatherException;

}
