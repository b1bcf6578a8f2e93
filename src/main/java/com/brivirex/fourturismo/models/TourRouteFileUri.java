package com.brivirex.fourturismo.models;

/**
 * One Route entry of routes.xml: the KML address (asset name, route:// name or http:// url), the
 * local map name (blank when the route has no map of its own), the texts in the device language
 * and whether the route list leaves it out.
 */
public class TourRouteFileUri {

	private String url;
	private String map;
	private String name;
	private String description;
	private boolean hidden;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

}
