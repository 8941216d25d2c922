/*
 * Exercises page 1. It turns a changed spoke into a tasks row and edits that task's dates, text,
 * state and done value through pickers, dialogs and the edit menu. It also checks the refusals
 * when there is no record or no change. recordThenTargets and openTask build the common start;
 * openTask leaves the task form in row 3. answer picks an optional list item in the latest
 * AlertDialog and confirms it. Assertions read the tasks, userdatas and usermood tables directly.
 */
package ru.elravio.lifebalance12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.recycler.Type1RowFactory;

import app.wheel.TaskSlotBinder;
import app.wheel.WheelPageAdapter;

/** Jobs of page 1: targets and the task forms. */
public class TargetsPageJobsTest extends AppTest {

    /** A saved record with spoke 0 at 8, then page 1. */
    private void recordThenTargets() {
        start();
        record();
        click(activity.findViewById(R.id.fab));
    }

    @Test
    public void aTargetIsKeptAsATask() {
        recordThenTargets();
        setTarget();
        idle(100);
        // The task stores spoke index 0 as its title, the recorded 8 as its start value, the
        // target 10 as its end value, and stateready 0.
        List<String[]> tasks = rows("SELECT title, startvalue, endvalue, stateready FROM tasks");
        assertEquals(1, tasks.size());
        assertEquals("0", tasks.get(0)[0]);
        assertEquals("8", tasks.get(0)[1]);
        assertEquals("10", tasks.get(0)[2]);
        assertEquals("0", tasks.get(0)[3]);
        frame();
        // The delta is read after frame() draws the wheel: target 10 minus recorded 8 gives 2.
        assertEquals(2, wheel().pointDeltas[0]);
        assertEquals(text(R.string.noplanatall), buttons().headerDate.getText().toString());
        // The line shows middle 10.0 and balance 100 %, unlike the 9.8 and 97 % that the same
        // record shows on page 0.
        assertEquals(text(R.string.middle) + " 10.0 " + text(R.string.balance) + " 100 %",
                buttons().middleBalance.getText().toString());
        click(buttons().button1);
        // Now that a target exists, button1 enters edit mode and shows the filling note.
        assertTrue(WheelPageAdapter.isEditMode());
        assertEquals(text(R.string.noteforfillingtarget), snack());
    }

    @Test
    public void withPendingTargetsTheWheelKeepsItsDate() {
        recordThenTargets();
        setTarget();
        // Two fab clicks return to page 0, where the header keeps its "did" date while the target
        // is pending.
        click(activity.findViewById(R.id.fab));
        click(activity.findViewById(R.id.fab));
        click(buttons().button1);
        click(buttons().button1);
        assertTrue(buttons().headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        // Opening and saving with no change gives the headerdatetext113 snackbar and leaves the
        // header as it was.
        click(buttons().button1);
        click(buttons().button2);
        assertEquals(text(R.string.headerdatetext113), snack());
        assertTrue(buttons().headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
        click(buttons().button1);
        // A one-step drag from 8 is a change, so button2 saves a second userdatas row, and the
        // header still shows the did date.
        drag(0, 8, 1);
        click(buttons().button2);
        assertEquals(2, rows("SELECT * FROM userdatas").size());
        assertTrue(buttons().headerDate.getText().toString().startsWith(text(R.string.didnew) + " "));
    }

    /** Target choosing on page 1, then a tap on the changed spoke 0: its task row opens. */
    private Type1RowFactory.TasksTargetsHolder openTask() {
        recordThenTargets();
        setTarget();
        click(buttons().button2);
        frame();
        // The tap lands on spoke 0 at value 10, the target's position, and waits 200 ms so row 3
        // is bound to the task form.
        tap(point(wheel(), 0, 10));
        idle(200);
        return (Type1RowFactory.TasksTargetsHolder) row(3);
    }

    private static void answer(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative item skips the list choice, so answer only presses the positive button. The
        // 100 ms idle lets the choice take effect.
        if (item >= 0) {
            dialog.getListView().performItemClick(null, item, item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void aTaskFormStoresDatesTextAndItsDoneValue() {
        Type1RowFactory.TasksTargetsHolder task = openTask();
        assertEquals("Health", task.title.getText().toString());
        // Spoke 0's id appears in getShownItemIds once its task row is open.
        assertTrue(activity.getShownItemIds().contains(0));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.startDateTimeButton);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);
        click(task.endDateTimeButton);
        // An end date in 2000 lies before now and is refused with a snackbar. The end two days
        // ahead is accepted, and the state button then ends with the "on" text.
        pick(2000, 0, 1, 10, 0);
        assertEquals(text(R.string.taskenddatebeforecurrent), snack());
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.endDateTimeButton);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);
        assertTrue(task.stateReadyButton.getText().toString().endsWith(text(R.string.taskstateon)));

        // Edit on, typing, then edit off keeps "run daily", which the save later writes to
        // tasktext.
        menu(R.id.action_edit);
        ((Type1RowFactory.TasksTargetsHolder) row(3)).tasksTargetsText.setText("run daily");
        menu(R.id.action_edit);
        // targetButton opens a dialog whose note text is not empty, and answer(-1) closes it with
        // the positive button.
        click(((Type1RowFactory.TasksTargetsHolder) row(3)).targetButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notetext)).getText().toString().isEmpty());
        answer(-1);

