package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import app.recycler.ButtonRowFactory;

/** Jobs of page 0: fill the wheel, its note, browsing and playing the records. */
public class WheelPageJobsTest extends AppTest {

    /** Fills the wheel: button1, a drag of spoke 0 by the given steps from 10, button2. */
    private void fill(int steps) {
        click(buttons().button1);
        drag(0, 10, steps);
        click(buttons().button2);
    }

    @Test
    public void fillingTheWheelSavesTheDraggedValues() {
        start();
        fill(-2);
        List<String[]> data = rows("SELECT d0, d1, date, note FROM userdatas");
        assertEquals(1, data.size());
        assertEquals("8", data.get(0)[0]);
        assertEquals("10", data.get(0)[1]);
        assertNotNull(data.get(0)[2]);
        List<String[]> mood = rows("SELECT m0, m1, localuserdatasid FROM usermood");
        assertEquals(1, mood.size());
        assertEquals("8", mood.get(0)[0]);
        ButtonRowFactory.ButtonRowHolder buttons = buttons();
        assertTrue(buttons.headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        assertEquals(text(R.string.middle) + " 9.8 " + text(R.string.balance) + " 97 %",
                buttons.middleBalance.getText().toString());
    }
}
