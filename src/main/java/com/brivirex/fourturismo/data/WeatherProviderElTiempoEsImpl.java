package com.brivirex.fourturismo.data;

import com.brivirex.fourturismo.exception.WeatherException;
import com.brivirex.fourturismo.exception.WeatherNotFoundException;
import com.brivirex.fourturismo.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Scrapes eltiempo.es HTML with regular expressions, so any change in the page markup changes what
 * gets parsed.
 */
public class WeatherProviderElTiempoEsImpl implements WeatherProvider {

	private static final String URL_BUSCAR = "http://www.eltiempo.es/buscar";

	private static final String URL_ROOT = "http://www.eltiempo.es";

	private static final String URL_AUTOCOMPLETE = URL_ROOT
			+ "/suggest/suggestions?q=%s&limit=10";

	/**
	 * DOTALL lets a cell span lines; the lazy group ends each cell at its first closing td.
	 */
	private static final Pattern HOUR_COMPONENT = Pattern.compile(
			"<td class=\"([^\"]*)\">(.*?)</td>", Pattern.MULTILINE
					| Pattern.DOTALL);

	private static final Pattern DAYS = Pattern.compile("<h3>(.*?):</h3>");

	private static final Pattern EXTRACT_TITLE = Pattern
			.compile("title=\"([^\"]*)\"");

	private static final Pattern EXTRACT_IMAGE = Pattern
			.compile("src=\"([^\"]*)\"");

	private static final Pattern EXTRACT_URL_HORAS = Pattern
			.compile("href=\"([^\"]+v=por_hora)\"");

	/**
	 * Takes the letters after wind-<digits>, e.g. a class "wind-45NE" gives "NE".
	 */
	private static final Pattern EXTRACT_WIND_DIRECTION = Pattern
			.compile("wind-\\d+(\\w+)");

	private static final Pattern HAS_WEATHER_DATA = Pattern
			.compile("th class=\"hour\"");

	/**
	 * Comma and dot are kept inside the number, so "12,5" is one match.
	 */
	private static final Pattern EXTRACT_NUMBER = Pattern.compile("([0-9,.]+)");

	private static final Pattern POSSIBLE_CITIES = Pattern.compile(
			"<div id=\"search-results\">(.*?)</div>", Pattern.DOTALL);

	private static final Pattern EXTRACT_POSSIBLE_CITIES = Pattern.compile(
			"<a href=\"([^\"]*)\".*?<strong>(.*?)</a>", Pattern.DOTALL);

	@Override
	public WeatherSearchResult getPrevisionByHour(City location)
			throws WeatherException {
		WeatherSearchResult result = new WeatherSearchResult();

		// A stored page goes straight to the hourly view; otherwise the description is searched,
		// which leads either to one location or to a list of candidates.
		if (location.getPage() != null && !location.getPage().equals("")) {
			List<WeatherDataHour> weatherByHour = getPrevisionByHourUsingURL(location
					.getPage());
			result.setWeatherByHour(weatherByHour);
		} else {
			String html = getHTMLForLocation(location.getDescription());
			if (containsHourWeatherURL(html)) {
				result = extractHourDataFromHTML(html);
			} else {
				result = extractPossibleCitiesFromHTML(html);
			}
		}

		return result;
	}

	/**
	 * This method returns possible cities locations given a text (that usually
	 * is the first characters of the city description). The autocomplete
	 * service answers one city per line, with fields separated by '|'; the
	 * first two fields form the description and the fourth one is the city
	 * page.
	 */
	@Override
	public List<City> getCities(String term) throws WeatherException {
		String url = String.format(URL_AUTOCOMPLETE, URLEncoder.encode(term));
		String data = getDataFromURL(url);
		return parseAutocompleteCities(data);
	}