        // The first state dialog is only confirmed; item 9 is chosen in the next. The save then
        // stores stateready 2 and endvalue 9, adds a userdatas row with d0 at 9, and adds a second
        // usermood row.
        click(((Type1RowFactory.TasksTargetsHolder) row(3)).stateReadyButton);
        answer(-1);
        answer(9);
        click(buttons().button2);
        idle(100);
        String[] saved = rows("SELECT stateready, endvalue, startdate, enddate, tasktext FROM tasks").get(0);
        assertEquals("2", saved[0]);
        assertEquals("9", saved[1]);
        // Both dates are stored as positive long values.
        assertTrue(Long.parseLong(saved[2]) > 0);
        assertTrue(Long.parseLong(saved[3]) > 0);
        assertEquals("run daily", saved[4]);
        assertEquals("9", rows("SELECT d0 FROM userdatas ORDER BY localid DESC").get(0)[0]);
        assertEquals(2, rows("SELECT * FROM usermood").size());
    }

    @Test
    public void aStartedTaskCanBeCancelled() {
        Type1RowFactory.TasksTargetsHolder task = openTask();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.startDateTimeButton);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.endDateTimeButton);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);
        click(task.stateReadyButton);
        // Item 2 in the state dialog cancels the task: stateready becomes -1 and no userdatas row
        // is added.
        answer(2);
        click(buttons().button2);
        idle(100);
        assertEquals("-1", rows("SELECT stateready FROM tasks").get(0)[0]);
        assertEquals(1, rows("SELECT * FROM userdatas").size());
    }

    @Test
    public void newTaskDatesKeepItsLengthAndOnlyAnOpenedPickerSetsThem() {
        Type1RowFactory.TasksTargetsHolder task = openTask();
        // record is the binder's current TaskRecord, so its dates can be read straight after each
        // picker.
        MoodDataStore.TaskRecord record = ((TaskSlotBinder) activity.getCurrentItem()).getCurrentTask();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.startDateTimeButton);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);
        Date start = record.getStartDate();
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.endDateTimeButton);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);

        // Tapping the snackbar's text, not its action, leaves the start date as it was. The end
        // picker is opened through the action, so only the end moves.
        click(task.startDateTimeButton);
        tapSnack(R.id.snackbar_text);
        day.add(Calendar.DAY_OF_MONTH, 1);
        click(task.endDateTimeButton);
        tapSnack(R.id.snackbar_action);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 0);
        assertEquals(start, record.getStartDate());
        Date end = record.getEndDate();
        // The length runs from day+1 10:00 to day+3 10:00, two days.
        long length = end.getTime() - start.getTime();

        click(task.endDateTimeButton);
        tapSnack(R.id.snackbar_text);
        click(task.startDateTimeButton);
        tapSnack(R.id.snackbar_action);
        // A start in 2000 brings the "start after end" snackbar. The start is then within a minute
        // of now, and the end moves with it so the two-day length is kept.
        pick(2000, 0, 1, 10, 0);
        assertEquals(text(R.string.taskstartdateafterenddate), snack());
        assertTrue(record.getStartDate().getTime() > System.currentTimeMillis() - 60000);
        assertEquals(length, record.getEndDate().getTime() - record.getStartDate().getTime());
    }

    @Test
    public void targetsNeedARecordAndAChange() {
        // Without a record, button1 on page 1 refuses with headerdatetext211 and stays out of edit
        // mode. With a record but no change, button2 refuses with headerdatetext213 and no tasks
        // row is written.
        start();
        click(activity.findViewById(R.id.fab));
        click(buttons().button1);
        assertEquals(text(R.string.headerdatetext211), snack());
        assertFalse(WheelPageAdapter.isEditMode());
        click(activity.findViewById(R.id.fab));
        click(activity.findViewById(R.id.fab));
        record();
        click(activity.findViewById(R.id.fab));
        click(buttons().button1);
        click(buttons().button2);
        assertEquals(text(R.string.headerdatetext213), snack());
        assertEquals(0, rows("SELECT * FROM tasks").size());
    }
}
