/*
 * Binds each Verse to one cell of a DynamicGridView by inflating the given layout into a new
 * LinearLayout or reusing the recycled one. It loads the topic list once in the constructor to
 * label and colour each cell, and it saves favourite toggles right away through its own DbService.
 * Each cell's menu button opens the host activity's context menu, whose items MyGridFragment
 * inflates and handles.
 */
package com.torrilio.versemem;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrilio.androidcommons.AppConstants;
import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Topic;
import com.torrilio.versemem.model.Verse;

import java.util.Date;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class Tab_ArrayAdapter extends BaseDynamicGridAdapter {

    private static final String TAG = Tab_ArrayAdapter.class.getName();
    /**
     * The grid this adapter was built for, kept alongside the tab index and layout resource passed
     * in by MyGridFragment.
     */
    DynamicGridView myGridView;
    private DbService dbService;
    private List<Topic> topics;

    int resource;
    int tabIndex;

    public Tab_ArrayAdapter(Context context, int tabIndex, int resource, List<Verse> tabVerses,
                            DynamicGridView gridView) {
        super(context, tabVerses, 1);
        this.tabIndex = tabIndex;
        this.resource = resource;
        this.myGridView = gridView;
        this.dbService = new DbService(context);
        // Topics are read once here, so a topic added or recoloured later shows up only when a new
        // adapter is built.
        this.topics = dbService.getTopics(null);
    }

    /**
     * The button's selected state decides the toggle: selected becomes outline and not favourite,
     * otherwise star and favourite. Only the model is changed here; the caller saves it.
     */
    private void handleFavoriteClick(Verse verse, ImageButton button) {
        if (button.isSelected()) {
            button.setImageResource(R.drawable.star_outline);
            button.setSelected(false);
            verse.setIsFavorite(false);
        } else {
            button.setImageResource(R.drawable.star);
            button.setSelected(true);
            verse.setIsFavorite(true);
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LinearLayout gridItemLayout;
        // A recycled cell already holds the inflated layout, so only the fields below are rebound.
        if (convertView == null) {
            gridItemLayout = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resource, gridItemLayout, true);
        } else {
            gridItemLayout = (LinearLayout) convertView;
        }

        final Verse verse = (Verse) getItems().get(pos);

        Date dateLastMemorized = verse.getDateLastMemorized();
        String strDateLastMemorized = AppConstants.SIMPLE_DATE_FORMAT.format(dateLastMemorized);
        Date dateNextReview = verse.getDateNextReview();
        String strDateNextReview = AppConstants.SIMPLE_DATE_FORMAT.format(dateNextReview);


        TextView rowDateLastMemorized = (TextView) gridItemLayout.findViewById(R.id.rowDateLastMemorized);
        TextView rowDateNextReview = (TextView) gridItemLayout.findViewById(R.id.rowDateNextReview);
        TextView rowTimesMemorized = (TextView) gridItemLayout.findViewById(R.id.rowTimesMemorized);

        int timesMemorizedValue = verse.getTimesMemorized();
        // A verse that has never been memorized shows dashes in both date fields, even though both
        // dates were formatted above.
        if (timesMemorizedValue == 0) {
            rowDateLastMemorized.setText("-");
            rowDateNextReview.setText("-");
        } else {
            rowDateLastMemorized.setText(strDateLastMemorized);
            rowDateNextReview.setText(strDateNextReview);
        }
        rowTimesMemorized.setText(Integer.toString(timesMemorizedValue));

        Date dateCreated = verse.getDateCreated();
        long dateCreatedDiff = System.currentTimeMillis() - dateCreated.getTime();
        // Fade in verses created less than a second ago
        if (dateCreatedDiff < 1000) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            gridItemLayout.startAnimation(fadeInAnim);
        }

        // The version code, creation date, key phrase and reference are read from the verse as it
        // is stored in the adapter.
        String versionCode = Verse.getVersionCode(verse.getVersion());
        String strDateCreated = AppConstants.SIMPLE_DATE_FORMAT.format(dateCreated);
        String keyPhrase = verse.getKeyPhrase();
        String reference = verse.getReference();

        TextView rowKeyPhrase = (TextView) gridItemLayout.findViewById(R.id.rowKeyPhrase);
        TextView rowReference = (TextView) gridItemLayout.findViewById(R.id.rowReference);
        TextView rowVersionCode = (TextView) gridItemLayout.findViewById(R.id.rowVersionCode);
        TextView rowDateCreated = (TextView) gridItemLayout.findViewById(R.id.rowDateCreated);

        rowKeyPhrase.setText(keyPhrase);
        rowReference.setText(reference);
        rowVersionCode.setText(versionCode);
        rowDateCreated.setText(strDateCreated);

        final ImageButton rowFavoriteButton = (ImageButton) gridItemLayout.findViewById(R.id.rowFavoriteButton);
        // Both the icon and the selected state are set on every bind, because a recycled cell may
        // still show the previous verse's favourite state.
        boolean isFavorite = verse.isFavorite();
        if (isFavorite) {
            rowFavoriteButton.setImageResource(R.drawable.star);
        } else {
            rowFavoriteButton.setImageResource(R.drawable.star_outline);
        }
        rowFavoriteButton.setSelected(isFavorite);
        // The listener is replaced on every bind, so it always acts on the verse now shown in the
        // cell and saves it right after toggling.
        rowFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFavoriteClick(verse, rowFavoriteButton);
                int affectedRows = dbService.updateVerse(verse);
                Log.d(TAG, affectedRows + " verse affected: " + verse.toString(true));
            }
        });


        final ImageButton rowContextMenuButton = (ImageButton) gridItemLayout.findViewById(R.id.rowContextMenuButton);
        rowContextMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be an AppCompatActivity. The menu opens for this
                // row's button.
                AppCompatActivity myPagerActivity = ((AppCompatActivity) getContext());
                myPagerActivity.openContextMenu(rowContextMenuButton);
            }
        });

        // The topic is found by a linear search on topic id. With no match, the label is made
        // INVISIBLE rather than GONE, so the cell keeps its space and topicColor is never used.
        TextView topicNameTextView = (TextView) gridItemLayout.findViewById(R.id.topicName);
        String topicName = null;
        int topicColor = -1;
        for (Topic topic : topics) {
            if (topic.getId() == verse.getTopicId()) {
                topicName = topic.getName();
                topicColor = topic.getColor();
                break;
            }
        }
        if (topicName == null) {
            topicNameTextView.setVisibility(View.INVISIBLE);
        } else {
            topicNameTextView.setVisibility(View.VISIBLE);
            // Two spaces on each side pad the name inside the rounded background, which is filled
            // with the topic's colour and has a corner radius of 8.
            topicNameTextView.setText("  " + topicName.trim() + "  ");
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(topicColor);
            shape.setCornerRadius(8);
            topicNameTextView.setBackground(shape);
        }


        return gridItemLayout;
    }
}
