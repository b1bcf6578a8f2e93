/*
 * Always returns a new WeatherProviderElTiempoEsImpl on each call.
 */
package com.brivirex.fourturismo.data;

public class WeatherProviderFactory {

	public static WeatherProvider getWeatherProvider() {
		return new WeatherProviderElTiempoEsImpl();
	}

}
