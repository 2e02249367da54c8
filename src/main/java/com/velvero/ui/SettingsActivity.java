/*
 * Builds the settings screen in code, with no preferences XML. The entry carries an Intent, and a
 * Preference that has an intent starts it when tapped, so no click listener is needed.
 */
package com.velvero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.velvero.ui.about.HzAboutActivity;

/**
 * 设置: one entry, which opens the about page.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        Preference about = new Preference(this);
        about.setTitle("关于");
        about.setIntent(new Intent(this, HzAboutActivity.class));
        screen.addPreference(about);
        setPreferenceScreen(screen);
    }
}
