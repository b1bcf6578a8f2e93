/*
 * Base preference screen that keeps dependent options in step with the stored settings. While the
 * screen is resumed it listens for preference changes. Each change refreshes the summary of
 * mapsPreference, and a change to the map list preference re-enables the audio, gallery and next
 * options. It also asks for a locale change when PreferencesActivity classifies the key as a
 * checked no-locale setting. disablePreferences is the counterpart that turns those options off
 * while no map value is stored.
 */
package com.brivirex.fourturismo.activity.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.brivirex.fourturismo.activity.PreferencesActivity;
import com.brivirex.fourturismo.enums.Languages;
import com.google.analytics.tracking.android.EasyTracker;

public class BaseInitPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	protected ListPreference mapsPreference;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	
	@Override
    public void onResume() {
        // Registering here and unregistering in onPause means changes made while the screen is
        // hidden trigger no dialog and no enabling.
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    

	
    @Override
    public void onPause() {
    	super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		PreferencesActivity.changeSummaryProperty(getBaseContext(), mapsPreference);
		enableNextPreferences(sharedPreferences, key);
		
		if((PreferencesActivity.isCheckedNoLocaleSetting(key,getBaseContext())
			&& (PreferencesActivity.isCheckedBooleanSetting(key, sharedPreferences)))){
			PreferencesActivity.showChangeLocaleDialog(this);
		}
		
	}
	
	protected void enableNextPreferences(SharedPreferences sharedPreferences, String key){
		// Keys are built as preferences_audio_ followed by each language's ISO code.
		// findPreference must find all six keys on the screen, or setEnabled fails with a
		// NullPointerException.
		if(key.equals("maps_list_pref")){
			findPreference(String.format("preferences_audio_%s", Languages.SPANISH.getIsoLanguage())).setEnabled(true);
			findPreference(String.format("preferences_audio_%s", Languages.CATALAN.getIsoLanguage())).setEnabled(true);
			findPreference(String.format("preferences_audio_%s", Languages.ENGLISH.getIsoLanguage())).setEnabled(true);
			findPreference(String.format("preferences_audio_%s", Languages.FRENCH.getIsoLanguage())).setEnabled(true);
			findPreference("preferences_image_gallery").setEnabled(true);
			findPreference("next_button").setEnabled(true);
		}
	}
	
	protected void disablePreferences(SharedPreferences sharedPreferences){
		String mapValue = sharedPreferences.getString("maps_list_pref", null);
		// getString falls back to null when the key is absent, so only a missing map choice
		// disables these options; once a choice is stored, the change listener enables them again.
		if(mapValue== null){
			findPreference(String.format("preferences_audio_%s", Languages.SPANISH.getIsoLanguage())).setEnabled(false);
			findPreference(String.format("preferences_audio_%s", Languages.CATALAN.getIsoLanguage())).setEnabled(false);
			findPreference(String.format("preferences_audio_%s", Languages.ENGLISH.getIsoLanguage())).setEnabled(false);
			findPreference(String.format("preferences_audio_%s", Languages.FRENCH.getIsoLanguage())).setEnabled(false);
			findPreference("preferences_image_gallery").setEnabled(false);
			findPreference("next_button").setEnabled(false);
		}
	}
}
