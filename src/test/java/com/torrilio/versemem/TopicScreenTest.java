/*
 * Drives the topics screen under Robolectric, from adding a topic to deleting it, and checks each
 * step both on the screen and in the database. The test opens the screen from the main screen's
 * menu, refuses an empty name, adds a topic, then renames and recolours it through the colour
 * picker and saves it. It then brings the main screen back to check the topic filter and a new
 * verse's badge, and finally deletes the topic. The steps share one topic row and one DbService,
 * so their order matters.
 */
package com.torrilio.versemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Topic;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xdty.preference.colorpicker.ColorPickerDialog;

/** The topics screen, opened from the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class TopicScreenTest {

    /**
     * Depth-first search for the first GridLayout in a view tree, or null if there is none; the
     * picker's swatch grid is reached by its type, not by an id.
     */
    private static GridLayout findGrid(View view) {
        if (view instanceof GridLayout) {
            return (GridLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridLayout grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void addRenameColourAndDeleteTopics() {
        ActivityController<MyPagerActivity> main = App.start();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_topics));
        // Under Robolectric the menu click only records the intent the main screen starts, so the
        // test builds TopicActivity from that intent itself.
        shadowOf(main.get()).clickMenuItem(R.id.action_topics);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        // Reads the same database as the screen, so the assertions below check what was stored,
        // not just what the views show.
        DbService dbService = new DbService(topics);

        topics.findViewById(R.id.addNewTopic).performClick();
        // With the name field still empty the click is refused; had an empty topic been stored, it
        // would sort ahead of "Faith" and break the get(0) check below.
        assertTrue(App.toast(), App.toast().endsWith("Please enter a topic name"));
        ((EditText) topics.findViewById(R.id.newTopicName)).setText(" Faith ");
        topics.findViewById(R.id.addNewTopic).performClick();
        App.idle(100);
        assertTrue(App.toast(), App.toast().endsWith("Added"));
        // " Faith " was typed with spaces, so the name is expected to be trimmed before it is
        // stored.
        assertEquals("Faith", dbService.getTopics().get(0).getName());

        ListView list = topics.findViewById(R.id.topicList);
        // With one topic the first child is its row; this view is kept and clicked again after the
        // main screen restarts.
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.topicName)).setText("Hope");
        row.findViewById(R.id.topicColor).performClick();
        App.idle(100);
        Dialog picker = ((ColorPickerDialog) topics.getFragmentManager()
                .findFragmentByTag("color_dialog_test")).getDialog();
        // Child 2 is the third swatch, which matches entry 2 of R.array.topic_colors only while
        // the picker lays swatches out in array order.
        findGrid(picker.getWindow().getDecorView()).getChildAt(2).performClick();
        App.idle(100);
        assertFalse(picker.isShowing());
        int third = topics.getResources().getIntArray(R.array.topic_colors)[2];
        assertEquals(third, ((ColorDrawable) row.findViewById(R.id.topicColor).getBackground()).getColor());
        // Until Save the new name and colour live only in the row; only after it are they read
        // back from the database.
        row.findViewById(R.id.topicSave).performClick();
        Topic saved = dbService.getTopics().get(0);
        assertEquals("Hope", saved.getName());
        assertEquals(third, saved.getColor());

        main.pause().stop();
        // Cycling the main screen through stop and restart makes it pick up the topic added
        // meanwhile.
        main.restart().start().resume();
        App.idle(100);
        Spinner filter = main.get().findViewById(R.id.topicFilter);
        // Index 0 of the filter holds the placeholder entry, so the only topic sits at 1.
        assertEquals("Hope", filter.getAdapter().getItem(1));
        // The rows know the topic just added: a verse saved with it shows its badge.
        View dialog = App.newVerseDialog(main.get());
        ((Spinner) dialog.findViewById(R.id.topicNamesEditNew)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.reference)).setText("John 3:16");
        ((EditText) dialog.findViewById(R.id.keyPhrase)).setText("God so loved");
        ((EditText) dialog.findViewById(R.id.scripture)).setText("For God so loved the world");
        dialog.findViewById(R.id.save).performClick();
        App.idle(100);
        TextView badge = App.row(main.get(), 1, 0).findViewById(R.id.topicName);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge pads the topic name with two spaces on each side.
        assertEquals("  Hope  ", badge.getText().toString());
        // The badge's rounded background takes the saved colour.
        assertEquals(third, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());

        row.findViewById(R.id.topicDelete).performClick();
        App.idle(100);
        ((AlertDialog) App.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(1000);
        List<Topic> left = dbService.getTopics();
        assertTrue(left.isEmpty());
        // The list's adapter is emptied as well, not only the table.
        assertEquals(0, list.getAdapter().getCount());
    }
}
