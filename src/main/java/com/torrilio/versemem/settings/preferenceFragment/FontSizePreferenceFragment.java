/*
 * Shows the font-size preference screen from pref_font_size and ties the summaries of its two
 * font-size preferences to their values through SettingsActivity's shared listener.
 */
package com.torrilio.versemem.settings.preferenceFragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.torrilio.versemem.R;
import com.torrilio.versemem.settings.SettingsActivity;

public class FontSizePreferenceFragment extends PreferenceFragment
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_font_size);
        setHasOptionsMenu(true);

        // These keys must match pref_font_size; otherwise findPreference returns null and the
        // binder fails on it.
        SettingsActivity.bindPreferenceSummaryToValue(findPreference(
                "pref_dropdown_font_size_key"));
        SettingsActivity.bindPreferenceSummaryToValue(findPreference(
                "pref_interlinear_font_size_key"));
    }
}
