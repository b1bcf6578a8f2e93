package com.brivirex.fourturismo.exception;

/**
 * Checked exception for weather and download failures; the cause is kept as given.
 */
public class WeatherException extends Exception {

	public WeatherException() {
		super();
	}

	public WeatherException(Throwable throwable) {
		super(throwable);
	}

}
