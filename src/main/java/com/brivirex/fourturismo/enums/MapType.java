/*
 * Selects the map backend: OpenStreetMap or Google Maps.
 */
package com.brivirex.fourturismo.enums;

public enum MapType {
	OPEN_STREET_MAP, GOOGLE_MAP
}
