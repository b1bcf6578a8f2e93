/*
 * Subtype of WeatherException that adds no state or behaviour of its own.
 */
package com.brivirex.fourturismo.exception;

public class WeatherNotFoundException extends WeatherException {
}
