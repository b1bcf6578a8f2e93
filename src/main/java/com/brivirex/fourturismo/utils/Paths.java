/*
 * Holds shared constant names: a properties file, a key within it, a resource location, a weather
 * file name and a directory name.
 */
package com.brivirex.fourturismo.utils;

public class Paths {
    public static final String PROPERTIES_FILENAME = "fourturismo.properties";
    public static final String LAYAR_NAME_KEY = "layar.name";
    public final static String URL_RESOURCES = "www.tourism.example/resources";
    public final static String WEATHER_JSON = "weather.json";

    public final static String DIR_PACKAGE = "morellaturistica";
}
