/*
 * Settings screen built from R.xml.application_preference that listens for preference changes and
 * shows the app version in the "app_version" entry's title.
 */
package com.ralrevel.androidapp.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ralrevel.androidapp.helpers.VersionHelper;

import org.salaamtv.chromecast.R;

public class CastPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.application_preference);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Preference version = findPreference("app_version");
        // The version name fills the version string resource; findPreference returns null if the
        // XML lacks the key.
        version.setTitle(getString(R.string.version, VersionHelper.getVersionName(this)));
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    }
}
