/*
 * Checks what MainActivity shows on launch. The first test expects the owner's title, the wheel,
 * its green radio and the start labels of the button row. The second test empties the users table,
 * restarts in a fresh process, and expects the read-mistake snackbar while the title still begins
 * with the app name.
 */
package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import app.recycler.ButtonRowFactory;

public class StartJobTest extends AppTest {

    @Test
    public void startsOnTheOwnersWheelPage() {
        start();
        assertEquals(text(R.string.app_name) + ": Owner", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(wheel());
        assertNotNull(controls().radioGreen);
        ButtonRowFactory.ButtonRowHolder buttons = buttons();
        assertEquals(text(R.string.headerdatetext11set), buttons.headerDate.getText().toString());
        assertEquals(text(R.string.button11text), buttons.button1.getText().toString());
    }

    @Test
    public void unknownOwnerShowsTheReadMistake() throws Exception {
        start();
        SQLiteDatabase db = activity.getDbHelper().openDatabase();
        // Every users row is deleted before finish and newProcess, so the next start finds no
        // owner to read.
        db.delete("users", null, null);
        db.close();
        activity.finish();
        newProcess();
        start();
        assertEquals(text(R.string.mistakereaduser), snack());
        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith(text(R.string.app_name)));
    }
}
