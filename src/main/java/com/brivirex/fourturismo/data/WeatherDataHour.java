/*
 * Holds one hourly forecast entry as plain strings read and written through getters and setters,
 * with no parsing, conversion or checks; any field never set stays null.
 */
package com.brivirex.fourturismo.data;

public class WeatherDataHour {

	/**
	 * The provider copies this from the day heading that the hour falls under.
	 */
	private String day;
	private String hour;
	private String prediction;
	/**
	 * The provider stores the cell text with HTML tags removed.
	 */
	private String temp;
	private String windDirection;
	/**
	 * The first number found in the cell, for example "15"; null if the cell holds no number.
	 */
	private String windMeanSpeed;
	/**
	 * The provider sets "?" after the first wind-speed cell and replaces it if a second one
	 * follows.
	 */
	private String windMaxSpeed;
	private String precipitation;
	private String thunderProbability;
	private String pressure;
	/**
	 * Set through setRelativeMoist and read through getRelativeMoist; the provider does not set
	 * it.
	 */
	private String relativeMoist;
	/**
	 * Left null by the provider when the weather cell has no image source.
	 */
	private String weatherImageURL;

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getPrediction() {
		return prediction;
	}

	public void setPrediction(String prediction) {
		this.prediction = prediction;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindMeanSpeed() {
		return windMeanSpeed;
	}

	public void setWindMeanSpeed(String windMeanSpeed) {
		this.windMeanSpeed = windMeanSpeed;
	}

	public String getWindMaxSpeed() {
		return windMaxSpeed;
	}

	public void setWindMaxSpeed(String windMaxSpeed) {
		this.windMaxSpeed = windMaxSpeed;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public String getThunderProbability() {
		return thunderProbability;
	}

	public void setThunderProbability(String thunderProbability) {
		this.thunderProbability = thunderProbability;
	}

	public String getRelativeMoist() {
		return relativeMoist;
	}

	public void setRelativeMoist(String relativeMoist) {
		this.relativeMoist = relativeMoist;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDay() {
		return day;
	}

	public String getWeatherImageURL() {
		return weatherImageURL;
	}

	public void setWeatherImageURL(String weatherImageURL) {
		this.weatherImageURL = weatherImageURL;
	}
}
