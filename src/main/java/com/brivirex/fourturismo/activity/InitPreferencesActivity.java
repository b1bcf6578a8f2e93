/*
 * Shows the first-run preferences screen, sets the maps list summary and disables the screen's
 * preferences through the base class. Pressing the next button stores next_button as false and
 * opens MenuActivity with the UPDATE extra set to UPDATE_WITH_NO_ALERT.
 */
package com.brivirex.fourturismo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.activity.base.BaseInitPreferencesActivity;

public class InitPreferencesActivity extends BaseInitPreferencesActivity {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);
        // mapsPreference is inherited from the base class, and its summary is set through
        // PreferencesActivity.
        mapsPreference = (ListPreference) getPreferenceScreen().findPreference("maps_list_pref");
        PreferencesActivity.changeSummaryProperty(this, mapsPreference);
        Preference nextPref = findPreference("next_button");
        nextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // commit writes synchronously, so the flag is stored before MenuActivity starts.
                SharedPreferences.Editor editor = preference.getEditor();
                editor.putBoolean("next_button", false);
                editor.commit();

                Intent intent = new Intent(getBaseContext(), MenuActivity.class);
                intent.putExtra("UPDATE", "UPDATE_WITH_NO_ALERT");
                // CLEAR_TOP reuses an existing MenuActivity and removes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // click handled
                return true;
            }
        });
        // disable the screen
        disablePreferences(getPreferenceScreen().getSharedPreferences());
    }
}
