/*
 * Defines a weather source that gives hourly forecasts for a city and searches cities by text.
 */
package com.brivirex.fourturismo.data;

import com.brivirex.fourturismo.exception.WeatherException;

import java.util.List;

public interface WeatherProvider {

	WeatherSearchResult getPrevisionByHour(City location) throws WeatherException;

	List<City> getCities(String term) throws WeatherException;
}
