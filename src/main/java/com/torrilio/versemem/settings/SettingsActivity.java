package com.torrilio.versemem.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.torrilio.versemem.R;
import com.torrilio.versemem.settings.preferenceFragment.FontSizePreferenceFragment;
import com.torrilio.versemem.settings.preferenceFragment.RowVisibilityPreferenceFragment;

import java.util.List;

/**
 * Shows the settings headers from R.xml.pref_headers, each opening one preference fragment.
 */
public class SettingsActivity extends AppCompatPreferenceActivity
{
    public static final int CODE = 1;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener
            = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            String stringValue = value.toString();

            if (preference instanceof ListPreference)
            {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // A value missing from the entry values gives -1, which clears the summary instead
                // of indexing out of range.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            }
            else
            {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true accepts the change, so the new value is stored.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    public static void bindPreferenceSummaryToValue(Preference preference)
    {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Sets up the support action bar, if there is one.
     */
    private void setupActionBar()
    {
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            // Show the Up button in the action bar.
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        // Only these fragment classes may be loaded. A fragment added to pref_headers must also be
        // listed here, or the platform refuses to show it.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                FontSizePreferenceFragment.class.getName().equals(fragmentName) ||
                RowVisibilityPreferenceFragment.class.getName().equals(fragmentName);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target)
    {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the delegate steps in AppCompatPreferenceActivity.onCreate
        // have already happened.
        setupActionBar();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // The Up button behaves like Back, returning to the previous screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onMenuItemSelected(featureId, item);
        }
    }
}
