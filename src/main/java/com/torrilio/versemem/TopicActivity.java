/*
 * Shows the stored topics in a list and lets the user add new ones. onCreate sets the layout,
 * creates the DbService, sets up the toolbar and then loads the topics, in that order, because
 * loading needs the service. The loaded list is the same object the TopicAdapter holds, so
 * addValue prepends to it and notifies the adapter instead of reloading. Pressing the keyboard
 * action in the name field simulates a press of the add button.
 */
package com.torrilio.versemem;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Topic;

import java.util.List;

import es.dmoral.toasty.Toasty;

public class TopicActivity extends AppCompatActivity {
	private EditText newTopicName;
	private ImageButton addNewTopic;
	private ListView topicList;

	private List<Topic> topics;
	private TopicAdapter customAdapter;

	private DbService dbService;

	/**
	 * Must run before setupMainContentArea, which queries through dbService.
	 */
	private void initDatabase(final Context c) {
		dbService = new DbService(c);
	}

	private void initMemberVariables() {
		initDatabase(this);
	}

	/**
	 * performClick runs the button's click listener at once. The pressed state is then shown for
	 * 500 ms so the press is visible, after which focus goes back to the name field.
	 */
	private void replicateClick(View v) {
		final View view = v;

		view.performClick();
		view.setPressed(true);
		view.invalidate();
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setPressed(false);
				view.invalidate();
				newTopicName.requestFocus();
			}
		}, 500);
	}

	private void setupMainContentArea() {
		newTopicName = (EditText) findViewById(R.id.newTopicName);
		addNewTopic = (ImageButton) findViewById(R.id.addNewTopic);
		topicList = (ListView) findViewById(R.id.topicList);

		// Perform query to retrieve data
		topics = dbService.getTopics();

		// Create the custom adapter passing in the context and dataIn.
	    customAdapter = new TopicAdapter(this, topics);

	    // Assign the adapter to ListView
	    topicList.setAdapter(customAdapter);
	    
	    // Returning false leaves the editor action unconsumed, so the default handling still runs.
	    newTopicName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
	        	replicateClick(addNewTopic);
	            return false;
	        }
	    });		
	}

	private void setupToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Only the trimmed text is checked and stored, so "  Faith " becomes a pink topic named
	 * "Faith", and an all-blank entry shows an error instead. The field is cleared either way.
	 */
	public void addValue(View view) {
		String t = newTopicName.getText().toString();

		if (t.trim().isEmpty()) {
			Toasty.error(getApplicationContext(),
					getString(R.string.toast_topic_name_empty),
					Toast.LENGTH_LONG, true).show();
		} else {
			Topic topic = new Topic(t.trim(), ContextCompat
					.getColor(this, R.color.pink));
			topics.add(0, topic);
		    customAdapter.notifyDataSetChanged();
			dbService.addTopic(topic);

			Toasty.success(getApplicationContext(),
					getString(R.string.toast_added),
					Toast.LENGTH_SHORT, true).show();
		}
		newTopicName.setText(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_admin);
		initMemberVariables();
		setupToolbar();
		setupMainContentArea();
	}

}
