/*
 * Drives the display switches and tools through clicks and menu items. The tests check both the
 * static WheelYourHappy flags and the drawn frames. settled gives frames that can be compared with
 * sameAs, so two pictures differ only by switch state. Other tests edit a short label and check
 * that it outlives a new process and is then reset. They also turn hints off, clear the notes in
 * edit mode, and cycle the pages with the fab.
 */
package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import app.recycler.ButtonRowFactory;
import app.recycler.Type1RowFactory;

/** Jobs 10 to 13: display switches, labels settings, hints and text tools, page switch. */
public class SwitchesAndToolsJobsTest extends AppTest {

    /** What the wheel draws once its blinks are over. */
    private Bitmap settled() {
        // The frame is taken after a 1000 ms idle, so two settled frames with equal switches
        // match, as the second radioGreen click checks.
        idle(1000);
        return frame();
    }

    @Test
    public void switchesChangeWhatTheWheelDraws() {
        start();
        record();
        Bitmap stroke = settled();
        click(controls().radioGreen);
        assertFalse(WheelYourHappy.getBaseStyleStroke());
        Bitmap fill = settled();
        assertFalse(fill.sameAs(stroke));
        // Clicking again restores the stroke style, and the settled frame must equal the first
        // one, which shows that the toggle is fully reversible.
        click(controls().radioGreen);
        assertTrue(WheelYourHappy.getBaseStyleStroke());
        assertTrue(settled().sameAs(stroke));

        click(controls().switchOrange);
        assertFalse(WheelYourHappy.getMiddleOn());
        assertFalse(settled().sameAs(stroke));
        // Turning orange back on restores the middle before the test moves to the targets page.
        click(controls().switchOrange);

        // The fab moves to page 1. There radioRed toggles the change style; with no targets the
        // snackbar says so, yet the frame still changes.
        click(activity.findViewById(R.id.fab));
        Bitmap targets = settled();
        click(controls().radioRed);
        assertFalse(WheelYourHappy.getChangiesStyleStroke());
        assertEquals(text(R.string.notargetsatthemomentrealintargets), snack());
        assertFalse(settled().sameAs(targets));
    }

    @Test
    public void labelsAreEditedKeptAndReset() throws Exception {
        start();
        menu(R.id.action_settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingspanel).getVisibility());
        assertEquals("Health and sport", ((EditText) activity.findViewById(R.id.ln0)).getText().toString());
        ((EditText) activity.findViewById(R.id.sh0)).setText("Body");
        idle(50);
        assertEquals("Body", WheelYourHappy.listTypeShort.get(0));
        // The settings item toggles the panel: a second press makes it GONE.
        menu(R.id.action_settings);
        assertEquals(View.GONE, activity.findViewById(R.id.settingspanel).getVisibility());

        // After finish and newProcess, "Body" in MainActivity.shortLabels and in the field shows
        // that the edit outlived both the activity and the process.
        activity.finish();
        newProcess();
        start();
        assertEquals("Body", MainActivity.shortLabels.get(0));
        menu(R.id.action_settings);
        assertEquals("Body", ((EditText) activity.findViewById(R.id.sh0)).getText().toString());
        // The reset radio brings back the default "Health", both in the field and in
        // listTypeShort.
        activity.findViewById(R.id.radioButtonResetMode).performClick();
        idle(50);
        assertEquals("Health", ((EditText) activity.findViewById(R.id.sh0)).getText().toString());
        assertEquals("Health", WheelYourHappy.listTypeShort.get(0));
    }

    @Test
    public void hintsCanBeTurnedOffAndTheClearActionEmptiesTheField() {
        start();
        menu(R.id.action_hints);
        // With hints off, button1 raises no snackbar, while button2 after a further button1 still
        // shows its message.
        click(buttons().button1);
        assertNull(snack());
        click(buttons().button1);
        click(buttons().button2);
        assertEquals(text(R.string.headerdatetext11set2), snack());

        record();
        // action_edit is pressed three times, an odd count, so edit mode is on again when
        // action_clear runs after the typed text went through one edit close.
        click(buttons().button2);
        menu(R.id.action_edit);
        ((Type1RowFactory.NotesWheelHolder) row(3)).notesWheelText.setText("draft");
        menu(R.id.action_edit);
        menu(R.id.action_edit);
        menu(R.id.action_clear);
        assertEquals("", ((Type1RowFactory.NotesWheelHolder) row(3)).notesWheelText.getText().toString());
        // This leaves the wheel edit; two fab clicks then reach page 2, where the same clearing is
        // checked on the mood note.
        click(buttons().button1);
        click(activity.findViewById(R.id.fab));
        click(activity.findViewById(R.id.fab));
        click(buttons().button2);
        menu(R.id.action_edit);
        ((Type1RowFactory.NotesMoodHolder) row(3)).notesMoodText.setText("calm");
        menu(R.id.action_edit);
        menu(R.id.action_edit);
        menu(R.id.action_clear);
        assertEquals("", ((Type1RowFactory.NotesMoodHolder) row(3)).notesMoodText.getText().toString());
    }

    @Test
    public void theFabCyclesThePagesOutsideEdits() {
        start();
        View fab = activity.findViewById(R.id.fab);
        // Each fab click advances the page 0 → 1 → 2 → 0. Page 1 shows radioRed, and page 2 hides
        // it and uses the mood title.
        click(fab);
        ButtonRowFactory.ButtonRowHolder buttons = buttons();
        assertEquals(text(R.string.button12text), buttons.button1.getText().toString());
        assertEquals(text(R.string.button22text), buttons.button2.getText().toString());
        assertEquals(View.VISIBLE, controls().radioRed.getVisibility());
        click(fab);
        assertEquals(text(R.string.button23text), buttons().button2.getText().toString());
        assertEquals(View.INVISIBLE, controls().radioRed.getVisibility());
        assertEquals(text(R.string.mood) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        click(fab);
        assertEquals(text(R.string.button11text), buttons().button1.getText().toString());
        // While button1's edit is open the fab is GONE, so the page cannot change mid-edit. A
        // second button1 brings the fab back.
        click(buttons().button1);
        assertEquals(View.GONE, fab.getVisibility());
        click(buttons().button1);
        assertEquals(View.VISIBLE, fab.getVisibility());

        record();
        // After a target is set, page 2 and page 0 show no subtitle. Page 1 keeps the app-name
        // title and adds the targets subtitle.
        click(fab);
        setTarget();
        click(buttons().button2);
        click(buttons().button1);
        click(fab);
        assertNull(activity.getSupportActionBar().getSubtitle());
        click(fab);
        assertEquals(text(R.string.app_name) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        assertNull(activity.getSupportActionBar().getSubtitle());
        click(fab);
        assertEquals(text(R.string.app_name) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        assertEquals(text(R.string.targets) + ": Owner", activity.getSupportActionBar().getSubtitle().toString());
    }
}

