/*
 * Builds the main screen: a spinner picks a topic, and a ViewPager shows three MyGridFragment
 * pages for it. onCreate first calls DbService.relocateDueVerses, then fills the spinner and reads
 * the selected topic's id before setting the adapter, because getItem hands topicId to each new
 * page. Picking another topic, or coming back through onRestart, calls notifyDataSetChanged; since
 * getItemPosition answers POSITION_NONE, every page is rebuilt. The last tab and the last topic
 * are written to SharedPreferencesUtil, and the floating button opens a dialog on the page in
 * view.
 */
package com.torrilio.versemem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.database.SharedPreferencesUtil;
import com.torrilio.versemem.database.TopicUtil;
import com.torrilio.versemem.model.Topic;
import com.torrilio.versemem.settings.SettingsActivity;

import java.util.List;

/**
 * The launcher: a topic filter and three pages of verse grids (new, learning, memorized).
 */
public class MyPagerActivity extends AppCompatActivity {

    /**
     * Also fixes the page count, since getCount returns this array's length.
     */
    private static final int[] TAB_TITLES = {R.string.tab_0_title, R.string.tab_1_title, R.string.tab_2_title};

    private ViewPager pager;
    private Spinner topicFilter;
    private List<Topic> topics;
    /**
     * The topic the pages show; getItem reads it when a page is created, so it must be set before
     * the adapter first asks for pages.
     */
    private long topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar is non-null only after setSupportActionBar, and setupTopicFilter
        // also needs it for its themed context.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs before any page exists, so the grids built below read the store after this call.
        new DbService(this).relocateDueVerses();

        topicFilter = (Spinner) findViewById(R.id.topicFilter);
        setupTopicFilter();
        // setupTopicFilter has just selected the last topic shown, so this reads that topic's id.
        // It relies on topics being non-empty and the selection being in range.
        topicId = topics.get(topicFilter.getSelectedItemPosition()).getId();

        pager = (ViewPager) findViewById(R.id.pager);
        // All three pages stay alive, since a page moves verses into the others' grids.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its tab index and the topicId current at creation time.
                return MyGridFragment.newInstance(position, topicId);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages of another topic are replaced, not reused.
                return POSITION_NONE;
            }
        });
        // Set after the adapter, so the stored index refers to an existing page. The listener is
        // added only afterwards, so this restore is not stored again.
        pager.setCurrentItem(SharedPreferencesUtil.getLastTabIndex(this));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SharedPreferencesUtil.storeLastTabIndex(MyPagerActivity.this, position);
            }
        });

        topicFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                long selectedTopicId = topics.get(position).getId();
                SharedPreferencesUtil.storeLastTopicId(MyPagerActivity.this, selectedTopicId);
                // The spinner can report the topic already shown, for example its initial
                // selection; this comparison keeps that from rebuilding the pages, while the
                // choice is still stored.
                if (selectedTopicId != topicId) {
                    topicId = selectedTopicId;
                    // Because getItemPosition returns POSITION_NONE, every page is destroyed and
                    // recreated with the new topicId.
                    pager.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a position the adapter already holds, instantiateItem returns that fragment,
                // so the dialog opens on the page in view.
                MyGridFragment page = (MyGridFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                page.showDialog(R.id.fab, null);
            }
        });
    }

    /**
     * Lists "all topics" (id -1) and the stored topics, selecting the last one shown.
     */
    private void setupTopicFilter() {
        // The name of the entry standing for all topics comes from resources.
        topics = new DbService(this).getTopics(getString(R.string.filter_all_topics));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getSupportActionBar().getThemedContext(),
                android.R.layout.simple_spinner_item, TopicUtil.getTopicNames(topics));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topicFilter.setAdapter(adapter);
        // TopicUtil maps the stored last topic to its position in this list.
        topicFilter.setSelection(TopicUtil.getPositionOfLastTopicDisplayed(this, topics));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the topics screen: list the topics as they are now, on the filter and the rows.
        setupTopicFilter();
        // Rebuilds the pages even when the topic has not changed, so the grids reload their
        // verses.
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), SettingsActivity.CODE);
                return true;
            case R.id.action_topics:
                // Coming back to this activity after it was stopped runs onRestart, which reloads
                // the topics.
                startActivity(new Intent(this, TopicActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