	private List<City> parseAutocompleteCities(String data) {
		// Obtain cities
		List<City> results = new ArrayList<>();
		// A line needs at least four '|' fields; e.g. "a|b|c|/p" gives description "a, b" and page
		// "/p", with the third field ignored. Shorter lines, such as an empty answer, are skipped.
		String[] lines = data.split("\n");
		for (String s : lines) {
			String[] fields = s.split("\\|");
			if (fields.length >= 4) {
				results.add(new City(fields[0] + ", " + fields[1], fields[3]));
			}
		}
		return results;
	}

	/**
	 * Retrieves the hourly forecast page for the given location page and
	 * extracts the weather data from its HTML. Throws a
	 * WeatherNotFoundException if the page has no weather data.
	 */
	private List<WeatherDataHour> getPrevisionByHourUsingURL(String page)
			throws WeatherException {

		String html = getDataFromURL(URL_ROOT + Utils.prependSlash(page)
				+ "?v=por_hora");

		// Without the hour table header the page is treated as having no forecast.
		if (!containsWeatherData(html)) {
			throw new WeatherNotFoundException();
		}

		return extractWeatherByHourFromHTML(html);
	}

	private WeatherSearchResult extractPossibleCitiesFromHTML(String html)
			throws WeatherNotFoundException {
		WeatherSearchResult result = new WeatherSearchResult();
		List<City> possibleCities = extractPossibleCities(html);
		// An empty candidate list is reported as not found, so this path never returns a result
		// with neither cities nor hours.
		if (possibleCities.size() == 0) {
			throw new WeatherNotFoundException();
		}
		result.setCitiesFound(possibleCities);
		result.setWeatherByHour(new ArrayList<WeatherDataHour>());
		return result;
	}

	private WeatherSearchResult extractHourDataFromHTML(String html)
			throws WeatherException {
		WeatherSearchResult result = new WeatherSearchResult();
		// We extract the hour URL from the result
		String locationURL = getlocationURL(html);
		String htmlWeather = getDataFromURL(locationURL);
		List<WeatherDataHour> weatherByHour = extractWeatherByHourFromHTML(htmlWeather);
		result.setWeatherByHour(weatherByHour);
		result.setCitiesFound(new ArrayList<City>());
		return result;
	}

	/**
	 * Given the HTML of a search, it extracts the possible cities.
	 */
	private List<City> extractPossibleCities(String html) {

		List<City> cities = new ArrayList<City>();
		Matcher matcher = POSSIBLE_CITIES.matcher(html);

		// Without the search-results block there are no candidates.
		if (matcher.find()) {
			Matcher matcherCities = EXTRACT_POSSIBLE_CITIES
					.matcher(matcher.group(1));
			while (matcherCities.find()) {
				// Tags inside the link text are removed to leave the plain description; the href
				// becomes the city page.
				String desc = matcherCities.group(2).replaceAll("<[^>]*>", "")
						.trim();
				cities.add(new City(desc, matcherCities.group(1)));
			}

			return cities;
		} else {
			return cities;
		}
	}

	private String getHTMLForLocation(String location) throws WeatherException {
		return getDataFromURL(URL_BUSCAR + "?l=" + URLEncoder.encode(location));
	}

	private boolean containsHourWeatherURL(String html)
			throws WeatherException {
		Matcher matcher = EXTRACT_URL_HORAS.matcher(html);
		return matcher.find();
	}

	private boolean containsWeatherData(String html) throws WeatherException {
		Matcher matcher = HAS_WEATHER_DATA.matcher(html);
		return matcher.find();
	}

	/**
	 * Given the html with a location, it extracts the URL of the hourly
	 * forecast, or an empty string if there is none.
	 */
	private String getlocationURL(String html) throws WeatherException {

		Matcher matcher = EXTRACT_URL_HORAS.matcher(html);

		if (matcher.find()) {
			// The href is joined to URL_ROOT, so it is expected to be a site-relative path.
			return URL_ROOT + matcher.group(1);
		} else {
			return "";
		}
	}

	private List<String> extractDays(String html) {

		List<String> result = new ArrayList<String>();
		Matcher matches = DAYS.matcher(html);

		while (matches.find()) {
			result.add(matches.group(1));
		}

		return result;
	}

