/*
 * Checks file copying and text I/O, density conversion and ranges, launch and message counters,
 * and book names under Robolectric, with a temporary folder for each test. openHandles scans
 * /proc/self/fd to confirm that reading a file leaves no descriptor open on it, which ties that
 * check to Linux.
 */
package com.torrilio.androidcommons.util.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.torrilio.androidcommons.AppConstants;
import com.torrilio.versemem.MyPagerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** FilesUtil, GeneralUtil, PreferencesCounterUtil and AndroidBibleUtil. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** How many of this process's file handles are open on the file (Linux). */
    private static long openHandles(File file) throws IOException {
        // Each entry in /proc/self/fd is a symbolic link to what that descriptor has open.
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).equals(file.toPath());
                } catch (IOException e) {
                    // Entries that vanish or can't be read count as not open on the file.
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void filesCopyAppendReadAndWrite() throws Exception {
        FilesUtil filesUtil = new FilesUtil();
        File file = folder.newFile("a.txt");
        assertTrue(FilesUtil.writeFromStreamToFile(
                new ByteArrayInputStream("one\ntwo".getBytes(StandardCharsets.UTF_8)), file));
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The copy must return exactly the bytes written, newline included.
        assertTrue(FilesUtil.writeFromFileToStream(file, copy));
        assertEquals("one\ntwo", copy.toString("UTF-8"));
        String ls = AppConstants.LINE_SEPARATOR;
        // readFile ends every line with the platform separator, including the last, so "one\ntwo"
        // reads back as two terminated lines.
        assertEquals("one" + ls + "two" + ls, filesUtil.readFile(file.getPath()));
        assertEquals(0, openHandles(file));

        // While external storage reads as unmounted, appending is skipped and the file is
        // unchanged.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        filesUtil.appendToFile(file, "not written");
        assertEquals("one" + ls + "two" + ls, filesUtil.readFile(file.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        filesUtil.appendToFile(file, "three");
        String appended = filesUtil.readFile(file.getPath());
        // The appended text begins with a bracketed prefix before ": three" and joins "two"
        // directly, since the file had no trailing newline.
        assertTrue(appended, appended.startsWith("one" + ls + "two[") && appended.endsWith("]: three" + ls));

        Context context = RuntimeEnvironment.getApplication();
        // Written to the app's private files directory, which getFileStreamPath resolves.
        filesUtil.writeToFile(context, "notes.txt", "saved");
        assertEquals("saved" + ls, filesUtil.readFile(context.getFileStreamPath("notes.txt").getPath()));
        assertTrue(filesUtil.getDownloadsStorageDir(context, "verses").isDirectory());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsAndRanges() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(20f, GeneralUtil.convertDpToPixel(10f, context), 0f);
        assertEquals(10f, GeneralUtil.convertPixelsToDp(20f, context), 0f);
        // Both ends are included, and a start above the end gives an empty list.
        assertEquals(Arrays.asList(3, 4, 5), GeneralUtil.getIntegerList(3, 5));
        assertEquals(Collections.emptyList(), GeneralUtil.getIntegerList(4, 3));
    }

    @Test
    public void launchAndMessageCounters() {
        AppCompatActivity activity = Robolectric.buildActivity(MyPagerActivity.class).setup().get();
        // Each construction counts one launch in both counters, so two constructions give 2.
        new PreferencesCounterUtil(activity);
        PreferencesCounterUtil counter = new PreferencesCounterUtil(activity);
        assertEquals(2, counter.getAllTimeLaunchesCount());
        assertEquals(2, counter.getCurrentVersionLaunchesCount());

        // A message never shown counts as 0 days.
        assertEquals(0, counter.getNumberOfDaysSinceMessageLastDisplayed("rate us"));
        // Backdates the stored time directly: the key is the message's hashCode as text, and the
        // value is three days and five seconds ago, which rounds down to 3 whole days.
        activity.getSharedPreferences("mSharedPreferences", Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf("rate us".hashCode()), System.currentTimeMillis() - 3 * 86400000L - 5000)
                .commit();
        assertEquals(3, counter.getNumberOfDaysSinceMessageLastDisplayed("rate us"));
        counter.updateTimeMessageWasDisplayed("rate us");
        // Recording the display now brings the count back to 0.
        assertEquals(0, counter.getNumberOfDaysSinceMessageLastDisplayed("rate us"));
    }

    @Test
    public void bookNamesOldTestamentFirst() {
        String[] names = AndroidBibleUtil.getBookNamesWithTrailingSpace(RuntimeEnvironment.getApplication());
        assertEquals(66, names.length);
        // Index 38 is the last of the 39 Old Testament books and 39 the first of the New; every
        // name ends with a space.
        assertArrayEquals(new String[] {"Genesis ", "Malachi ", "Matthew ", "Revelation "},
                new String[] {names[0], names[38], names[39], names[65]});
    }
}
