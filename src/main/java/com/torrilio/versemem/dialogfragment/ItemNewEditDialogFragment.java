/*
 * Dialog that creates a new verse or edits an existing one, depending on whether a Verse was
 * passed in the arguments. While building the view, it fills the language and version spinners
 * from BibleUtil, the topic spinners from the database, and the reference box with book names for
 * autocomplete. Each spinner is shadowed by an underlined label that opens it when tapped. The
 * download button starts PopulateScriptureAsyncTask, which fetches the scripture text for the
 * typed reference and version code, then fills the scripture and key phrase boxes. Save checks the
 * inputs, builds or updates the Verse, stores the chosen language and version as the defaults for
 * the next new verse, and passes the verse to the target fragment's listener.
 */
package com.torrilio.versemem.dialogfragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilio.androidcommons.model.BibleVersion;
import com.torrilio.androidcommons.util.KeyboardUtil;
import com.torrilio.androidcommons.util.android.AndroidBibleUtil;
import com.torrilio.androidcommons.util.android.AndroidUtil;
import com.torrilio.androidcommons.util.bible.BibleReferenceUtil;
import com.torrilio.androidcommons.util.bible.BibleUtil;
import com.torrilio.androidcommons.util.website.BibleGatewayParser;
import com.torrilio.androidcommons.util.website.BibleHubParser;
import com.torrilio.versemem.R;
import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.database.SharedPreferencesUtil;
import com.torrilio.versemem.database.TopicUtil;
import com.torrilio.versemem.model.Topic;
import com.torrilio.versemem.model.Verse;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;

import es.dmoral.toasty.Toasty;

/**
 * Helper for creating new or editing existing verses
 */
public class ItemNewEditDialogFragment extends DialogFragment {
    private static final String TAG = ItemNewEditDialogFragment.class.getName();

    public static final String ARG_INSTANCE = "ARG_INSTANCE";

    /**
     * Created in onCreateView before getInitializedView, which reads the topic list from it.
     */
    private DbService dbService;

    /**
     * Display names backing the language and version spinners; versions is rebuilt whenever the
     * language changes.
     */
    private String[] languages;
    private String[] versions;
    /**
     * Topics loaded from the database, used to map the spinner selection to and from topic ids.
     */
    private List<Topic> topics;

    private ArrayAdapter<String> languageAdapter;
    private ArrayAdapter<String> versionAdapter;
    private ArrayAdapter<String> topicNamesAdapter;

    private ItemNewEditDialogFragmentListener listener;

    private AutoCompleteTextView reference;
    private EditText keyPhrase;
    private EditText scripture;

    private ProgressBar progressBar;

    private Spinner languageSpinner;
    private AppCompatTextView language;
    private Spinner versionSpinner;
    private AppCompatTextView version;
    private Spinner topicNamesSpinner;

    private ImageButton download;
    private Button cancel;
    private Button save;

    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    private PopulateScriptureAsyncTask populateScriptureAsyncTask;

    public ItemNewEditDialogFragment() {
        Log.d(TAG, "Beginning ItemNewEditDialogFragment()");
    }

