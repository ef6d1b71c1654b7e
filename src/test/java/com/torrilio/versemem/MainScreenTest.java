/*
 * Tests the main pager screen through what a user can touch: the tabs, the add dialog, each
 * row-menu action, the detail card, the favourite star, drag reordering and the topic filter. Most
 * tests first write verses straight to the database with store, then start the activity so the
 * grids load them, then act through App. Each test checks both the stored verse and the grid
 * adapter counts. Tabs are numbered from 0, and tab 2 is titled Memorized.
 */
package com.torrilio.versemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Topic;
import com.torrilio.versemem.model.Verse;

import java.util.Date;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsThreeEmptyTabs() {
        MyPagerActivity activity = App.start().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three pages; the title of the last page, index 2, is checked.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Memorized", pager.getAdapter().getPageTitle(2));
        // Tab 1 holds no verses at start, so its empty view is shown.
        assertEquals(View.VISIBLE, App.page(activity, 1).getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void addVerseFromFab() {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        ((EditText) dialog.findViewById(R.id.reference)).setText("John 3:16");
        ((EditText) dialog.findViewById(R.id.keyPhrase)).setText("God so loved");
        ((EditText) dialog.findViewById(R.id.scripture)).setText("For God so loved the world");
        dialog.findViewById(R.id.save).performClick();
        App.idle(100);

        // The verse saved from the add dialog lands in tab 1, and that tab's grid shows exactly
        // one row.
        List<Verse> stored = new DbService(activity).getVerses(1, -1);
        assertEquals(1, stored.size());
        assertEquals("God so loved", stored.get(0).getKeyPhrase());
        assertEquals(1, App.grid(activity, 1).getAdapter().getCount());
        assertTrue(App.toast(), App.toast().endsWith("Added"));
    }

    /** Stores a verse in the tab, as the app would. */
    private static Verse store(String keyPhrase, int tab, long topicId) {
        // Arguments: key phrase, reference, scripture, language, version, and the tab the verse
        // belongs to.
        Verse verse = new Verse(keyPhrase, "John 3:16", "For God so loved the world", "English",
                "King James Version (KJV)", tab);
        verse.setTopicId(topicId);
        DbService dbService = new DbService(RuntimeEnvironment.getApplication());
        // The location is the tab's current size, so verses stored one after another in a tab get
        // 0, 1, 2 in order.
        verse.setLocationInList(dbService.getVerses(tab, -1).size());
        dbService.addVerse(verse);
        return verse;
    }

    /**
     * Searches every stored verse by id. A null result means the verse is no longer in the
     * database.
     */
    private static Verse stored(MyPagerActivity activity, long id) {
        for (Verse verse : new DbService(activity).getVerses()) {
            if (verse.getId() == id) {
                return verse;
            }
        }
        return null;
    }

    @Test
    public void startMovesDueReviewsBackToLearning() {
        Verse due = store("due", 2, -1);
        due.setDateNextReview(new Date());
        Verse later = store("later", 2, -1);
        // One review falls due now and the other three days ahead. Both are written back before
        // the activity starts.
        later.setDateNextReview(new Date(System.currentTimeMillis() + 3 * 86400000L));
        DbService dbService = new DbService(RuntimeEnvironment.getApplication());
        dbService.updateVerse(due);
        dbService.updateVerse(later);

        MyPagerActivity activity = App.start().get();
        // On start, only the due verse goes from tab 2 back to tab 1, leaving one row in tab 2.
        assertEquals(1, stored(activity, due.getId()).getVerseList());
        assertEquals(2, stored(activity, later.getId()).getVerseList());
        assertEquals(1, App.grid(activity, 2).getAdapter().getCount());
    }

    @Test
    public void emptyKeyPhraseIsRefused() {
        MyPagerActivity activity = App.start().get();
        View dialog = App.newVerseDialog(activity);
        ((EditText) dialog.findViewById(R.id.reference)).setText("John 3:16");
        ((EditText) dialog.findViewById(R.id.scripture)).setText("For God so loved the world");
        dialog.findViewById(R.id.save).performClick();
        App.idle(100);
        assertTrue(App.toast(), App.toast().endsWith("Please enter a key phrase"));
        // The empty key phrase is refused with a toast, and the verse count of 0 shows nothing was
        // saved.
        assertEquals(0, new DbService(activity).getVerseCount());
    }

    @Test
    public void editFromRowMenu() {
        Verse verse = store("old phrase", 1, -1);
        MyPagerActivity activity = App.start().get();
        App.pickFromRowMenu(activity, 1, 0, R.id.menu_context_edit);
        // The edit dialog is reached through the root of its key phrase field, as the new-verse
        // dialog is in App.
        View dialog = App.latestDialog().findViewById(R.id.keyPhrase).getRootView();
        EditText keyPhrase = dialog.findViewById(R.id.keyPhrase);
        assertEquals("old phrase", keyPhrase.getText().toString());
        keyPhrase.setText("new phrase");
        dialog.findViewById(R.id.save).performClick();
        App.idle(100);
        assertEquals("new phrase", stored(activity, verse.getId()).getKeyPhrase());
        // The edit updates both the database and the visible row's text.
        assertEquals("new phrase", ((TextView) App.row(activity, 1, 0)
                .findViewById(R.id.rowKeyPhrase)).getText().toString());
    }

    @Test
    public void duplicateFromRowMenu() {
        store("first", 1, -1);
        MyPagerActivity activity = App.start().get();
        App.pickFromRowMenu(activity, 1, 0, R.id.menu_context_duplicate);
        List<Verse> verses = new DbService(activity).getVerses(1, -1);
        assertEquals(2, verses.size());
        // The copy is placed after the original, at location 1.
        assertEquals("first", verses.get(1).getKeyPhrase());
        assertEquals(1, verses.get(1).getLocationInList());
        assertEquals(2, App.grid(activity, 1).getAdapter().getCount());
    }

    @Test
    public void moveToMemorizedCountsAMemorization() {
        Verse verse = store("to memorize", 1, -1);
        MyPagerActivity activity = App.start().get();
        App.pickFromRowMenu(activity, 1, 0, R.id.menu_context_move_to_tab_2);
        Verse moved = stored(activity, verse.getId());
        assertEquals(2, moved.getVerseList());
        assertEquals(1, moved.getTimesMemorized());
        // The next review is exactly 2 days after the memorization: 2 × 86400000 = 172800000 ms.
        assertEquals(2 * 86400000L, moved.getDateNextReview().getTime() - moved.getDateLastMemorized().getTime());
        assertEquals(0, App.grid(activity, 1).getAdapter().getCount());
        assertEquals(1, App.grid(activity, 2).getAdapter().getCount());
    }

    @Test
    public void moveOutOfMemorizedKeepsTheCount() {
        Verse verse = store("back", 2, -1);
        // A review nine days away is not due, so starting the activity leaves the verse in tab 2.
        verse.setDateNextReview(new Date(System.currentTimeMillis() + 9 * 86400000L));
        new DbService(RuntimeEnvironment.getApplication()).updateVerse(verse);
        MyPagerActivity activity = App.start().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        App.idle(100);
        // Moves the verse from the Memorized tab to tab 0.
        App.pickFromRowMenu(activity, 2, 0, R.id.menu_context_move_to_tab_0);
        assertEquals(0, stored(activity, verse.getId()).getVerseList());
        // The memorization count keeps its stored value of 0 rather than rising.
        assertEquals(0, stored(activity, verse.getId()).getTimesMemorized());
        assertEquals(1, App.grid(activity, 0).getAdapter().getCount());
    }

    @Test
    public void deleteAsksFirst() {
        Verse verse = store("to delete", 1, -1);
        MyPagerActivity activity = App.start().get();
        App.pickFromRowMenu(activity, 1, 0, R.id.menu_context_delete);
        ((AlertDialog) App.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle(1000);
        assertEquals(1, new DbService(activity).getVerseCount());

        App.pickFromRowMenu(activity, 1, 0, R.id.menu_context_delete);
        ((AlertDialog) App.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle(1000);
        assertNull(stored(activity, verse.getId()));
        assertEquals(0, App.grid(activity, 1).getAdapter().getCount());
    }

    @Test
    public void detailsCardPromotesNewToLearning() {
        Verse verse = store("new one", 0, -1);
        MyPagerActivity activity = App.start().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        App.idle(100);
        DynamicGridView grid = App.grid(activity, 0);
        // Clicking row 0 of tab 0 opens the detail card, which shows the scripture.
        grid.performItemClick(App.row(activity, 0, 0), 0, 0);
        App.idle(100);
        Dialog card = App.latestDialog();
        assertEquals("For God so loved the world",
                ((TextView) card.findViewById(R.id.scripture)).getText().toString());
        // On a tab 0 card, the mem button closes the card and moves the verse into tab 1.
        card.findViewById(R.id.mem).performClick();
        App.idle(1000);
        assertFalse(card.isShowing());
        assertEquals(1, stored(activity, verse.getId()).getVerseList());
        assertEquals(1, App.grid(activity, 1).getAdapter().getCount());
    }

    @Test
    public void memorizedCardOnlyCloses() {
        store("done", 2, -1);
        MyPagerActivity activity = App.start().get();
        App.grid(activity, 2).performItemClick(App.row(activity, 2, 0), 0, 0);
        App.idle(100);
        Dialog card = App.latestDialog();
        // A card opened from tab 2 has no mem button, only close.
        assertNull(card.findViewById(R.id.mem));
        card.findViewById(R.id.close).performClick();
        App.idle(100);
        assertFalse(card.isShowing());
    }

    @Test
    public void starTogglesFavourite() {
        Verse verse = store("star", 1, -1);
        MyPagerActivity activity = App.start().get();
        View star = App.row(activity, 1, 0).findViewById(R.id.rowFavoriteButton);
        // Each click writes to the database at once; no idle is needed between clicks.
        star.performClick();
        assertTrue(stored(activity, verse.getId()).isFavorite());
        star.performClick();
        assertFalse(stored(activity, verse.getId()).isFavorite());
    }

    @Test
    public void longPressAndDragReorders() {
        Verse first = store("first", 1, -1);
        store("second", 1, -1);
        Verse third = store("third", 1, -1);
        MyPagerActivity activity = App.start().get();
        DynamicGridView grid = App.grid(activity, 1);
        View from = App.row(activity, 1, 0);
        View to = App.row(activity, 1, 2);
        // All three events share this down time, as one gesture.
        long downTime = SystemClock.uptimeMillis();
        float x = from.getWidth() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, from.getTop() + 5, 0));
        // Holding the press for 1000 ms, past the long-press delay, puts the grid into edit mode.
        App.idle(1000);
        assertTrue(grid.isEditMode());
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to.getTop() + 5, 0));
        App.idle(100);
        assertFalse(grid.isEditMode());
        // Dragging row 0 onto row 2 turns first, second, third into second, third, first, so first
        // ends at 2 and third at 1.
        assertEquals(2, stored(activity, first.getId()).getLocationInList());
        assertEquals(1, stored(activity, third.getId()).getLocationInList());
    }

    @Test
    public void topicFilterShowsOneTopicAndIsRemembered() {
        DbService dbService = new DbService(RuntimeEnvironment.getApplication());
        Topic faith = new Topic("Faith", 0xFF3F51B5);
        dbService.addTopic(faith);
        dbService.addTopic(new Topic("Hope", 0xFF4CAF50));
        store("faith verse", 1, faith.getId());
        store("other verse", 1, -1);

        MyPagerActivity activity = App.start().get();
        assertEquals(2, App.grid(activity, 1).getAdapter().getCount());
        Spinner filter = activity.findViewById(R.id.topicFilter);
        // The filter has three entries for two topics. Entry 0 shows both verses, as the count of
        // 2 before selecting shows.
        assertEquals(3, filter.getAdapter().getCount());
        filter.setSelection(1);
        App.idle(100);
        // Entry 1 shows only the verse stored with the first topic's id.
        assertEquals(1, App.grid(activity, 1).getAdapter().getCount());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        App.idle(100);

        // A second activity restores the filter position and the current page.
        MyPagerActivity again = App.start().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.topicFilter)).getSelectedItemPosition());
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, App.grid(again, 1).getAdapter().getCount());
    }
}