	/**
	 * Given the html with a weather summary, it extracts the relevant
	 * structured data from it.
	 */
	List<WeatherDataHour> extractWeatherByHourFromHTML(String html) {

		List<WeatherDataHour> result = new ArrayList<WeatherDataHour>();
		// Day headings in page order; each hour row takes the heading at index actualDay.
		List<String> days = extractDays(html);
		int actualDay = 0;
		boolean isFirstEntry = true;

		Matcher matches = HOUR_COMPONENT.matcher(html);
		boolean firstWind = true;
		// Cells appearing before the first hour cell fill this placeholder, which is never added
		// to the result.
		WeatherDataHour data = new WeatherDataHour();

		while (matches.find()) {

			String elemType = matches.group(1).trim();
			String elemData = matches.group(2).trim();

			if (elemType.equals("air-pressure")) {

				data.setPressure(elemData);

			} else if (elemType.equals("hour")) {

				/*
				 * When we reach 00:00, the day is changed
				 */
				if (elemData.equals("00:00") && !isFirstEntry) {
					actualDay++;
				}
				// The next two wind-speed cells belong to this hour, read as mean then max.
				firstWind = true;
				isFirstEntry = false;
				data = new WeatherDataHour();
				result.add(data);
				data.setHour(elemData);
				data.setDay(days.get(actualDay));

			} else if (elemType.equals("temp")) {

				// Tags inside the cell are dropped, e.g. "<span>12</span>°" becomes "12°".
				data.setTemp(elemData.replaceAll("<.*?>", ""));

			} else if (elemType.equals("wind-speed") && firstWind) {

				String windMean = extractWindNumbers(elemData);
				data.setWindMeanSpeed(windMean);
				data.setWindMaxSpeed("?");
				firstWind = false;

			} else if (elemType.equals("wind-speed") && !firstWind) {

				String windMax = extractWindNumbers(elemData);
				data.setWindMaxSpeed(windMax);
				firstWind = true;

			} else if (elemType.equals("precipitation")) {

				data.setPrecipitation(elemData.replaceAll("\\s+", " ").trim());

			} else if (elemType.equals("weather")) {
				Matcher matcher = EXTRACT_TITLE.matcher(elemData);
				// Each weather cell must carry a title attribute; without one, group(1) throws
				// IllegalStateException.
				matcher.find();
				data.setPrediction(matcher.group(1));

				String image = extractImage(elemData);
				if (!image.equals("")) {
					data.setWeatherImageURL(image);
				}

			} else if (elemType.equals("wind-direction")) {

				Matcher matcher = EXTRACT_WIND_DIRECTION.matcher(elemData);
				if (matcher.find()) {
					data.setWindDirection(matcher.group(1));
				} else {
					data.setWindDirection("");
				}
			}
		}

		return result;
	}

	/**
	 * Removes tags and quotes and returns the first number found, or null.
	 */
	private String extractWindNumbers(String elemData) {

		// E.g. "<span>15</span> km/h" becomes "15 km/h", and "15" is returned.
		String result = elemData.replaceAll("<.*?>|\"", "");

		Matcher matcher = EXTRACT_NUMBER.matcher(result);

		return (matcher.find()) ? matcher.group(1) : null;

	}

	/**
	 * Returns the image source found in the given fragment, or an empty
	 * string.
	 */
	private String extractImage(String elemData) {
		String result = "";
		Matcher matcherImg = EXTRACT_IMAGE.matcher(elemData);
		if (matcherImg.find() && matcherImg.group(1) != null) {
			result = matcherImg.group(1);
		}
		return result;
	}

	/**
	 * A new client is created per call, the whole body is read into a string and the client is
	 * shut down; any network or read error becomes WeatherException.
	 */
	public static String getDataFromURL(String url) throws WeatherException {

		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpResponse resp = client.execute(httpGet);
			HttpEntity ent = resp.getEntity();
			return Utils.inputStreamToString(ent.getContent());
		} catch (Exception e) {
			throw new WeatherException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
