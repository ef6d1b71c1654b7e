/*
 * Shows the row-visibility preference screen from pref_row_visibility and binds no summaries to
 * values.
 */
package com.torrilio.versemem.settings.preferenceFragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.torrilio.versemem.R;

public class RowVisibilityPreferenceFragment extends PreferenceFragment
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_row_visibility);
        setHasOptionsMenu(true);
    }
}
