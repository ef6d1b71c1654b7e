/*
 * Tests the settings screen opened from the main screen's options menu. openHeader clicks the menu
 * item, takes the intent that the main activity started for a result, builds SettingsActivity from
 * it, and taps one of its two headers, returning the preference fragment then shown. One test
 * checks that list summaries follow the chosen value. The other checks that the key phrase list
 * writes the value that SharedPreferencesUtil reads back.
 */
package com.torrilio.versemem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.torrilio.versemem.database.SharedPreferencesUtil;
import com.torrilio.versemem.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen, opened from the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the settings and taps the header at position. */
    private static PreferenceFragment openHeader(MyPagerActivity main, int position) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The click only records the intent for a result. Its request code must be
        // SettingsActivity.CODE.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.CODE, started.requestCode);
        // Built from the recorded intent, so the settings activity gets the same extras the app
        // sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        assertEquals(2, settings.getListView().getAdapter().getCount());
        // Header 0 holds the font sizes and header 1 holds the key phrase setting.
        settings.getListView().performItemClick(null, position, 0);
        App.idle(100);
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no preferences shown");
    }

    @Test
    public void fontSizeSummariesShowTheChoice() {
        PreferenceFragment fontSize = openHeader(App.start().get(), 0);
        ListPreference dropdown = (ListPreference) fontSize.findPreference("pref_dropdown_font_size_key");
        assertEquals("Medium", dropdown.getSummary());
        // Calls the change listener directly with "22", as a choice in the dropdown would. Its
        // summary becomes Large, while the other font-size list keeps Medium.
        dropdown.getOnPreferenceChangeListener().onPreferenceChange(dropdown, "22");
        assertEquals("Large", dropdown.getSummary());
        assertEquals("Medium", fontSize.findPreference("pref_interlinear_font_size_key").getSummary());
    }

    @Test
    public void keyPhraseSettingReachesTheDownload() {
        MyPagerActivity main = App.start().get();
        PreferenceFragment rows = openHeader(main, 1);
        ListPreference keyPhrase = (ListPreference) rows.findPreference("pref_key_phrase");
        assertEquals("How a downloaded verse gets its key phrase", keyPhrase.getSummary());
        // Before any change the stored choice reads heuristic.
        assertEquals("heuristic", SharedPreferencesUtil.getPreferredKeyPhrase(main));
        // setValue stores the new choice, which the util then reads back as first.
        keyPhrase.setValue("first");
        assertEquals("first", SharedPreferencesUtil.getPreferredKeyPhrase(main));
    }
}
