/*
 * Builds the settings screen from the preferences XML resource; the values chosen there are stored
 * in the default shared preferences.
 */
package com.cyvirel.ksmrt;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings screen; MapHelper.configureMap reads its map type back. */
public class PreferencesFromXml extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