    /**
     * A null verse puts the dialog in new-verse mode; a non-null verse is edited in place and
     * returned on save.
     */
    public static ItemNewEditDialogFragment newInstance(Verse verse) {
        Log.d(TAG, "Beginning newInstance(" + verse + ")");

        final ItemNewEditDialogFragment fragment = new ItemNewEditDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_INSTANCE, verse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Beginning onAttach()");
        try {
            // The target fragment must be set and must implement ItemNewEditDialogFragmentListener
            // before attach; otherwise the cast throws here.
            this.listener = (ItemNewEditDialogFragmentListener) getTargetFragment();
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString()
                    + " must implement ItemNewEditDialogFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "Beginning onCreateView()");

        dbService = new DbService(getContext());

        // The no-title feature has to be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View inflatedView = inflater.inflate(R.layout.fragment_dialog_new_edit_item, 
                null, false);

        // The keyboard is shown at once so the user can start typing the reference.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_VISIBLE);
        final View initializedView = getInitializedView(inflatedView);

        // Change title and image based on whether it's a new or existing entry
        final TextView title = (TextView) initializedView.findViewById(R.id.title);
        final AppCompatImageView titleImage = (AppCompatImageView) initializedView.
                findViewById(R.id.titleImage);
        final Verse verse = getArguments().getParcelable(ARG_INSTANCE);
        boolean isEdit = (verse != null);
        if (isEdit) {
            titleImage.setBackgroundResource(R.drawable.edit);
            title.setText(getResources().getText(R.string.fragment_dialog_new_edit_edit_title));
        } else {
            titleImage.setBackgroundResource(R.drawable.add);
            title.setText(getResources().getText(R.string.fragment_dialog_new_edit_new_title));
        }

        return initializedView;
    }

