/*
 * Drives page 2 end to end. Each test saves one record on page 0 and presses the floating button
 * twice to reach page 2. It then edits, browses or plays moods through the rows and the menu, and
 * checks the store, the usermood table, the snackbar and the title.
 */
package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;

import app.recycler.ButtonRowFactory;
import app.recycler.Type1RowFactory;
import app.wheel.WheelPageAdapter;

/** Jobs of page 2: the mood, its colour, its note, browsing and playing the moods. */
public class MoodPageJobsTest extends AppTest {

    /** A saved record with spoke 0 at 8 (its mood copies it), then page 2. */
    private void recordThenMood() {
        start();
        record();
        // Two presses move from page 0 through page 1 to page 2.
        click(activity.findViewById(R.id.fab));
        click(activity.findViewById(R.id.fab));
    }

    /** A mood edit: button1, spoke 0 dragged from its value by the given steps, button2. */
    private void mood(int from, int steps) {
        idle(1000);
        click(buttons().button1);
        drag(0, from, steps);
        click(buttons().button2);
    }

    private int moodSpoke0() {
        return MoodDataStore.getInstance().getMoodIntValues()[0];
    }

    @Test
    public void aMoodIsSavedWithItsColour() {
        recordThenMood();
        click(buttons().button1);
        // Spoke 0 goes from 8 to 5.
        drag(0, 8, -3);
        click(controls().colorChooser);
        frame();
        int swatch = 4;
        float cell = wheel().getWidth() / 5f;
        // Swatch 4 picks column 4 / 4 = 1 and row 4 % 4 = 0 of a grid whose cells are a fifth of
        // the wheel's width.
        tap(new float[]{6 + (swatch / 4) * cell + cell / 2 - 5, 7 + (swatch % 4) * cell + cell / 2 - 5});
        idle(100);
        assertEquals(R.drawable.ic_radio_button_unchecked_5_24dp,
                shadowOf(controls().radioGreen.getButtonDrawable()).getCreatedFromResId());
        click(buttons().button2);
        List<String[]> moods = rows("SELECT m0, m1, color, localuserdatasid, date FROM usermood ORDER BY localid");
        // Two rows are expected: the mood copied from the record, then the new one with spoke 0 at
        // 5, spoke 1 at 10 and colour 4.
        assertEquals(2, moods.size());
        assertEquals("5", moods.get(1)[0]);
        assertEquals("10", moods.get(1)[1]);
        assertEquals("4", moods.get(1)[2]);
        assertEquals("0", moods.get(1)[3]);
        assertTrue(Long.parseLong(moods.get(1)[4]) > 0);
        ButtonRowFactory.ButtonRowHolder buttons = buttons();
        assertTrue(buttons.headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        // 9.6 fits the mean of one spoke at 5 and eleven at 10: 115 / 12 ≈ 9.58.
        assertEquals(text(R.string.middle) + " 9.6 " + text(R.string.balance) + " 92 %",
                buttons.middleBalance.getText().toString());
    }

    @Test
    public void aMoodWithNothingMovedIsNotSaved() {
        recordThenMood();
        click(buttons().button1);
        click(buttons().button2);
        // button2 with no drag saves nothing and shows the headerdatetext313 message instead.
        assertEquals(text(R.string.headerdatetext313), snack());
        assertEquals(1, rows("SELECT * FROM usermood").size());
    }

    @Test
    public void theMoodNoteIsSavedAndReadOnlyInHistory() {
        recordThenMood();
        click(buttons().button2);
        // The first edit press starts text editing on the note row at position 3, and the second
        // press saves it.
        menu(R.id.action_edit);
        ((Type1RowFactory.NotesMoodHolder) row(3)).notesMoodText.setText("calm");
        menu(R.id.action_edit);
        click(buttons().button2);
        assertEquals("calm", rows("SELECT note FROM usermood").get(0)[0]);
        mood(8, -1);
        // Left moves into history, where the earlier mood's note is shown disabled.
        click(controls().buttonLeft);
        click(buttons().button2);
        EditText note = ((Type1RowFactory.NotesMoodHolder) row(3)).notesMoodText;
        assertEquals("calm", note.getText().toString());
        assertTrue(!note.isEnabled());
        menu(R.id.action_edit);
        click(buttons().button2);
        assertEquals("calm", rows("SELECT note FROM usermood ORDER BY localid").get(0)[0]);
        // The newer mood was saved without a note, so its column holds an empty string.
        assertEquals("", rows("SELECT note FROM usermood ORDER BY localid").get(1)[0]);
    }

    @Test
    public void moodsAreBrowsedAndPlayed() throws InterruptedException {
        recordThenMood();
        Thread.sleep(1000);
        mood(8, -2);
        Thread.sleep(1000);
        mood(6, -2);
        click(controls().buttonLeft);
        // The saved moods hold 8, 6 and 4; left steps back from 4 to 6, then to 8, the first.
        assertEquals(6, moodSpoke0());
        assertEquals(text(R.string.history_mood) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        click(controls().buttonLeft);
        assertEquals(8, moodSpoke0());
        assertEquals(text(R.string.thisisstartofhistoryforthecurrentwhell), snack());
        click(controls().buttonRight);
        click(controls().buttonRight);
        // Two steps right reach 4, the last mood, and bring the end-of-history message.
        assertEquals(4, moodSpoke0());
        assertEquals(text(R.string.thisisendofhistoryforthecurrentwhell), snack());

        click(buttons().historyButton);
        assertEquals(View.VISIBLE, buttons().slideshowButton.getVisibility());
        // dateButton goes back to the first mood before playing.
        click(buttons().dateButton);
        assertEquals(8, moodSpoke0());
        click(buttons().slideshowButton);
        // Playback shows in-between values and stops at the last mood.
        assertTrue(play(WheelPageAdapter.animMoodValues));
        assertEquals(4, moodSpoke0());
        assertEquals(text(R.string.thisisendofhistoryforthecurrentwhell), snack());

        click(buttons().dateButton);
        click(buttons().slideshowButton);
        // A tap during the second playback stops it at the mood then shown, which is 6.
        stopByTap();
        play(WheelPageAdapter.animMoodValues);
        assertEquals(6, moodSpoke0());
        assertEquals(text(R.string.youstopplaythehistory), snack());
        click(buttons().keyboardReturnButton);
        // The return button leaves history and hides the slideshow button.
        assertEquals(View.GONE, buttons().slideshowButton.getVisibility());
    }
}
