/*
 * Covers page 0. It saves dragged spoke values and notes into userdatas and usermood, steps left
 * and right through saved records, and drives history playback. fill and fillThree build records
 * through the same button1, drag and button2 path that users take. spoke0 reads what the wheel
 * currently shows for spoke 0, so navigation and playback are checked by value: 9, 8 and 7 mark
 * the first, middle and last record.
 */
package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import app.recycler.ButtonRowFactory;
import app.recycler.Type1RowFactory;
import app.wheel.WheelPageAdapter;

/** Jobs of page 0: fill the wheel, its note, browsing and playing the records. */
public class WheelPageJobsTest extends AppTest {

    /** Fills the wheel: button1, a drag of spoke 0 by the given steps from its value, button2. */
    private void fill(int from, int steps) {
        click(buttons().button1);
        drag(0, from, steps);
        click(buttons().button2);
        // The 1000 ms idle lets the save finish before the next fill or assertion.
        idle(1000);
    }

    /** Three records a second apart (dates keep seconds), spoke 0 at 9, 8 and 7. */
    private void fillThree() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                Thread.sleep(1000);
            }
            // Each drag starts from the value the previous record left: 10→9, 9→8, 8→7.
            fill(10 - i, -1);
        }
    }

    private int spoke0() {
        // Index 0 of the offset values is spoke 0 at the current history position.
        return MoodDataStore.getInstance().getDataIntValuesOffset()[0];
    }

    @Test
    public void fillingTheWheelSavesTheDraggedValues() {
        start();
        record();
        List<String[]> data = rows("SELECT d0, d1, date, note FROM userdatas");
        assertEquals(1, data.size());
        // record drops d0 to 8 while d1 stays at 10, and usermood's m0 mirrors the 8.
        assertEquals("8", data.get(0)[0]);
        assertEquals("10", data.get(0)[1]);
        assertNotNull(data.get(0)[2]);
        List<String[]> mood = rows("SELECT m0, m1, localuserdatasid FROM usermood");
        assertEquals(1, mood.size());
        assertEquals("8", mood.get(0)[0]);
        ButtonRowFactory.ButtonRowHolder buttons = buttons();
        assertTrue(buttons.headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        // Only spoke 0 fell below 10, so the middle is 9.8 and the balance 97 %.
        assertEquals(text(R.string.middle) + " 9.8 " + text(R.string.balance) + " 97 %",
                buttons.middleBalance.getText().toString());
    }

    @Test
    public void theWheelNoteIsTypedKeptAndSaved() {
        start();
        record();
        // button2 right after the record opens the note row in row 3, and action_edit enables
        // typing.
        click(buttons().button2);
        menu(R.id.action_edit);
        EditText note = ((Type1RowFactory.NotesWheelHolder) row(3)).notesWheelText;
        assertTrue(note.isEnabled());
        note.setText("slept well");
        menu(R.id.action_edit);
        // The second button2 writes the typed note into userdatas.
        click(buttons().button2);
        assertEquals("slept well", rows("SELECT note FROM userdatas").get(0)[0]);
        click(buttons().button2);
        assertEquals("slept well", ((Type1RowFactory.NotesWheelHolder) row(3)).notesWheelText.getText().toString());
        menu(R.id.action_edit);
        ((Type1RowFactory.NotesWheelHolder) row(3)).notesWheelText.setText("changed");
        menu(R.id.action_edit);
        // An edit left through button1 is discarded: the stored note stays "slept well" and the
        // list is back to three rows.
        click(buttons().button1);
        assertEquals("slept well", rows("SELECT note FROM userdatas").get(0)[0]);
        assertEquals(3, activity.getWheelList().getAdapter().getItemCount());
    }

    @Test
    public void leftAndRightStepThroughTheRecords() throws InterruptedException {
        start();
        fillThree();
        // One left click shows the middle record (8) and switches to history mode with the history
        // title.
        click(controls().buttonLeft);
        assertEquals(8, spoke0());
        assertEquals(text(R.string.history_app_name) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.isHistoryMode());
        // At the first record the left button is hidden and a start-of-history snackbar appears.
        // The header date is column 13 of getLastDataRow.
        click(controls().buttonLeft);
        assertEquals(9, spoke0());
        assertEquals(text(R.string.thisisstartofhistory), snack());
        assertEquals(View.INVISIBLE, controls().buttonLeft.getVisibility());
        String[] first = MoodDataStore.getInstance().getLastDataRow();
        assertEquals(text(R.string.didnew) + " " + first[13], buttons().headerDate.getText().toString());
        // Two right clicks go past the last record, which leaves history mode and restores the app
        // title.
        click(controls().buttonRight);
        click(controls().buttonRight);
        assertEquals(7, spoke0());
        assertFalse(activity.isHistoryMode());
        assertEquals(text(R.string.app_name) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        assertEquals(text(R.string.thisisendofhistory), snack());
    }

    @Test
    public void historyPlaybackMovesPlaysStopsAndReturns() throws InterruptedException {
        start();
        fillThree();
        click(controls().buttonLeft);
        // historyButton swaps button1 for the playback controls, and the seek bar starts at 1
        // second.
        click(buttons().historyButton);
        ButtonRowFactory.ButtonRowHolder buttons = buttons();
        assertEquals(View.GONE, buttons.button1.getVisibility());
        assertEquals(View.VISIBLE, buttons.slideshowButton.getVisibility());
        assertEquals(View.VISIBLE, buttons.playtimeSeekBar.getVisibility());
        assertEquals("1\n" + text(R.string.seconds), buttons.playtimeTextView.getText().toString());

        // Picking yesterday at noon, before all three records, jumps to the first record (9) with
        // the start-of-playback snackbar.
        click(buttons.dateButton);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), 12, 0);
        assertEquals(9, spoke0());
        assertEquals(text(R.string.thisisstartofhistoryplay), snack());

        click(buttons().slideshowButton);
        // play runs animWheelValues to the end and lands on the last record (7).
        assertTrue(play(WheelPageAdapter.animWheelValues));
        assertEquals(7, spoke0());
        assertEquals(text(R.string.thisisendofhistory), snack());

        click(controls().buttonLeft);
        click(controls().buttonLeft);
        click(buttons().slideshowButton);
        // From the first record, a slideshow stopped by a tap halts at the second record (8).
        stopByTap();
        play(WheelPageAdapter.animWheelValues);
        assertEquals(8, spoke0());
        assertEquals(text(R.string.youstopplaythehistory), snack());

        // keyboardReturnButton hides the slideshow button and the seek bar again.
        click(buttons().keyboardReturnButton);
        assertEquals(View.GONE, buttons().slideshowButton.getVisibility());
        assertEquals(View.GONE, buttons().playtimeSeekBar.getVisibility());
    }
}

