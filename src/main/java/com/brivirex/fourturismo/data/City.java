package com.brivirex.fourturismo.data;

/**
 * A weather location: the text shown to the user and the weather site page of its forecast (empty
 * when the city is still to be searched by its description).
 */
public class City {

	private String description;
	private String page;

	public City(String description, String page) {
		this.description = description;
		this.page = page;
	}

	public String getDescription() {
		return description;
	}

	public String getPage() {
		return page;
	}

}
