package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import app.wheel.WheelPageAdapter;

/** Jobs of page 1: targets and the task forms. */
public class TargetsPageJobsTest extends AppTest {

    /** A saved record with spoke 0 at 8, then page 1. */
    private void recordThenTargets() {
        start();
        click(buttons().button1);
        drag(0, 10, -2);
        click(buttons().button2);
        click(activity.findViewById(R.id.fab));
    }

    /** A targets edit that moves the outline of spoke 0 two steps out, kept by button2. */
    private void setTarget() {
        click(buttons().button1);
        idle(1000);
        drag(0, 8, 2);
        click(buttons().button2);
    }

    @Test
    public void aTargetIsKeptAsATask() {
        recordThenTargets();
        setTarget();
        idle(100);
        List<String[]> tasks = rows("SELECT title, startvalue, endvalue, stateready FROM tasks");
        assertEquals(1, tasks.size());
        assertEquals("0", tasks.get(0)[0]);
        assertEquals("8", tasks.get(0)[1]);
        assertEquals("10", tasks.get(0)[2]);
        assertEquals("0", tasks.get(0)[3]);
        frame();
        assertEquals(2, wheel().pointDeltas[0]);
        assertEquals(text(R.string.noplanatall), buttons().headerDate.getText().toString());
        assertEquals(text(R.string.middle) + " 10.0 " + text(R.string.balance) + " 100 %",
                buttons().middleBalance.getText().toString());
        click(buttons().button1);
        assertTrue(WheelPageAdapter.isEditMode());
        assertEquals(text(R.string.noteforfillingtarget), snack());
    }

    @Test
    public void withPendingTargetsTheWheelKeepsItsDate() {
        recordThenTargets();
        setTarget();
        click(activity.findViewById(R.id.fab));
        click(activity.findViewById(R.id.fab));
        click(buttons().button1);
        click(buttons().button1);
        assertTrue(buttons().headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        click(buttons().button1);
        click(buttons().button2);
        assertEquals(text(R.string.headerdatetext113), snack());
        assertTrue(buttons().headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        click(buttons().button1);
        drag(0, 8, 1);
        click(buttons().button2);
        assertEquals(2, rows("SELECT * FROM userdatas").size());
        assertTrue(buttons().headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
    }
}
