/*
 * Keeps small pieces of screen state (last language, version, tab and topic) in the calling
 * activity's private preferences, and reads the key-phrase setting from the app's default shared
 * preferences. Each getter falls back to a string resource or a fixed default when no value is
 * stored. Activity.getPreferences uses a file tied to that activity's class, so values stored from
 * one activity are not seen by another. Writes go through apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.torrilio.versemem.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.torrilio.versemem.R;
import com.torrilio.versemem.model.Topic;

import java.util.List;

public abstract class SharedPreferencesUtil {

    private static final String LAST_LANGUAGE_NAME = "LAST_LANGUAGE_NAME";
    private static final String LAST_TAB_INDEX = "LAST_TAB_INDEX";
    private static final String LAST_TOPIC_ID = "LAST_TOPIC_ID";
    private static final String LAST_VERSION_NAME = "LAST_VERSION_NAME";
    /**
     * Unlike the other keys, this one is read from the default shared preferences rather than the
     * activity's own file.
     */
    private static final String PREFERRED_KEY_PHRASE = "pref_key_phrase";

    public static String getLastLanguageName(FragmentActivity activity) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        return savedValues.getString(
                LAST_LANGUAGE_NAME,
                activity.getResources().getString(R.string.default_language));
    }

    /**
     * Returns 1 when no tab index has been stored.
     */
    public static int getLastTabIndex(FragmentActivity activity) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        return savedValues.getInt(
                LAST_TAB_INDEX,
                1);
    }

    /**
     * Returns -1 when nothing is stored or when the stored id no longer matches any topic from
     * DbService; for example, a stored 7 with topic ids 2 and 5 gives -1. The stale value stays in
     * preferences, and every call with a stored id loads the full topic list.
     */
    public static long getLastTopicId(FragmentActivity activity) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);

        long topicId = savedValues.getLong(
                LAST_TOPIC_ID,
                -1L);

        if (topicId != -1L) {
            // Make sure the stored topic still exists.
            DbService dbService = new DbService(activity);
            List<Topic> topics = dbService.getTopics();
            boolean foundTopic = false;
            for (Topic topic : topics) {
                if (topic.getId() == topicId) {
                    foundTopic = true;
                    break;
                }
            }
            if (!foundTopic) {
                topicId = -1L;
            }
        }

        return topicId;
    }

    public static String getLastVersionName(FragmentActivity activity) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        return savedValues.getString(
                LAST_VERSION_NAME,
                activity.getResources().getString(R.string.default_version));
    }

    public static String getPreferredKeyPhrase(FragmentActivity activity) {
        SharedPreferences savedValues = PreferenceManager.getDefaultSharedPreferences(activity);
        return savedValues.getString(
                PREFERRED_KEY_PHRASE,
                activity.getResources().getString(R.string.default_pref_key_phrase));
    }

    /**
     * apply returns nothing, so a failed disk write is not reported to the caller.
     */
    public static void storeLastLanguageName(FragmentActivity activity, String languageName) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedValues.edit();
        editor.putString(SharedPreferencesUtil.LAST_LANGUAGE_NAME, languageName);
        editor.apply();
    }

    public static void storeLastTabIndex(FragmentActivity activity, int tabIndex) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedValues.edit();
        editor.putInt(SharedPreferencesUtil.LAST_TAB_INDEX, tabIndex);
        editor.apply();
    }

    /**
     * Storing -1 reads back as no topic, since getLastTopicId uses -1 as its empty value.
     */
    public static void storeLastTopicId(FragmentActivity activity, long topicId) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedValues.edit();
        editor.putLong(SharedPreferencesUtil.LAST_TOPIC_ID, topicId);
        editor.apply();
    }

    public static void storeLastVersionName(FragmentActivity activity, String versionName) {
        SharedPreferences savedValues = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedValues.edit();
        editor.putString(SharedPreferencesUtil.LAST_VERSION_NAME, versionName);
        editor.apply();
    }

}
