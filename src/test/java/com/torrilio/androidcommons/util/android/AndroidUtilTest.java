/*
 * Exercises AndroidUtil against a MyPagerActivity that Robolectric creates and runs through setup.
 * Robolectric's shadows provide the connectivity service, toasts, the package manager and the
 * record of started activities. Each check reads either the intent AndroidUtil started or, when
 * checkActivities(true) makes unresolvable intents fail, the toast text it showed instead.
 */
package com.torrilio.androidcommons.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.widget.TextView;

import com.torrilio.versemem.MyPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * activity.
     */
    private final MyPagerActivity activity = Robolectric.buildActivity(MyPagerActivity.class).setup().get();
    private final AndroidUtil androidUtil = new AndroidUtil(activity);

    private static String toast() {
        // Reads the latest toast's view as a TextView, as Toast.makeText builds it.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Lets an app open links of the scheme. */
    private void handle(String scheme) {
        // A component registered with the shadow package manager so that VIEW intents of the given
        // scheme resolve to it.
        ComponentName viewer = new ComponentName("org.example.viewer", "Viewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the scheme is matched, so registering https makes both the store and the social
        // page addresses resolve.
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void connectivityChecks() {
        // Robolectric's default connectivity reports an active network.
        assertTrue(AndroidUtil.isInternetConnected(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AndroidUtil.isInternetConnected(activity));
    }

    @Test
    public void storeAndSocialPagesOpenOrToast() {
        // With activity checking on, starting an intent that nothing resolves throws, and the
        // toasts that follow show how AndroidUtil handles that.
        shadowOf(activity.getApplication()).checkActivities(true);
        androidUtil.rateUsInGooglePlay();
        assertEquals("✖ The store could not be opened", toast());
        androidUtil.openFacebookPage();
        assertEquals("✖ The page could not be opened", toast());

        // Checking stays on, so from here only addresses whose scheme is registered can be
        // started.
        handle("https");
        androidUtil.rateUsInGooglePlay();
        assertEquals("https://play.google.com/store/apps/details?id=com.torrilio.versemem",
                shadowOf(activity).getNextStartedActivity().getDataString());
        androidUtil.seeOtherAppsInGooglePlay();
        assertEquals("https://play.google.com/store/apps/developer?id=example",
                shadowOf(activity).getNextStartedActivity().getDataString());
        androidUtil.openFacebookPage();
        assertEquals("https://example.com/social", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once market links resolve too, rating uses the market address instead of the https one.
        handle("market");
        androidUtil.rateUsInGooglePlay();
        assertEquals("market://details?id=com.torrilio.versemem",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareMailAndPictures() {
        androidUtil.shareApp();
        // The started intent is a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.torrilio.versemem",
                share.getStringExtra(Intent.EXTRA_TEXT));

        androidUtil.sendEmail("Hi");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@example.com", mail.getDataString());
        // The subject passed in is prefixed with the app name and " - ".
        assertEquals("Verse Memory - Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Checking is switched on only for this call, so the mail intent finds no handler and a
        // toast is shown.
        shadowOf(activity.getApplication()).checkActivities(true);
        androidUtil.sendEmail("Hi");
        assertEquals("✖ No e-mail app is installed", toast());
        // Switched back off so that the picture intents below are recorded without any handler.
        shadowOf(activity.getApplication()).checkActivities(false);

        androidUtil.takePicture("Take");
        ShadowActivity.IntentForResult take = shadowOf(activity).getNextStartedActivityForResult();
        // Taking, picking and offering either use the distinct request codes 15, 16 and 17.
        assertEquals(15, take.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE,
                ((Intent) take.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        androidUtil.pickPicture("Pick");
        assertEquals(16, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        androidUtil.showAppsAbleTakePickPhoto("Either");
        assertEquals(17, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
