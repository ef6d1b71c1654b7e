/*
 * Drives the app from tests the way a user would: it starts the pager activity, moves the main
 * looper on, and finds the pages, grids, rows and dialogs that tests act on. Most helpers end by
 * idling the main looper, so posted work and dialog changes have run before the caller looks at
 * the result. page, grid and row build on one another. Picking from a row menu relies on the
 * latest dialog being the one that the row's button opened.
 */
package com.torrilio.versemem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.askerov.dynamicgrid.DynamicGridView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What a user does with the app, for the tests. */
final class App {

    private App() {
    }

    static ActivityController<MyPagerActivity> start() {
        // A finger, not a keyboard, works the screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup takes the activity through create, start and resume, so its views exist when this
        // returns.
        ActivityController<MyPagerActivity> controller = Robolectric.buildActivity(MyPagerActivity.class).setup();
        // Idling runs the work posted during start-up before any test reads a view.
        idle(100);
        return controller;
    }

    /** Lets the main thread run, with the clock moved on by millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The latest toast's text, or null. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /**
     * Looks in the support fragment manager for an added grid fragment whose tab index argument
     * equals tab. A tab whose fragment is absent fails with an AssertionError instead of returning
     * null.
     */
    static MyGridFragment page(MyPagerActivity activity, int tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyGridFragment && fragment.isAdded()
                    && fragment.getArguments().getInt(MyGridFragment.ARG_TAB_INDEX) == tab) {
                return (MyGridFragment) fragment;
            }
        }
        throw new AssertionError("no page " + tab);
    }

    static DynamicGridView grid(MyPagerActivity activity, int tab) {
        return page(activity, tab).getView().findViewById(R.id.myGridView);
    }

    static View row(MyPagerActivity activity, int tab, int position) {
        DynamicGridView grid = grid(activity, tab);
        // A grid holds child views only for its visible rows, so the position is made relative to
        // the first visible one. For example, position 5 with first visible 3 gives child 2.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Opens the row's menu with its button and picks the item. */
    static void pickFromRowMenu(MyPagerActivity activity, int tab, int position, int itemId) {
        row(activity, tab, position).findViewById(R.id.rowContextMenuButton).performClick();
        idle(100);
        // The row menu shows as a list dialog whose adapter items are MenuItems, so the choice is
        // matched by item id, not by place in the list.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
                // The longer idle gives the chosen action, and any dialog it opens, time to
                // settle.
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no such item in the row's menu");
    }

    /** Taps the add button; the new-verse dialog's views. */
    static View newVerseDialog(MyPagerActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        idle(100);
        // Returns the root view around the reference field, so callers can search the whole dialog
        // layout as a View.
        return latestDialog().findViewById(R.id.reference).getRootView();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
