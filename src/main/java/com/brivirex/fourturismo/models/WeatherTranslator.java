/*
 * Translates weather prediction keys using JSON downloaded once when the object is built; the data
 * holds one object per key that maps language codes to text.
 */
package com.brivirex.fourturismo.models;

import com.brivirex.fourturismo.data.WeatherProviderElTiempoEsImpl;
import com.brivirex.fourturismo.exception.WeatherException;

import java.util.Locale;

import org.json.JSONObject;

public class WeatherTranslator {
	
	String jsonData;
	
	public WeatherTranslator() {
		try {
			jsonData = WeatherProviderElTiempoEsImpl.getDataFromURL(String.format("http://%s/%s", "www.town-tourism.example/tourism", "weather.json"));
		} catch (WeatherException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the entry for the device's default language. If the data didn't load, or the key or
	 * language is missing, the key is returned unchanged. The JSON is parsed again on every call.
	 */
	public String getTranslatedKey(String key) {
		String translatedKey = key;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String language = Locale.getDefault().getLanguage();
			translatedKey = (String) jsonObject.getJSONObject(key).get(language);
		} catch (Exception e) {}
		return translatedKey;
	}
	
}
