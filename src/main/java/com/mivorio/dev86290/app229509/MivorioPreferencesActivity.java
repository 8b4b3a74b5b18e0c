/*
 * Loads the settings screen from XML and passes each change of the Analytics switch on to
 * Analytics.setEnabled.
 */
package com.mivorio.dev86290.app229509;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The app's general settings (res/xml/mivorio_preferences.xml): the usage statistics switch, passed
 * on to Analytics when changed.
 */
public class MivorioPreferencesActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mivorio_preferences);
        Preference analytics = findPreference(Analytics.PREF_ENABLED);
        // If the XML has no preference under that key, no listener is set and changes are not
        // passed on.
        if (analytics != null) {
            analytics.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only Boolean.TRUE enables; null or any other value disables. Returning true lets the
        // preference store the new value.
        Analytics.setEnabled(this, Boolean.TRUE.equals(newValue));
        return true;
    }
}
