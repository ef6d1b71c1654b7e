/*
 * Tests the new-verse dialog's download end to end over real HTTP. A local HttpServer is started
 * once for the class, and both website parsers are pointed at it through system properties. The
 * download helper polls the fetching indicator, alternately sleeping the test thread and idling
 * the main looper, because the request runs off the main thread and its result comes back through
 * the looper. The tests cover the key phrase chosen by setting, cancelling mid-download, Save
 * falling back to a download, the KRV version, a passage that comes back empty, and the refused
 * cases.
 */
package com.torrilio.versemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrilio.androidcommons.util.website.BibleGatewayParser;
import com.torrilio.androidcommons.util.website.BibleHubParser;
import com.torrilio.versemem.database.DbService;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import passagesite.PassageSite;

/** The new-verse dialog's download, against the stand-in passage site. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Expected scripture for John 3:16 in the version at spinner position 1, which the tests check
     * reads KJV.
     */
    private static final String JOHN_3_16_KJV = "For God so loved the world, that he gave his only begotten Son, "
            + "that whosoever believeth in him should not perish, but have everlasting life.";

    private static HttpServer site;

    @BeforeClass
    public static void startSite() throws Exception {
        // Port 0 makes the system pick a free port, and the port actually bound is read back for
        // the address.
        site = PassageSite.start(0, Paths.get("stubs/passagesite/passages.tsv"));
        String address = "http://127.0.0.1:" + site.getAddress().getPort();
        // Both properties get the same base address, so requests meant for either site reach this
        // one server.
        System.setProperty(BibleGatewayParser.URL_PROPERTY, address);
        System.setProperty(BibleHubParser.URL_PROPERTY, address);
    }

    @AfterClass
    public static void stopSite() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        site.stop(0);
    }

    private static void select(View dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        App.idle(100);
    }

    /** Types the reference, presses the button and waits for the passage. */
    private static void download(View dialog, String reference, int buttonId) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.reference)).setText(reference);
        // The button id is passed in because Save also starts a download when the scripture is
        // empty.
        dialog.findViewById(buttonId).performClick();
        // Waits at most 100 rounds of about 50 ms, roughly five seconds. Sleeping lets the
        // background request run, and idling lets its posted result update the dialog. The loop
        // ends at once if the indicator is not visible, as happens for refused downloads.
        for (int i = 0; i < 100 && dialog.findViewById(R.id.fetchingVerse).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            App.idle(10);
        }
        // Fails here if the indicator is still visible after the limit, so a hung download shows
        // up as a failure at this point rather than as wrong text later.
        assertEquals(View.GONE, dialog.findViewById(R.id.fetchingVerse).getVisibility());
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void keyPhraseSetting(Context context, String value) {
        // commit writes synchronously, so the very next download reads the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_phrase", value).commit();
    }

    @Test
    public void downloadFillsScriptureAndKeyPhraseBySetting() throws Exception {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        select(dialog, R.id.versionSpinner, 1);
        assertEquals("KJV", text(dialog, R.id.versionTextView).trim());

        download(dialog, "John 3:16", R.id.download);
        assertEquals(JOHN_3_16_KJV, text(dialog, R.id.scripture));
        // With the default setting the key phrase is the verse's closing words. The later cases
        // show that "first" takes the opening words, "reference" copies the reference, and
        // "manual" leaves the field empty.
        assertEquals("but have everlasting life", text(dialog, R.id.keyPhrase));

        keyPhraseSetting(activity, "first");
        download(dialog, "John 3:16", R.id.download);
        assertEquals("For God so loved the world", text(dialog, R.id.keyPhrase));

        keyPhraseSetting(activity, "reference");
        download(dialog, "John 3:16", R.id.download);
        assertEquals("John 3:16", text(dialog, R.id.keyPhrase));

        keyPhraseSetting(activity, "manual");
        download(dialog, "John 3:16", R.id.download);
        assertEquals("", text(dialog, R.id.keyPhrase));
    }

    @Test
    public void cancelWhileDownloadingStopsTheDownload() throws Exception {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        select(dialog, R.id.versionSpinner, 1);
        ((EditText) dialog.findViewById(R.id.reference)).setText("John 3:16");
        // The download is held until the dialog has gone, so it can't finish before the cancel.
        List<Runnable> downloads = new ArrayList<>();
        // The task's runnables are added to the list instead of being run, so nothing downloads
        // until the test runs them itself.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        dialog.findViewById(R.id.download).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        App.idle(10);
        // The queued download runs only after the cancel. The scripture staying empty shows that
        // its result did not reach the dialog.
        downloads.forEach(Runnable::run);
        App.idle(10);
        assertEquals("", text(dialog, R.id.scripture));
    }

    @Test
    public void saveWithoutScriptureDownloadsInstead() throws Exception {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        select(dialog, R.id.versionSpinner, 1);
        ((EditText) dialog.findViewById(R.id.keyPhrase)).setText("loved");
        // With the key phrase filled in and the scripture empty, Save fetches the two-verse
        // passage. The verse count of 0 shows that nothing was stored.
        download(dialog, "John 3:16-17", R.id.save);
        assertTrue(text(dialog, R.id.scripture).startsWith(JOHN_3_16_KJV + " For God sent not his Son"));
        assertEquals(0, new DbService(activity).getVerseCount());
    }

    @Test
    public void krvComesFromBibleHub() throws Exception {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        // Language position 1 sets the version to KRV. The first assertion argument is the
        // scripture itself, so a failure shows what came back.
        select(dialog, R.id.languageSpinner, 1);
        assertEquals("KRV", text(dialog, R.id.versionTextView).trim());
        download(dialog, "John 3:16", R.id.download);
        assertTrue(text(dialog, R.id.scripture), text(dialog, R.id.scripture).startsWith("하나님이 세상을 이처럼 사랑하사"));
    }

    @Test
    public void referenceTheSiteLacksLeavesScriptureEmpty() throws Exception {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        select(dialog, R.id.versionSpinner, 1);
        // For this reference the download finishes without filling in the scripture.
        download(dialog, "Jude 1:1", R.id.download);
        assertEquals("", text(dialog, R.id.scripture));
    }

    @Test
    public void downloadIsRefusedWithoutReferenceOrNetwork() throws Exception {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        // An empty reference is refused with a toast, so the indicator is gone and the wait loop
        // exits at once. Toasts are matched only on their ending.
        download(dialog, "", R.id.download);
        assertTrue(App.toast(), App.toast().endsWith("Please enter a reference"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app report that there is no internet, and the scripture
        // stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        download(dialog, "John 3:16", R.id.download);
        assertTrue(App.toast(), App.toast().endsWith("The internet is not available"));
        assertEquals("", text(dialog, R.id.scripture));
    }
}
