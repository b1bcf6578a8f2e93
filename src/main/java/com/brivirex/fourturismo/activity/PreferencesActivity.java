/*
 * Settings screen for the map type, the image gallery and per-language audio downloads. It listens
 * for preference changes only between onResume and onPause. Each change refreshes the map summary;
 * a change to the gallery or to any audio key also clears the stored last-update date. Switching
 * on audio for a language other than the device's then offers the system language settings.
 * Leaving the screen returns to MenuActivity with the PREFERENCE extra so the menu rebuilds
 * itself.
 */
package com.brivirex.fourturismo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.enums.Languages;
import com.brivirex.fourturismo.utils.Utils;

import java.util.Locale;

public class PreferencesActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static final int DAYS_BETWEEN_UPDATES = 7;

	public static final String NEXT_BUTTON_KEY = "next_button";

	/**
	 * Formatted with a language code this gives one audio key; formatted with an empty argument it
	 * gives the shared prefix that onSharedPreferenceChanged and isCheckedNoLocaleSetting match
	 * against.
	 */
	public static final String AUDIOS_KEY = "preferences_audio_%s";

	public static final String IMAGE_GALLERY_KEY = "preferences_image_gallery";

	public static final String LAST_UPDATE_DATE_KEY = "preferences_last_update_date";

	public static final String MAP_KEY = "maps_list_pref";

	public static final String NO_LANG_VALUE = "NO_LANG";

	public static final String DEFAULT_LANG_VALUE = Languages.ENGLISH
			.getIsoLanguage();

	public static final String GOOGLE_VALUE = "GOOGLE";

	public static final String LOCAL_VALUE = "LOCAL";

	protected ListPreference mapsPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);

		this.mapsPreference = (ListPreference) getPreferenceScreen()
				.findPreference(MAP_KEY);

		Preference nextPreference = getPreferenceScreen()
				.findPreference(NEXT_BUTTON_KEY);
		nextPreference.setTitle(getString(R.string.return_button));

		// Set once here so the summary shows the saved map choice before any change event arrives.
		changeSummaryProperty(this, this.mapsPreference);

		Preference nextButtonPref = findPreference(NEXT_BUTTON_KEY);
		nextButtonPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The return item acts like the back key by going through onBackPressed.
						onBackPressed();
						return true;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listen for preference changes while the screen is visible
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening for preference changes
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Runs on every change, whatever the key, so the map summary stays current.
		changeSummaryProperty(getBaseContext(), mapsPreference);
		// Example: if getLocale gives X, switching on preferences_audio_Y for a different Y clears
		// the date and shows the dialog. Switching on preferences_audio_X, or switching any audio
		// key off, only clears the date.
		if (key.equals(IMAGE_GALLERY_KEY)
				|| key.startsWith(String.format(AUDIOS_KEY, ""))) {
			clearLastDateUpdateProperty(sharedPreferences);
			if (isCheckedNoLocaleSetting(key, getBaseContext())
					&& isCheckedBooleanSetting(key, sharedPreferences))
				showChangeLocaleDialog(this);
		}
	}

	/**
	 * Yes opens the system language settings by explicit component name; no does nothing. The
	 * title reuses the update title string.
	 */
	public static void showChangeLocaleDialog(final Context context) {
		DialogInterface.OnClickListener checkNoLocaleLangDialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent localeIntent = new Intent(Intent.ACTION_MAIN);
					localeIntent
							.setClassName("com.android.settings",
									"com.android.settings.LanguageSettings");
					context.startActivity(localeIntent);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.title_update))
				.setMessage(
						context.getString(R.string.preferences_nolocale_check))
				.setPositiveButton(R.string.yes_button,
						checkNoLocaleLangDialogClickListener)
				.setNegativeButton(R.string.no_button,
						checkNoLocaleLangDialogClickListener).show();
	}

	/**
	 * True for every audio key except the one built from getLocale, that is, audio for a language
	 * other than the device's resolved one.
	 */
	public static boolean isCheckedNoLocaleSetting(String key, Context context) {
		return (key.startsWith(String.format(AUDIOS_KEY, "")) && !key
				.equals(String.format(AUDIOS_KEY, getLocale(context))));
	}

	public static boolean isCheckedBooleanSetting(String key,
			SharedPreferences sharedPreferences) {
		// A missing key reads as false.
		return sharedPreferences.getBoolean(key, false);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour: CLEAR_TOP brings the existing MenuActivity forward,
		// and its onStart sees PREFERENCE and restarts itself.
		Intent menuIntent = new Intent(this, MenuActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		menuIntent.putExtra(MenuActivity.PREFERENCE,
				MenuActivity.PREFERENCE);
		this.startActivity(menuIntent);
	}

	/**
	 * Finds the saved map value in R.array.maps and uses the text at the same index of
	 * R.array.maps_texts, so the two arrays must stay in the same order. An unset or blank value,
	 * or no match, leaves the summary unchanged.
	 */
	public static void changeSummaryProperty(Context context,
			ListPreference mapsPreference) {
		String mapsValue = PreferenceManager.getDefaultSharedPreferences(
				context).getString(MAP_KEY, null);

		if (Utils.stringIsEmptyOrWhiteSpace(mapsValue))
			return;

		String[] maps = context.getResources().getStringArray(R.array.maps);
		String[] mapsTexts = context.getResources().getStringArray(
				R.array.maps_texts);

		for (int i = 0; i < maps.length; i++) {
			if (maps[i].equals(mapsValue)) {
				mapsPreference.setSummary(mapsTexts[i]);
			}
		}
	}

	/**
	 * Writes an empty string synchronously with commit. Called here on gallery or audio changes
	 * and by MenuActivity before a confirmed update.
	 */
	public static void clearLastDateUpdateProperty(
			SharedPreferences sharedPreferences) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LAST_UPDATE_DATE_KEY, "");
		editor.commit();
	}

	/**
	 * Returns the device's language code when R.array.languages lists it, otherwise
	 * DEFAULT_LANG_VALUE, the ISO code of English.
	 */
	public static String getLocale(Context baseContext) {
		String[] languages = baseContext.getResources().getStringArray(
				R.array.languages);
		String localeLanguage = Locale.getDefault().getLanguage();
		for (String language : languages) {
			if (localeLanguage.equals(language))
				return localeLanguage;
		}

		return DEFAULT_LANG_VALUE;
	}
}
