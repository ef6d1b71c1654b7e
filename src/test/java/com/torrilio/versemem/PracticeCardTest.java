/*
 * Tests the practice card of tab 1. openCard stores one verse, starts the activity and clicks row
 * 0, so each test begins from the front of that verse's card. Each turn button shows the back in
 * one practice mode, and turnBackToFront returns to the front, so the next mode starts with
 * everything hidden again. shown joins the scripture and the reference, so one string checks both.
 * A wrong letter raises a toast of a cross and the letter.
 */
package com.torrilio.versemem;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrilio.versemem.database.DbService;
import com.torrilio.versemem.model.Verse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The learning tab's card: flipping it and practising the verse. */
@RunWith(RobolectricTestRunner.class)
public class PracticeCardTest {

    private static Dialog openCard(String scripture, String reference) {
        new DbService(RuntimeEnvironment.getApplication()).addVerse(
                new Verse("key", reference, scripture, "English", "King James Version (KJV)", 1));
        MyPagerActivity activity = App.start().get();
        App.grid(activity, 1).performItemClick(App.row(activity, 1, 0), 0, 0);
        App.idle(100);
        return App.latestDialog();
    }

    private static void press(Dialog card, int id) {
        card.findViewById(id).performClick();
        App.idle(500);
    }

    private static void type(Dialog card, String letters) {
        // Each letter is appended on its own, so the card handles it as a single keystroke.
        for (char letter : letters.toCharArray()) {
            ((EditText) card.findViewById(R.id.letterEditText)).append(String.valueOf(letter));
        }
    }

    private static String shown(Dialog card) {
        return ((TextView) card.findViewById(R.id.scripture)).getText() + " | "
                + ((TextView) card.findViewById(R.id.reference)).getText();
    }

    @Test
    public void practiseEveryWay() {
        Dialog card = openCard("For God so loved", "John 3:16");
        assertEquals("key", ((TextView) card.findViewById(R.id.keyPhrase)).getText().toString());

        press(card, R.id.turnFrontToBack);
        assertEquals("For God so loved | John 3:16", shown(card));

        press(card, R.id.turnBackToFront);
        press(card, R.id.turnFrontToBackProgression);
        ((SeekBar) card.findViewById(R.id.progression)).setProgress(6);
        assertEquals("For Go_ __ _____ | ____ ____", shown(card));
        ((SeekBar) card.findViewById(R.id.progression)).setProgress(18);
        assertEquals("For God so loved | Jo__ ____", shown(card));

        press(card, R.id.turnBackToFront);
        press(card, R.id.turnFrontToBackWords);
        // Two presses of wordRight show two words; one press of wordLeft hides the second again.
        press(card, R.id.wordRight);
        press(card, R.id.wordRight);
        assertEquals("For God __ _____ | ____ ____", shown(card));
        press(card, R.id.wordLeft);
        assertEquals("For ___ __ _____ | ____ ____", shown(card));

        press(card, R.id.turnBackToFront);
        press(card, R.id.turnFrontToBackFirstLetter);
        // In first-letter mode, f shows "For" and g shows "God". The x is wrong: it raises a toast
        // and shows nothing.
        type(card, "fgx");
        assertEquals("✖ x", App.toast());
        assertEquals("For God __ _____ | ____ ____", shown(card));

        press(card, R.id.turnBackToFront);
        press(card, R.id.turnFrontToBackEveryLetter);
        // In every-letter mode, "forg" shows F, o, r, then the G of God.
        type(card, "forg");
        assertEquals("For G__ __ _____ | ____ ____", shown(card));
        type(card, "q");
        assertEquals("✖ q", App.toast());

        press(card, R.id.turnBackToFront);
        assertEquals(android.view.View.VISIBLE, card.findViewById(R.id.tab_1_card_front).getVisibility());
    }

    @Test
    public void lettersSkipWhatCantBeTyped() {
        Dialog card = openCard("Jesus wept, (é) amen", "Jn 11:35");
        press(card, R.id.turnFrontToBackEveryLetter);
        // "Jesus wept, (" shows because the comma, space and bracket follow the last letter typed.
        // The é waits.
        type(card, "jesuswept");
        // What follows the last letter typed and is neither letter nor number fills in by itself.
        assertEquals("Jesus wept, (__ ____ | __ _____", shown(card));
        // Case and accents don't count.
        type(card, "E");
        assertEquals("Jesus wept, (é) ____ | __ _____", shown(card));
        // Typing on once all is shown changes nothing.
        type(card, "amenjn1135x");
        assertEquals("Jesus wept, (é) amen | Jn 11:35", shown(card));

        press(card, R.id.turnBackToFront);
        press(card, R.id.turnFrontToBackFirstLetter);
        // First-letter mode treats "(é)" as one word, so the bracket stays hidden until its letter
        // is typed.
        type(card, "jw");
        assertEquals("Jesus wept, ___ ____ | __ _____", shown(card));
        type(card, "ea");
        // e matches the accented word and a matches amen, which completes the scripture; the
        // reference is still hidden.
        assertEquals("Jesus wept, (é) amen | __ _____", shown(card));
        type(card, "j1x");
        // j shows "Jn" and 1 shows "11:35". The x after that changes nothing.
        assertEquals("Jesus wept, (é) amen | Jn 11:35", shown(card));
    }
}
