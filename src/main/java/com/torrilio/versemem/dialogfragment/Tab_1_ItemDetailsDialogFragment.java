/*
 * Shows one verse as a two-sided card inside a dialog, with the key phrase on the front and the
 * scripture, reference and version code on the back. Each flip button names a Technique, and the
 * click listener turns the card and calls the matching setup method to reset the back for that way
 * of revealing text. The text can be revealed by a seekbar (one character per step), by word
 * arrows (one word per step), or by typed letters that are checked against each word's first
 * letter or against every character. All modes share the trimmed texts, their blank copies and
 * currentTokenIndex, which counts how far the reveal has gone. onCreateView must run
 * getInitializedView before any listener fires, because that is where these fields are set.
 */
package com.torrilio.versemem.dialogfragment;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrilio.androidcommons.util.KeyboardUtil;
import com.torrilio.androidcommons.util.StringUtil;
import com.torrilio.versemem.R;
import com.torrilio.versemem.model.Verse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import es.dmoral.toasty.Toasty;

/**
 * Dialog fragment for a verse in the first tab; scripture, reference, versionCode, close, promote
 * and listener are not declared here, so they come from BaseItemDetailsDialogFragment.
 */
public class Tab_1_ItemDetailsDialogFragment extends BaseItemDetailsDialogFragment {

    private static final String TAG = Tab_1_ItemDetailsDialogFragment.class.getName();

    /**
     * The container that is rotated on each flip; cardFront and cardBack are children whose
     * visibility is swapped halfway through.
     */
    private FrameLayout card;
    private RelativeLayout cardFront;
    private LinearLayout cardBack;

    private SeekBar progression;
    private LinearLayout wordsLayout;
    /**
     * Same texts with every non-space character replaced by an underscore; the substring calls
     * below assume each blank copy has the same length as its text, so that offsets line up.
     */
    private String scriptureBlanks;
    private String referenceBlanks;
    private LinearLayout progressionLayout;
    /**
     * Reveal position shared by the listeners: in words and first-letter modes it counts revealed
     * words, and in every-letter mode it counts revealed characters. setupBackLetter and
     * setupBackWords replace the object, and the listeners always read the field, so they see the
     * new one.
     */
    private AtomicInteger currentTokenIndex;
    private String scriptureText;
    private String referenceText;
    private LinearLayout letterLayout;

    private EditText letterEditText;
    /**
     * Static, so one value is shared by all instances of this dialog; it is set only by the flip
     * listener for the two letter techniques and read by the text watcher to choose a checker.
     */
    private static Technique letterTechnique;

