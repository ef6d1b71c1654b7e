/*
 * Counts app launches in the shared preferences file "mSharedPreferences". Each new instance adds
 * one to an all-time count and to a count keyed by the version name, and the getters read those
 * counts back. It also stores, for each message, the time it was last shown, keyed by the
 * message's hashCode, and reports the days elapsed since then.
 */
package com.torrilio.androidcommons.util.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torrilio.androidcommons.util.DateUtil;

import java.util.Date;

public class PreferencesCounterUtil {

    private static final String TAG = PreferencesCounterUtil.class.getSimpleName();
    private AppCompatActivity activity;
    private final String number_of_app_launches;
    private final String number_of_current_version_launches;

    public PreferencesCounterUtil(AppCompatActivity activity) {
        this.activity = activity;
        this.number_of_app_launches = "number_of_app_launches";
        // The version name is part of the key, so a new version starts its own count at zero while
        // the all-time count keeps growing. For example, version "2.1" gives the key
        // "number_of_current_version_launches_2.1".
        this.number_of_current_version_launches = "number_of_current_version_launches_" + getAppVersionName();
        // Creating two instances during one launch counts as two launches.
        increaseCounts();
    }

    private String getAppVersionName() {
        // This is used only if the package lookup fails: the current time is truncated to a
        // multiple of 10000000000 ms. For example, 1234567890123 becomes 1230000000000, so the
        // label stays the same across calls within that span.
        String versionLabel = String.valueOf(System.currentTimeMillis() / 10000000000L * 10000000000L);
        try {
            versionLabel = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionLabel;
    }

    private void increaseCounts() {
        SharedPreferences sharedPref = activity.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first launch stores 1 in both counts.
        int numberOfAppLaunches = sharedPref.getInt(number_of_app_launches, 0);
        int numberOfCurrentVersionLaunches = sharedPref.getInt(number_of_current_version_launches, 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(number_of_app_launches, ++numberOfAppLaunches);
        editor.putInt(number_of_current_version_launches, ++numberOfCurrentVersionLaunches);
        // commit writes synchronously, so the new counts are saved before the constructor returns.
        editor.commit();
    }

    public int getAllTimeLaunchesCount() {
        SharedPreferences sharedPref = activity.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
        int numberOfAppLaunches = sharedPref.getInt(number_of_app_launches, 0);
        Log.d(TAG, "numberOfAppLaunches: " + numberOfAppLaunches);
        return numberOfAppLaunches;
    }

    /**
     * In this case, version means the version name, such as 2.1, and not the version code, such as 220.
     */
    public int getCurrentVersionLaunchesCount() {
        SharedPreferences sharedPref = activity.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
        int numberOfCurrentVersionLaunches = sharedPref.getInt(number_of_current_version_launches, 0);
        Log.d(TAG, "numberOfCurrentVersionLaunches: " + numberOfCurrentVersionLaunches);
        return numberOfCurrentVersionLaunches;
    }

    public int getNumberOfDaysSinceMessageLastDisplayed(String message) {
        long currentTimeMils = System.currentTimeMillis();
        String messageHashCode = String.valueOf(message.hashCode());
        SharedPreferences sharedPref = activity.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
        // A message that was never recorded defaults to the current time, so a difference of 0 ms
        // is passed on. Messages with equal hashCode values share one stored time.
        long lastTimeMessageDisplayedMils = sharedPref.getLong(messageHashCode, currentTimeMils);
        Log.d(TAG, "lastTimeMessageDisplayedMils: " + new Date(lastTimeMessageDisplayedMils));
        return DateUtil.getDaysFromMils(currentTimeMils - lastTimeMessageDisplayedMils);
    }

    /**
     * Stores the current time as the last time the given message was displayed.
     */
    public void updateTimeMessageWasDisplayed(String message) {
        long currentTimeMils = System.currentTimeMillis();
        String messageHashCode = String.valueOf(message.hashCode());
        SharedPreferences sharedPreferences = activity.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This uses the same hashCode key that getNumberOfDaysSinceMessageLastDisplayed reads, so
        // the next day count starts from this moment.
        editor.putLong(messageHashCode, currentTimeMils);
        editor.commit();
    }

}
