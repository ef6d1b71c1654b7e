/*
 * Renders each topic as an editable row with a name field, a colour button, a save button and a
 * delete button. The topic list is the caller's own list, kept by reference, so removals here show
 * in the caller's list too, and edits change the Topic objects in place. Save writes the row's
 * name through DbService.updateTopic. Delete asks for confirmation, fades the row out and only
 * then removes the topic from the list and the database. The colour button opens a picker over the
 * colours loaded from resources and updates the topic and the button.
 */
package com.torrilio.versemem;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Topic;

import java.util.List;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

import es.dmoral.toasty.Toasty;

public class TopicAdapter extends BaseAdapter {
	private static final String TAG = TopicAdapter.class.getSimpleName();

	private Context context;
	private List<Topic> topics;

	private DbService dbService;

	/**
	 * mColors is read once from the topic_colors resource array. mSelectedColor is one field
	 * shared by every row and is reset from the clicked topic each time a picker opens.
	 */
	private int[] mColors;
	private int mSelectedColor;

	/**
	 * Builds the colour array and its own DbService as soon as it is constructed.
	 */
	public TopicAdapter(Context context, List<Topic> topics) {
		this.context = context;
		this.topics = topics;
		initMemberVariables();
	}

	private void initDatabase(Context c) {
		dbService = new DbService(c);
	}

	private void initMemberVariables() {
		mColors = context.getResources().getIntArray(R.array.topic_colors);
		initDatabase(context);
	}

	/**
	 * Same as the activity's version, except that focus returns to the given row's name field
	 * after the 500 ms pressed state.
	 */
	private void replicateClick(EditText et, View v) {
		final EditText anEditText = et;
		final View view = v;

		view.performClick();
		view.setPressed(true);
		view.invalidate();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setPressed(false);
				view.invalidate();
				anEditText.requestFocus();
			}
		}, 500);

	}

	public int getCount() {
		return topics.size();
	}

	public Object getItem(int position) {
		return topics.get(position);
	}

	/**
	 * Row ids are list positions, not database ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused. Each listener captures
	 * the position and the topic of this call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Topic topic = topics.get(position);
		final View itemView = inflater.inflate(R.layout.topic_in_list, null);

		final EditText topicName = (EditText) itemView
				.findViewById(R.id.topicName);
		
		final Button topicColor = (Button) itemView
				.findViewById(R.id.topicColor);
		final ImageButton topicSave = (ImageButton) itemView
				.findViewById(R.id.topicSave);
		final ImageButton topicDelete = (ImageButton) itemView
				.findViewById(R.id.topicDelete);

		topicName.setText(topic.getName());
	    topicName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
	            replicateClick(topicName, topicSave);
	            return false;
	        }
	    });		
		int tempColor = topic.getColor();
		// Topics without a stored colour fall back to pink
		if (tempColor == Integer.MIN_VALUE) { 
			tempColor = ContextCompat.getColor(context, R.color.pink);
			// Writing the fallback back to the topic makes the picker open with pink selected.
			topic.setColor(tempColor);
		}
		topicColor.setBackgroundColor(tempColor);

		topicColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedColor = topic.getColor();
				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(
						R.string.color_picker_default_title, mColors,
						mSelectedColor, 5, 2);
				colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {

					@Override
					public void onColorSelected(int color) {
						mSelectedColor = color;
						topicColor.setBackgroundColor(mSelectedColor);
						// While the list is unchanged, the element at position is the same Topic
						// as topic.
						topics.get(position).setColor(mSelectedColor);
						//TODO: this needs to save to the db
					}

				});
				// Needs the context to be an Activity, because the dialog is shown with that
				// activity's fragment manager.
				colorPickerDialog.show(((Activity) context).getFragmentManager(),
						"color_dialog_test");
			}
		});

		topicSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name is stored as typed, without the trimming that addValue in the activity
				// applies, and an empty name is accepted.
				topic.setName(topicName.getText().toString());
				dbService.updateTopic(topic);

				Toasty.success(context,
						context.getString(R.string.toast_saved),
						Toast.LENGTH_SHORT, true).show();
			}
		});

		topicDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Animation fadeOutAnim = AnimationUtils.loadAnimation(
						context, R.anim.fade_out_anim);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setTitle(context.getString(R.string.label_delete));
				builder.setMessage(context.getString(R.string.label_are_you_sure));

				builder.setPositiveButton(context.getString(R.string.label_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								fadeOutAnim
										.setAnimationListener(new Animation.AnimationListener() {
											@Override
											public void onAnimationStart(
													Animation animation) {
											}

											@Override
											public void onAnimationRepeat(
													Animation animation) {
											}

											@Override
											public void onAnimationEnd(
													Animation animation) {

												// Removal waits for the fade to end so the row stays
												// visible while it fades. The position used is the
												// one captured when this row was built.
												topics.remove(position);
												notifyDataSetChanged();

												dbService
														.deleteTopic(
														    topic.getId());
												
												Toasty.success(
														context,
														context.getString(R.string.toast_deleted),
														Toast.LENGTH_SHORT,
														true)
														.show();
											}
										});

								// The dialog closes right away while the animation runs, and the
								// list and database change only when the animation ends.
								itemView.startAnimation(fadeOutAnim);
								dialog.dismiss();
							}
						});

				builder.setNegativeButton(context.getString(R.string.label_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.show();
			}
		});

		return itemView;
	}
}