    public Tab_1_ItemDetailsDialogFragment() {
        Log.d(TAG, "Beginning ItemDetailsDialogFragment()");
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    /**
     * Binds the views of the inflated layout, fills them from the Verse in the arguments,
     * precomputes texts, lengths and word-start lists, wires every listener, and returns the same
     * view.
     */
    private View getInitializedView(final View view) {
        Log.d(TAG, "Beginning initView()");

        // Arguments are expected to carry the verse under ARG_INSTANCE, as put there by
        // newInstance.
        final Verse instance = getArguments().getParcelable(ARG_INSTANCE);

        card = view.findViewById(R.id.tab_1_card);

        //
        // Front Card
        //

        cardFront = view.findViewById(R.id.tab_1_card_front);
        TextView keyPhrase = view.findViewById(R.id.keyPhrase);
        keyPhrase.setText(instance.getKeyPhrase());

        //
        // Back Card
        //

        cardBack = view.findViewById(R.id.tab_1_card_back);
        // The text is set here first and read back below, so every length and offset refers to
        // what the TextView holds after trimming.
        scripture = view.findViewById(R.id.scripture);
        scripture.setMovementMethod(new ScrollingMovementMethod());
        scripture.setText(instance.getScripture());
        reference = view.findViewById(R.id.reference);
        reference.setText(instance.getReference());
        versionCode = view.findViewById(R.id.versionCode);
        versionCode.setText(Verse.getVersionCode(instance.getVersion()));

        // Make blank versions of scripture and reference to be used by
        // the different forms of back-side card turned
        scriptureText = scripture.getText().toString().trim();
        // Trimmed, so a leading or trailing space does not become an extra blank or word boundary.
        referenceText = reference.getText().toString().trim();
        scriptureBlanks = StringUtil.replaceEverythingExceptSpaces(scriptureText, "_");
        referenceBlanks = StringUtil.replaceEverythingExceptSpaces(referenceText, "_");

        // Character counts; for a 16-character scripture and a 7-character reference the seekbar
        // runs from 0 to 23.
        int scriptureTokenLength = scriptureText.length();
        int referenceTokenLength = referenceText.length();
        // processWord and processFirstLetter read element i of each list as the start offset of
        // word i, so the list size is the word count used by the word and first-letter modes.
        final List<Integer> scriptureSpaceIndexes = StringUtil.getIndexesOf(scriptureText, " ", true);
        final List<Integer> referenceSpaceIndexes = StringUtil.getIndexesOf(referenceText, " ", true);

        // Starts at zero; the setup methods for words and letters reset it again every time the
        // card is turned.
        currentTokenIndex = new AtomicInteger(0);

        progressionLayout = view.findViewById(R.id.progressionLayout);
        progression = view.findViewById(R.id.progression);
        // One seekbar step per character of both texts, with the scripture first and then the
        // reference.
        progression.setMax(scriptureTokenLength + referenceTokenLength);
        // Scripture and reference are partially blanked out depending on the
        // seekbar progression amount
        progression.setOnSeekBarChangeListener(getOnSeekBarChangeListener(scriptureTokenLength, referenceTokenLength));

        wordsLayout = view.findViewById(R.id.wordsLayout);

        ImageButton wordLeft = view.findViewById(R.id.wordLeft);
        wordLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Moves back one word; processWord clamps a negative value back to 0.
                processWord(currentTokenIndex.decrementAndGet(),
                            scriptureSpaceIndexes, scriptureTokenLength,
                            referenceSpaceIndexes, referenceTokenLength);
            }
        });

        ImageButton wordRight = view.findViewById(R.id.wordRight);
        wordRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Moves forward one word; processWord clamps a value past the last word back to
                // the total word count.
                processWord(currentTokenIndex.incrementAndGet(),
                            scriptureSpaceIndexes, scriptureTokenLength,
                            referenceSpaceIndexes, referenceTokenLength);
            }
        });

        letterLayout = view.findViewById(R.id.letterLayout);
        letterEditText = view.findViewById(R.id.letterEditText);
        // Typed characters build up in the field, and only the newest one at the end is judged
        // against the expected text.
        letterEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the last typed character is checked; spaces are ignored
                if (count != 0) {
                    // count is 0 for a deletion or for setText(""), so those never reach here; the
                    // check uses the end of the whole field, not the inserted span.
                    CharSequence lastChar = charSequence.subSequence(charSequence.length() - 1, charSequence.length());
                    if (!lastChar.toString().equals(" ")) {
                        // Only the first-letter and every-letter techniques put this field into
                        // letter mode, so any other value, including one left over from another
                        // technique, ends in the exception below.
                        if (letterTechnique.equals(Technique.F2B_FIRST_LETTER)) {
                            processFirstLetter(lastChar.toString(),
                                               currentTokenIndex.get(),
                                               scriptureSpaceIndexes, scriptureTokenLength,
                                               referenceSpaceIndexes, referenceTokenLength);
                        } else if (letterTechnique.equals(Technique.F2B_EVERY_LETTER)) {
                            processEveryLetter(lastChar.toString(),
                                               currentTokenIndex.get(),
                                               scriptureTokenLength, referenceTokenLength);
                        } else {
                            // Fails fast instead of ignoring a typed character when no letter
                            // checker fits.
                            throw new RuntimeException(letterTechnique + " is not a letterTechnique");
                        }
                        Log.d(TAG, "*********************** onTextChanged(" + charSequence + ", " + start + ", " + before + ", " + count + ")");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Each front-to-back button gets its own Technique, which fixes how the back is prepared
        // after the flip.
        ImageButton turnFrontToBackNormal = view.findViewById(R.id.turnFrontToBack);
        turnFrontToBackNormal.setOnClickListener(getOnClickListener(Technique.F2B_NORMAL));

        ImageButton turnFrontToBackProgression = view.findViewById(R.id.turnFrontToBackProgression);
        turnFrontToBackProgression.setOnClickListener(getOnClickListener(Technique.F2B_PROGRESSION));

        ImageButton turnFrontToBackWords = view.findViewById(R.id.turnFrontToBackWords);
        turnFrontToBackWords.setOnClickListener(getOnClickListener(Technique.F2B_WORDS));

        ImageButton turnFrontToBackFirstLetter = view.findViewById(R.id.turnFrontToBackFirstLetter);
        turnFrontToBackFirstLetter.setOnClickListener(getOnClickListener(Technique.F2B_FIRST_LETTER));

        ImageButton turnFrontToBackEveryLetter = view.findViewById(R.id.turnFrontToBackEveryLetter);
        turnFrontToBackEveryLetter.setOnClickListener(getOnClickListener(Technique.F2B_EVERY_LETTER));

        ImageButton turnBackToFront = view.findViewById(R.id.turnBackToFront);
        turnBackToFront.setOnClickListener(getOnClickListener(Technique.B2F));

        close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _view) {
                dismiss();
            }
        });

        // Re-reads the verse from the arguments, hands it to the listener's onPromoteVerse, then
        // closes the dialog.
        promote = view.findViewById(R.id.mem);
        promote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _view) {
                Verse instance = getArguments().getParcelable(ARG_INSTANCE);
                listener.onPromoteVerse(instance);
                dismiss();
            }
        });
        // The button label is set here from the tab_2_title string instead of coming from the
        // layout.
        promote.setText(getString(R.string.tab_2_title));

        return view;
    }

    /**
     * Builds a flip listener: the card turns a further 180 degrees about its Y axis, which builds
     * up on any earlier rotation, and 180 ms later the visible face is swapped and the back is
     * reset for the chosen technique.
     */
    private View.OnClickListener getOnClickListener(final Technique technique) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rotationYBy adds to the current angle, so flipping back and forth keeps turning
                // the card the same way instead of snapping back.
                card.animate().rotationYBy(180);
                // The face swap and text reset are posted with a 180 ms delay, so they happen
                // after the rotation has started instead of at the moment of the click.
                card.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        switch (technique) {
                            case F2B_NORMAL:
                                cardFront.setVisibility(View.INVISIBLE);
                                cardBack.setVisibility(View.VISIBLE);
                                setupBackNormal();
                                break;
                            case F2B_PROGRESSION:
                                cardFront.setVisibility(View.INVISIBLE);
                                cardBack.setVisibility(View.VISIBLE);
                                setupBackProgression();
                                break;
                            case F2B_WORDS:
                                cardFront.setVisibility(View.INVISIBLE);
                                cardBack.setVisibility(View.VISIBLE);
                                setupBackWords();
                                break;
                            case F2B_FIRST_LETTER:
                            case F2B_EVERY_LETTER:
                                // Stored before setupBackLetter, so the watcher already uses the
                                // right checker when the first character is typed.
                                letterTechnique = technique;
                                cardFront.setVisibility(View.INVISIBLE);
                                cardBack.setVisibility(View.VISIBLE);
                                setupBackLetter();
                                break;
                            case B2F:
                                cardFront.setVisibility(View.VISIBLE);
                                cardBack.setVisibility(View.INVISIBLE);
                                setupFrontNormal();
                                break;
                            default:
                                // All six current Technique values are handled above, so this is
                                // reached only if a new value is added without a case.
                                throw new RuntimeException(technique + " has not been implemented yet");
                        }
                    }
                }, 180);
            }
        };
    }

    /**
     * Reveals text one character per seekbar step across both texts. With a 16-character scripture
     * and a 7-character reference, progress 10 shows 10 scripture characters and 6 blanks with the
     * whole reference blank; progress 20 shows all of the scripture and the first 4 reference
     * characters followed by 3 blanks.
     */
    private SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener(final int scriptureTokenLength, final int referenceTokenLength) {
        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String shownScripture;
                String shownReference;
                // Progress exactly equal to the scripture length still takes this branch and shows
                // the whole scripture with a fully blank reference.
                if (progress <= scriptureTokenLength) {
                    shownScripture = scriptureText.substring(0, progress) + scriptureBlanks.substring(progress, scriptureTokenLength);
                    shownReference = referenceBlanks;
                } else {
                    // Rebased so that progress is counted in reference characters from here on.
                    progress = progress - scriptureTokenLength;
                    shownScripture = scriptureText;
                    shownReference = referenceText.substring(0, progress) + referenceBlanks.substring(progress, referenceTokenLength);
                }
                reference.setText(shownReference);
                scripture.setText(shownScripture);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * The only intended way to create this dialog, since the verse goes in through the arguments
     * bundle and the constructor takes nothing.
     */
    public static Tab_1_ItemDetailsDialogFragment newInstance(Verse instance) {
        Log.d(TAG, "Beginning newInstance(" + instance.toString(true) + ")");
        Tab_1_ItemDetailsDialogFragment fragment = new Tab_1_ItemDetailsDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_INSTANCE, instance);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Checks one typed character against the expected character at index token, where indexes run
     * through the scripture and then the reference. A typed symbol must match exactly; a typed
     * letter or digit that meets an expected symbol or space is taken as correct, that character
     * is revealed, and the same typed character is tried again at the next index. Otherwise the
     * characters are compared with equalsIgnoreCaseDeAccent.
     */
    private void processEveryLetter(String lastChar,
                                    int token,
                                    int scriptureTokenLength,
                                    int referenceTokenLength) {

        boolean isLast;
        boolean isIgnoreCase;

        // Once every character is shown there is nothing left to check.
        if (token >= scriptureTokenLength + referenceTokenLength) {
            return;
        }

        // Only process if key is correct, if not dishonk
        String correctChar;
        // Three ranges are checked: scripture indexes first, then reference indexes except the
        // very last one, then the final reference character, which sets isLast. With lengths 16
        // and 7, token 22 is the last.
        if (token < scriptureTokenLength) {
            correctChar = scriptureText.substring(token, token+1);
            isLast = false;
        } else if (token < (scriptureTokenLength + referenceTokenLength - 1)) {
            Integer referenceIndex = token - scriptureTokenLength;
            correctChar = referenceText.substring(referenceIndex, referenceIndex+1);
            isLast = false;
        } else {
            Integer referenceIndex = token - scriptureTokenLength;
            correctChar = referenceText.substring(referenceIndex, referenceIndex+1);
            isLast = true;
        }

        boolean correct = false;
        boolean neitherSkipLastCharClause = StringUtil.containsNeitherLettersNorNumbers(lastChar);
        boolean neitherSkipCorrectCharClause = StringUtil.containsNeitherLettersNorNumbers(correctChar);
        if (neitherSkipLastCharClause) {
            // A typed symbol counts only as an exact match, so a comma must be typed where a comma
            // is expected.
            correct = lastChar.equals(correctChar);
            isIgnoreCase = false;
        } else if (neitherSkipCorrectCharClause) {
            // The expected character is a symbol but the typed one is not, so the expected one is
            // accepted and the flag makes the typed character be checked again at the next index.
            correct = true;
            isIgnoreCase = true;
        } else {
            correct = StringUtil.equalsIgnoreCaseDeAccent(lastChar, correctChar);
            isIgnoreCase = false;
        }

        if (correct) {
            // The counter moves on, but the local token still holds the old index, which is why
            // the reveal below runs through token+1.
            currentTokenIndex.incrementAndGet();

            String shownScripture;
            String shownReference;
            if (token < scriptureTokenLength) {
                // Reveals everything up to and including the character just matched and leaves the
                // rest blank.
                shownScripture = scriptureText.substring(0, token+1) + scriptureBlanks.substring(token+1, scriptureTokenLength);
                shownReference = referenceBlanks;
            } else {
                Integer referenceIndex = token - scriptureTokenLength;
                shownScripture = scriptureText;
                shownReference = referenceText.substring(0, referenceIndex+1) + referenceBlanks.substring(referenceIndex+1, referenceTokenLength);
            }
            scripture.setText(shownScripture);
            reference.setText(shownReference);

            // After the final reference character the field loses focus and the keyboard is
            // hidden, because nothing is left to type.
            if (isLast) {
                letterEditText.clearFocus();
                KeyboardUtil.hideSoftInput(letterEditText);
            } else {
                if (isIgnoreCase) {
                    // The skipped character was neither letter nor number, so the
                    // typed character is checked against the next token
                    processEveryLetter(lastChar,
                            currentTokenIndex.get(), scriptureTokenLength,
                            referenceTokenLength);
                } else {
                    // isLast is false here, so the new counter is at most the index of the final
                    // character and the substring below stays in range.
                    String nextCorrectChar;
                    if (currentTokenIndex.get() < scriptureTokenLength) {
                        nextCorrectChar = scriptureText.substring(currentTokenIndex.get(), currentTokenIndex.get()+1);
                    } else {
                        Integer referenceIndex = currentTokenIndex.get() - scriptureTokenLength;
                        nextCorrectChar = referenceText.substring(referenceIndex, referenceIndex+1);
                    }
                    // Symbols and spaces that follow a correct character are filled in one after
                    // another by recursion; for "God, the", typing d reveals d, then the comma and
                    // the space, and stops at t.
                    if (nextCorrectChar != null && StringUtil.containsNeitherLettersNorNumbers(nextCorrectChar)) {
                        // If the next character is neither letter nor number then fill it in automatically
                        processEveryLetter(nextCorrectChar,
                                currentTokenIndex.get(), scriptureTokenLength,
                                referenceTokenLength);
                    }
                }
            }
        } else {
            // A wrong key shows the typed character in an error toast at the top of the screen,
            // and the counter stays where it was.
            Toast dishonk = Toasty.error(getContext(), lastChar, Toast.LENGTH_SHORT, true);
            dishonk.setGravity(Gravity.TOP, 0, 0);
            dishonk.show();
        }
    }

    /**
     * Checks a typed character against the first letter of word token, where word indexes run
     * through the scripture words and then the reference words. Word i spans from its start offset
     * to the next start, or to the end of its text for the last word. A correct letter reveals the
     * word through processWord.
     */
    private void processFirstLetter(String lastChar,
                                    int token,
                                    List<Integer> scriptureSpaceIndexes, int scriptureTokenLength,
                                    List<Integer> referenceSpaceIndexes, int referenceTokenLength) {

        boolean isLast;

        // Once every word is shown there is nothing left to check.
        if (token >= scriptureSpaceIndexes.size() + referenceSpaceIndexes.size()) {
            return;
        }

        // Only process if key is correct, if not dishonk
        String correctWord;
        // With 3 scripture words and 2 reference words, tokens 0 and 1 end at the next start,
        // token 2 ends at the scripture end, token 3 ends at the next reference start, and token 4
        // ends at the reference end and sets isLast.
        if (token < (scriptureSpaceIndexes.size() - 1)) {
            Integer wordStart = scriptureSpaceIndexes.get(token);
            Integer wordEnd = scriptureSpaceIndexes.get(token+1);
            correctWord = scriptureText.substring(wordStart, wordEnd);
            isLast = false;
        } else if (token == (scriptureSpaceIndexes.size() - 1)) {
            Integer wordStart = scriptureSpaceIndexes.get(token);
            Integer wordEnd = scriptureTokenLength;
            correctWord = scriptureText.substring(wordStart, wordEnd);
            isLast = false;
        } else if ((token - scriptureSpaceIndexes.size()) < (referenceSpaceIndexes.size() - 1)) {
            Integer wordStart = referenceSpaceIndexes.get(token - scriptureSpaceIndexes.size());
            Integer wordEnd = referenceSpaceIndexes.get((token - scriptureSpaceIndexes.size()) + 1);
            correctWord = referenceText.substring(wordStart, wordEnd);
            isLast = false;
        } else {
            Integer wordStart = referenceSpaceIndexes.get(token - scriptureSpaceIndexes.size());
            Integer wordEnd = referenceTokenLength;
            correctWord = referenceText.substring(wordStart, wordEnd);
            isLast = true;
        }

        String trimmedWord = StringUtil.removeSideNeitherLettersNorNumbers(correctWord);
        // A word with no letters or digits is revealed automatically, and the same typed character
        // is tried on the following word, unless the skipped word was the last scripture word.
        if (trimmedWord.length() == 0) {
            processWord(currentTokenIndex.incrementAndGet(),
                    scriptureSpaceIndexes, scriptureTokenLength,
                    referenceSpaceIndexes, referenceTokenLength);
            if (token != (scriptureSpaceIndexes.size() - 1)) {
                processFirstLetter(lastChar, currentTokenIndex.get(),
                        scriptureSpaceIndexes, scriptureTokenLength,
                        referenceSpaceIndexes, referenceTokenLength);
            }
        } else {
            // The letter is accepted if it equals the first character of the raw slice, or if
            // equalsIgnoreCaseDeAccent matches it to the first character of the slice with symbols
            // stripped from both sides.
            boolean correctStartsWith = lastChar.equals(correctWord.substring(0, 1));
            boolean correctStartsWithFold = StringUtil.equalsIgnoreCaseDeAccent(lastChar, trimmedWord.substring(0, 1));
            if (correctStartsWith || correctStartsWithFold) {
                // Passes the incremented count, so processWord reveals the text up to the start of
                // the next word, which includes the word just matched.
                processWord(currentTokenIndex.incrementAndGet(),
                        scriptureSpaceIndexes, scriptureTokenLength,
                        referenceSpaceIndexes, referenceTokenLength);
                // The final reference word has been matched, so typing ends and the keyboard is
                // hidden.
                if (isLast) {
                    letterEditText.clearFocus();
                    KeyboardUtil.hideSoftInput(letterEditText);
                }
            } else {
                Toast dishonk = Toasty.error(getContext(), lastChar, Toast.LENGTH_SHORT, true);
                dishonk.setGravity(Gravity.TOP, 0, 0);
                dishonk.show();
            }
        }
    }

    /**
     * Redraws both texts so that exactly token words are revealed and the rest stay blank, and
     * clamps the counter when token is out of range. With 3 scripture words and 2 reference words,
     * token 3 shows the whole scripture with a blank reference, token 4 also reveals the reference
     * up to the start of its second word, token 5 shows everything, and token 6 sets the counter
     * back to 5.
     */
    private void processWord(int token,
                             List<Integer> scriptureSpaceIndexes, int scriptureTokenLength,
                             List<Integer> referenceSpaceIndexes, int referenceTokenLength) {

        String shownScripture;
        String shownReference;
        // Only the counter is corrected here and the text is left as it was, which is the
        // all-blank view of token 0 when the left arrow is pressed at the start.
        if (token < 0) {
            currentTokenIndex.set(0);
        } else if (token == 0) {
            shownScripture = scriptureBlanks;
            shownReference = referenceBlanks;
            scripture.setText(shownScripture);
            reference.setText(shownReference);
        } else if (token < scriptureSpaceIndexes.size()) {
            Integer wordStart = scriptureSpaceIndexes.get(token);
            // Text before the start of word token is shown, which covers words 0 through token-1.
            shownScripture = scriptureText.substring(0, wordStart) + scriptureBlanks.substring(wordStart, scriptureTokenLength);
            shownReference = referenceBlanks;
            scripture.setText(shownScripture);
            reference.setText(shownReference);
        } else if (token == scriptureSpaceIndexes.size()) {
            shownScripture = scriptureText;
            shownReference = referenceBlanks;
            scripture.setText(shownScripture);
            reference.setText(shownReference);
        } else if (token < (scriptureSpaceIndexes.size() + referenceSpaceIndexes.size())) {
            Integer wordStart = referenceSpaceIndexes.get(token - scriptureSpaceIndexes.size());
            shownScripture = scriptureText;
            shownReference = referenceText.substring(0, wordStart) + referenceBlanks.substring(wordStart, referenceTokenLength);
            scripture.setText(shownScripture);
            reference.setText(shownReference);
        } else if (token == (scriptureSpaceIndexes.size() + referenceSpaceIndexes.size())) {
            shownScripture = scriptureText;
            shownReference = referenceText;
            scripture.setText(shownScripture);
            reference.setText(shownReference);
        } else {
            currentTokenIndex.set(scriptureSpaceIndexes.size() + referenceSpaceIndexes.size());
            shownScripture = scriptureText;
            shownReference = referenceText;
            scripture.setText(shownScripture);
            reference.setText(shownReference);
        }
    }

    /**
     * Starts a letter round: both texts go blank in a monospace font, so each underscore takes the
     * same width as the character it hides. Only the letter row is shown, the field is cleared and
     * focused with the keyboard up, and the counter goes back to zero.
     */
    private void setupBackLetter() {
        scripture.setText(scriptureBlanks);
        scripture.setTypeface(Typeface.MONOSPACE);
        scripture.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        reference.setText(referenceBlanks);
        reference.setTypeface(Typeface.MONOSPACE);
        reference.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        versionCode.setTypeface(Typeface.DEFAULT);
        versionCode.setTypeface(Typeface.MONOSPACE);
        versionCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        progressionLayout.setVisibility(View.GONE);
        wordsLayout.setVisibility(View.GONE);
        letterLayout.setVisibility(View.VISIBLE);

        // Clearing the field fires onTextChanged with count 0, which the watcher ignores, so the
        // reset is not taken as a typed character.
        letterEditText.setText("");
        letterEditText.requestFocus();
        KeyboardUtil.showSoftInput(letterEditText);

        // A new counter object; the watcher and arrow listeners read the field each time, so they
        // pick it up.
        currentTokenIndex = new AtomicInteger(0);
    }

    /**
     * Shows the full texts in the default font with a larger scripture size and hides all reveal
     * controls; the counter is left as it is because nothing here reads it.
     */
    private void setupBackNormal() {
        scripture.setText(scriptureText);
        scripture.setTypeface(Typeface.DEFAULT);
        scripture.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_l));

        reference.setText(referenceText);
        reference.setTypeface(Typeface.DEFAULT);
        reference.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        versionCode.setTypeface(Typeface.DEFAULT);
        versionCode.setTypeface(Typeface.DEFAULT);
        versionCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        progressionLayout.setVisibility(View.GONE);
        wordsLayout.setVisibility(View.GONE);
        letterLayout.setVisibility(View.GONE);
    }

    /**
     * Blanks the texts and shows only the seekbar row; the counter is not reset because the
     * seekbar holds its own position.
     */
    private void setupBackProgression() {
        scripture.setText(scriptureBlanks);
        scripture.setTypeface(Typeface.MONOSPACE);
        scripture.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        reference.setText(referenceBlanks);
        reference.setTypeface(Typeface.MONOSPACE);
        reference.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        versionCode.setTypeface(Typeface.DEFAULT);
        versionCode.setTypeface(Typeface.MONOSPACE);
        versionCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        progressionLayout.setVisibility(View.VISIBLE);
        wordsLayout.setVisibility(View.GONE);
        letterLayout.setVisibility(View.GONE);

        // If the seekbar is already at 0, no change event fires, but the blank texts set above
        // already match progress 0.
        progression.setProgress(0);
    }

    /**
     * Blanks the texts, shows only the word arrows and resets the counter, so the first
     * right-arrow press reveals the first word.
     */
    private void setupBackWords() {
        scripture.setTypeface(Typeface.MONOSPACE);
        scripture.setText(scriptureBlanks);
        scripture.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        reference.setText(referenceBlanks);
        reference.setTypeface(Typeface.MONOSPACE);
        reference.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        versionCode.setTypeface(Typeface.DEFAULT);
        versionCode.setTypeface(Typeface.MONOSPACE);
        versionCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_m));

        progressionLayout.setVisibility(View.GONE);
        wordsLayout.setVisibility(View.VISIBLE);
        letterLayout.setVisibility(View.GONE);

        currentTokenIndex = new AtomicInteger(0);
    }

    /**
     * Only hides the keyboard; the back's texts and controls are left as they were until the next
     * front-to-back flip resets them.
     */
    private void setupFrontNormal() {
        KeyboardUtil.hideSoftInput(letterEditText);
    }

    /**
     * Builds a dialog with no title and a transparent window background around the card layout,
     * then binds and wires it through getInitializedView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "Beginning onCreateView()");

        // A window feature has to be requested before content is added to the window, so this
        // comes before the layout is used.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.tab_1_card, null, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return getInitializedView(view);
    }

    /**
     * B2F is used by the turnBackToFront button and each F2B value by one front-to-back button;
     * the letter watcher acts on only the two letter values.
     */
    enum Technique {
        B2F,
        F2B_NORMAL,
        F2B_WORDS,
        F2B_PROGRESSION,
        F2B_FIRST_LETTER,
        F2B_EVERY_LETTER
    }
}