    /**
     * Wires every widget and its listeners, then fills the text fields when editing. The language
     * spinner's listener rebuilds the version adapter, and both listeners rewrite the matching
     * label, so the spinners and labels stay in step. Call it only after dbService has been
     * created.
     */
    private View getInitializedView(View view) {

        Log.d(TAG, "Beginning getInitializedView()");

        // Open a connection in the background before the download feature is used
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Jsoup.connect("http://www.google.com").get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // The result is ignored and failures are only printed.
        new Thread(r).start();

        // Get verse to edit or null if new
        final Verse verse = getArguments().getParcelable(ARG_INSTANCE);
        final boolean isEdit = (verse != null);

        // Language
        languageSpinner = (Spinner) view.findViewById(R.id.languageSpinner);
        languages = BibleUtil.getLanguagesArray();
        languageAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark_m, 
                languages);
        languageSpinner.setAdapter(languageAdapter);
        // indexOf gives -1 when the verse's language, or the one remembered from the last save, is
        // not in the array.
        final int languageToSelectIndex;
        if (isEdit) {
            languageToSelectIndex = Arrays.asList(languages).indexOf(verse.getLanguage());
        } else {
            final String languageToDisplay = SharedPreferencesUtil.getLastLanguageName(getActivity());
            languageToSelectIndex = Arrays.asList(languages).indexOf(languageToDisplay);
            Log.d(TAG, "languageToDisplay: " + languageToDisplay);
        }
        Log.d(TAG, "languageToDisplayIndex: " + languageToSelectIndex);
        languageSpinner.setSelection(languageToSelectIndex, false);
        // The listener is attached in a posted runnable, so the setSelection call above is not
        // reported to it. Otherwise that call would rebuild the version list and lose the version
        // picked below.
        languageSpinner.post(new Runnable() {
            public void run() {
                languageSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {
                        Spinner spinner = (Spinner) parentView;
                        // language is assigned further down. The posted runnable only runs after
                        // this method returns, so the field is set by the time this code runs.
                        language.setText(" " + spinner.getSelectedItem().toString() + " ");
                        // Picking a new language swaps in a new version list, so the old version
                        // index no longer applies.
                        versions = BibleUtil.getVersionsArray(parentView.getSelectedItem().
                                toString());
                        versionAdapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinner_item_dark_m, versions);
                        versionSpinner.setAdapter(versionAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // Required by onItemSelectedListener
                    }
                });
            }
        });
        language = (AppCompatTextView) view.findViewById(R.id.languageTextView);
        language.setPaintFlags(language.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The label is padded with spaces on both sides; the same padding is used in the listener.
        language.setText(" " + languageSpinner.getSelectedItem().toString() + " ");
        language.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSpinner.performClick();
            }
        });

        // Version
        versionSpinner = (Spinner) view.findViewById(R.id.versionSpinner);
        // The version list depends on the language already selected above, so this block must come
        // after the language block.
        versions = BibleUtil.getVersionsArray(languageSpinner.getSelectedItem().toString());
        versionAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark_m, versions);
        versionSpinner.setAdapter(versionAdapter);
        final int versionToSelectIndex;
        if (isEdit) {
            versionToSelectIndex = Arrays.asList(versions).indexOf(verse.getVersion());
        } else {
            final String versionToDisplay = SharedPreferencesUtil.getLastVersionName(getActivity());
            versionToSelectIndex = Arrays.asList(versions).indexOf(versionToDisplay);
        }
        Log.d(TAG, "versionToDisplayIndex: " + versionToSelectIndex);
        versionSpinner.setSelection(versionToSelectIndex, false);
        versionSpinner.post(new Runnable() {
            public void run() {
                versionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                               int position, long id) {
                        Spinner spinner = (Spinner) parentView;
                        // The label shows the short version code, not the full name. The download
                        // trims this label and uses it as the version abbreviation.
                        String code = Verse.getVersionCode(spinner.getSelectedItem().toString());
                        version.setText(" " + code + " ");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // Required by onItemSelectedListener
                    }
                });
            }
        });
        version = (AppCompatTextView) view.findViewById(R.id.versionTextView);
        String code = Verse.getVersionCode(versionSpinner.getSelectedItem().toString());
        version.setPaintFlags(version.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        version.setText(" " + code + " ");
        version.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                versionSpinner.performClick();
            }
        });

        // Topic
        topics = dbService.getTopics(getString(R.string.dropdown_value_topic_name));
        List<String> topicNames = TopicUtil.getTopicNames(topics);
        topicNamesAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_dark_m,
                topicNames);
        topicNamesSpinner = (Spinner) view.findViewById(R.id.topicNamesEditNew);
        topicNamesSpinner.setAdapter(topicNamesAdapter);
        // Both topic spinners share one adapter and start on the verse's topic, or on index 0 for
        // a new verse. Only topicNamesSpinner is read on save.
        topicNamesSpinner.setSelection(getIndexFromTopics(topics, verse));
        final Spinner topicNamesSpinnerDuplicate = (Spinner) view.
                findViewById(R.id.topicNamesEditNew0);
        topicNamesSpinnerDuplicate.setAdapter(topicNamesAdapter);
        topicNamesSpinnerDuplicate.setSelection(getIndexFromTopics(topics, verse));

        // Reference
        reference = (AutoCompleteTextView) view.findViewById(R.id.reference);
        String[] bookNames = AndroidBibleUtil.getBookNamesWithTrailingSpace(getContext());
        ArrayAdapter<String> bookNameArrayAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item_dark_m, bookNames);
        reference.setAdapter(bookNameArrayAdapter);

        // Any keyboard action triggers the download button
        reference.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs after the download starts.
                replicateClick(download);
                return false;
            }
        });

        // Key phrase
        keyPhrase = (EditText) view.findViewById(R.id.keyPhrase);

        // Scripture
        scripture = (EditText) view.findViewById(R.id.scripture);

        // Progress bar (spinner) when retrieving verse online
        progressBar = (ProgressBar) view.findViewById(R.id.fetchingVerse);

        // Download button
        download = (ImageButton) view.findViewById(R.id.download);
        // The download is refused when the reference is empty or the device is offline. Otherwise
        // an async fetch starts.
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (reference.getText().toString().length() == 0) {
                    Toasty.error(getActivity(),
                            getString(R.string.toast_reference_empty),
                            Toast.LENGTH_LONG, true).show();
                    reference.requestFocus();
                } else if (!AndroidUtil.isInternetConnected(getActivity().getApplicationContext())) {
                    Toasty.error(getActivity(),
                            getString(R.string.toast_error_internet_not_available),
                            Toast.LENGTH_LONG, true).show();
                } else {
                    retrieveScriptureFromInternet();
                }
            }
        });

        // Cancel button
        cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        // Save button
        save = (Button) view.findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "onSaveVerse.onClick");

                // The checks run in order: reference, then scripture, then key phrase. An empty
                // scripture with a reference present starts the download instead of showing an
                // error, and that download usually fills the key phrase too.
                if (reference.getText().toString().length() == 0) {
                    Log.d(TAG, "reference is blank");
                    Toasty.error(getActivity(),
                            getResources().getString(R.string.toast_reference_empty),
                            Toast.LENGTH_LONG, true).show();
                    reference.requestFocus();
                } else if (scripture.getText().toString().length() == 0) {
                    Log.d(TAG, "scripture is blank");
                    replicateClick(download);
                } else if (keyPhrase.getText().toString().length() == 0) {
                    Log.d(TAG, "keyPhrase is blank");
                    Toasty.error(getActivity(),
                            getResources().getString(R.string.toast_key_phrase_empty),
                            Toast.LENGTH_LONG, true).show();
                    keyPhrase.requestFocus();
                } else {
                    Log.d(TAG, "none are blank");

                    final Verse verse = getArguments().getParcelable(ARG_INSTANCE);
                    final boolean isEdit = (verse != null);
                    final Verse verseToSave;
                    if (isEdit) {
                        // Editing verse
                        verseToSave = verse;
                        verseToSave.setKeyPhrase(keyPhrase.getText().toString());
                        verseToSave.setReference(reference.getText().toString());
                        verseToSave.setScripture(scripture.getText().toString());
                        verseToSave.setLanguage(languageSpinner.getSelectedItem().toString());
                        verseToSave.setVersion(versionSpinner.getSelectedItem().toString());
                        // getTopicIdFromName returns -1 when no topic has the selected name.
                        verseToSave.setTopicId(getTopicIdFromName(topics, topicNamesSpinner.
                                getSelectedItem().toString()));
                    } else {
                        // New verse
                        verseToSave = new Verse(
                                keyPhrase.getText().toString(),
                                reference.getText().toString(),
                                scripture.getText().toString(),
                                languageSpinner.getSelectedItem().toString(),
                                versionSpinner.getSelectedItem().toString(),
                                getTopicIdFromName(topics,
                                        topicNamesSpinner.getSelectedItem().toString()));
                    }

                    // These stored names are what a later new-verse dialog preselects in the
                    // language and version spinners.
                    SharedPreferencesUtil.storeLastLanguageName(getActivity(),
                            languageSpinner.getSelectedItem().toString());
                    SharedPreferencesUtil.storeLastVersionName(getActivity(),
                            versionSpinner.getSelectedItem().toString());
                    listener.onSaveVerse(verseToSave);
                    dismiss();
                }
            }
        });

        // The text fields are filled last, after every listener is in place.
        if (isEdit) {
            reference.setText(verse.getReference());
            keyPhrase.setText(verse.getKeyPhrase());
            scripture.setText(verse.getScripture());
        }

        return view;
    }

    private void retrieveScriptureFromInternet() {
        Log.d(TAG, "Beginning retrieveScriptureFromInternet()");
        populateScriptureAsyncTask = new PopulateScriptureAsyncTask();
        // The version is passed as the trimmed code from the label, for example " KRV " becomes
        // "KRV", not the spinner's full name.
        populateScriptureAsyncTask.execute(reference.getText().toString(), version.getText().
                toString().trim());
    }

    /**
     * A download still running when the dialog goes is cancelled, so it never fills views that
     * are gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (populateScriptureAsyncTask != null) {
            populateScriptureAsyncTask.cancel(true);
        }
    }

    /**
     * Find index of Topic within List
     *
     * @param topics List of Topic objects
     * @param verse  Verse of which to find Topic index
     * @return Index of Topic associated with passed Verse, or 0 if null or not found
     */
    private int getIndexFromTopics(List<Topic> topics, Verse verse) {
        // The default is index 0 for a new verse or when no topic id matches. For example, with
        // topic ids [3, 7, 9] and a verse whose topic id is 7, the loop stops at i = 1.
        int topicIndex = 0;
        if (verse != null) {
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).getId() == verse.getTopicId()) {
                    topicIndex = i;
                    break;
                }
            }
        }
        return topicIndex;
    }

    /**
     * Returns the id of the first topic whose name equals topicName exactly, or -1 if none match.
     */
    private static long getTopicIdFromName(List<Topic> topics, String topicName) {
        for (Topic topic : topics) {
            if (topic.getName().equals(topicName)) {
                return topic.getId();
            }
        }
        return -1L;
    }

    /**
     * Simulate click on passed View, including highlight of view while clicked
     *
     * @param v View to click
     */
    private void replicateClick(final View v) {
        // performClick runs the button's listener at once. The pressed state is then shown for 500
        // ms so the click can be seen.
        v.performClick();
        v.setPressed(true);
        v.invalidate();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setPressed(false);
                v.invalidate();
            }
        }, 500);
    }

    /**
     * Helper that retrieves scripture from BibleHub or BibleGateway in background
     */
    private class PopulateScriptureAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and hidden in onPostExecute, so it stays visible for the whole fetch.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String referenceLocalVersion = params[0];
            String version = params[1];

            final String scriptureFromInternet;
            BibleVersion versionEnum = BibleVersion.getByAbbreviation(version);
            // KRV is fetched from BibleHub; every other version is fetched from BibleGateway.
            if (versionEnum.equals(BibleVersion.KRV)) {
                BibleHubParser bibleHubParser = new BibleHubParser();
                scriptureFromInternet = bibleHubParser.getScripture(referenceLocalVersion, version);
            } else {
                BibleGatewayParser bibleGatewayParser = new BibleGatewayParser();
                scriptureFromInternet = bibleGatewayParser.getScripture(referenceLocalVersion, 
                        version);
            }

            return scriptureFromInternet;
        }

        private String[] getArrayInLocale(int resourceId, String localeName) {
            // Switches the shared Resources to the given locale, reads the array, then restores
            // the previous locale.
            Locale current = getResources().getConfiguration().locale;
            Locale messageLocale = new Locale(localeName);
            Configuration messageConfig = new Configuration();
            messageConfig.locale = messageLocale;
            getResources().updateConfiguration(messageConfig, null);
            String[] localizedArray = getResources().getStringArray(resourceId);
            messageConfig.locale = current;
            getResources().updateConfiguration(messageConfig, null);
            return localizedArray;
        }

        @Override
        protected void onPostExecute(String scriptureLocalVersion) {
            scripture.setText(scriptureLocalVersion);

            // The key phrase preference picks how the phrase is filled. "heuristic" and "first"
            // both extract it from the scripture, with the flag set to true or false. "reference"
            // copies the reference, "manual" clears the field, and any other value writes "---".
            final String preferredKeyPhrase = SharedPreferencesUtil.getPreferredKeyPhrase(
                    getActivity());
            if (preferredKeyPhrase.equals("heuristic")) {
                keyPhrase.setText(BibleReferenceUtil.extractKeyPhrase(scriptureLocalVersion,
                        true));
            } else if (preferredKeyPhrase.equals("first")) {
                keyPhrase.setText(BibleReferenceUtil.extractKeyPhrase(scriptureLocalVersion,
                        false));
            } else if (preferredKeyPhrase.equals("reference")) {
                keyPhrase.setText(reference.getText().toString());
            } else if (preferredKeyPhrase.equals("manual")) {
                keyPhrase.setText("");
            } else {
                keyPhrase.setText("---");
            }
            if (keyPhrase.getText() == null) {
                keyPhrase.setText("---");
            }

            progressBar.setVisibility(View.GONE);
            // Hiding the keyboard and focusing Save lets the user confirm the downloaded text with
            // one tap.
            KeyboardUtil.hideSoftInput(ItemNewEditDialogFragment.this.getView());
            save.requestFocusFromTouch();
        }
    }

    /**
     * Implemented by the target fragment, which receives the new or edited verse when Save passes
     * validation.
     */
    public interface ItemNewEditDialogFragmentListener {
        void onSaveVerse(Verse verse);
    }
}
