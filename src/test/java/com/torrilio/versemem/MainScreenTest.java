package com.torrilio.versemem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Verse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsThreeEmptyTabs() {
        MyPagerActivity activity = App.start().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Memorized", pager.getAdapter().getPageTitle(2));
        assertEquals(View.VISIBLE, App.page(activity, 1).getView().findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void addVerseFromFab() {
        MyPagerActivity activity = App.start().get();
        activity.findViewById(R.id.fab).performClick();
        App.idle(100);
        View dialog = App.latestDialog().findViewById(R.id.reference).getRootView();
        ((EditText) dialog.findViewById(R.id.reference)).setText("John 3:16");
        ((EditText) dialog.findViewById(R.id.keyPhrase)).setText("God so loved");
        ((EditText) dialog.findViewById(R.id.scripture)).setText("For God so loved the world");
        dialog.findViewById(R.id.save).performClick();
        App.idle(100);

        List<Verse> stored = new DbService(activity).getVerses(1, -1);
        assertEquals(1, stored.size());
        assertEquals("God so loved", stored.get(0).getKeyPhrase());
        assertEquals(1, App.grid(activity, 1).getAdapter().getCount());
        assertTrue(App.toast(), App.toast().endsWith("Added"));
    }
}
