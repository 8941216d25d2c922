/*
 * Binds one task row of the wheel screen. It finds, in the repository's task map, the task whose
 * title equals the slot position and draws its target, start, end and state onto a
 * TasksTargetsHolder. It also wires the row buttons to dialogs, snackbars and the activity's
 * date-time picker. Picker results come back through a Handler loop that polls the static
 * pickerActive flag every 100 ms and then reads the chosen time from activity.getCalendar(). Edits
 * change the in-memory TaskRecord and the shared changeFlags and ballValues arrays, and saveTasks
 * later writes cancelled, finished and open tasks back through the repository. The three static
 * flags are shared by all instances and are reset whenever a binder is constructed.
 */
package app.wheel;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.adapter.callbacks.ItemCounter;
import app.recycler.Type1RowFactory;
import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.MoodDataStore;
import ru.elravio.lifebalance12.R;
import ru.elravio.lifebalance12.WheelYourHappy;

/**
 * Reports a fixed item count through ItemCounter and draws itself through bind(). Each bind builds
 * fresh button listeners, and those listeners keep their working state in this object's fields
 * rather than in themselves.
 */
public class TaskSlotBinder
        implements ItemCounter {

    /**
     * Static, so one value is shared by every instance. When it is set, the next bind of any row
     * clears the task text once and then resets the flag to false.
     */
    private static boolean clearPending;
    /**
     * Static flag the poll loops wait on. It is true from the moment a date button starts the
     * picker flow until outside code calls setPickerActive(false) or the user taps the
     * confirmation snackbar text.
     */
    private static boolean pickerActive;
    /**
     * Static flag reached only through setDialogShown and isDialogShown here; the constructor
     * resets it to false.
     */
    private static boolean dialogShown;

    /**
     * MoodDataStore instance fetched once in the constructor; every load and save in this class
     * goes through it.
     */
    private MoodDataStore repository;
    private MainActivity activity;
    /**
     * Tasks keyed by their index in repository.getTasks(). saveTasks relies on this keying when it
     * writes each entry back with getTasks().set(key, task).
     */
    private Map<Integer, MoodDataStore.TaskRecord> tasks;
    /**
     * Task whose title equals position, with its key kept in currentIndex. currentIndex stays -1
     * until a match is found. When several titles match, the last one the HashMap iterates over
     * wins.
     */
    private MoodDataStore.TaskRecord currentTask;
    /**
     * Scratch copies of the current task's dates used during a picker flow. The poll loop
     * overwrites them with the time read back from the activity.
     */
    private Date startDate;
    private Date endDate;
    private int currentIndex;
    /**
     * Reused builder for each button label in bind; a fresh builder is created before every label.
     */
    StringBuilder summary;
    /**
     * Per-slot values from repository.getDataIntValues(), indexed by position. Finishing or
     * cancelling a task sets its slot to 0, and persistChanges passes the whole array to
     * setPendingIntValues.
     */
    private int[] changeFlags;
    private int position;
    /**
     * Per-slot values from repository.getDataIntValuesOffset(), indexed by position and by task
     * title. The value picker writes the final value here, history mode reads it as the start
     * value, and prepareRepository copies it into a new data record.
     */
    private int[] ballValues;
    /**
     * Holder from the most recent bind. The state dialog clicks its end-date button to start the
     * extend flow, so a bind must have happened before that option is used.
     */
    private Type1RowFactory.TasksTargetsHolder holder;
    /**
     * Reused only to carry the initial time passed to activity.showDateTimePicker; the picked time
     * is read back from the activity instead.
     */
    Calendar calendar;

    /**
     * The context must be a MainActivity because it is cast directly. The map is filled only for
     * the owner: from getTasksByType(100, 0) in normal mode and from getTasksByType(200, 2) in
     * history mode. Any other user keeps an empty map, which bind later refills based on the mode
     * alone.
     */
    public TaskSlotBinder(Context context, int position) {

        activity = (MainActivity) context;
        repository = MoodDataStore.getInstance();

        this.position = position;
        this.currentTask = null;
        this.currentIndex = -1;
        this.startDate = null;
        this.endDate = null;
        tasks = null;
        calendar = Calendar.getInstance();
        // Constructing any binder resets all three static flags, which affects every other
        // instance as well.
        pickerActive = false;
        dialogShown = false;
        clearPending = false;

        this.tasks = new HashMap<>();
        if (activity.getCurrentUserId().equals(activity.getOwnerId())
                && !activity.isHistoryMode())
        {
            tasks = repository.getTasksByType(100, 0);
        }
        else if (activity.getCurrentUserId().equals(activity.getOwnerId())
                && activity.isHistoryMode())
        {
            tasks = repository.getTasksByType(200, 2);
        }

        // Linear scan for the task assigned to this slot; for slot 2, it picks the task whose
        // getTitle() returns 2.
        for(Integer i: tasks.keySet()) {
            if (tasks.get(i).getTitle() == this.position) {
                this.currentTask = tasks.get(i);
                this.currentIndex = i;
            }
        }

        this.holder = null;


        // Both array references are set here and replaced only through reloadBallValues,
        // reloadChangeFlags or loadTasks.
        ballValues = repository.getDataIntValuesOffset();
        changeFlags = repository.getDataIntValues();
    }

    /**
     * Lets outside code ask for the task text to be cleared on the next bind of any row.
     */
    public static void setClearPending(boolean clearPending) {
        TaskSlotBinder.clearPending = clearPending;
    }

    /**
     * Calling this with false from outside is what ends a running poll loop and makes it apply the
     * picked time.
     */
    public static void setPickerActive(boolean pickerActive) {
        TaskSlotBinder.pickerActive = pickerActive;
    }

    /**
     * Shows a non-cancelable single-choice list of the values 0 to 10, with the task's current end
     * value preselected. The list index equals the value, so tapping row 7 stores 7. OK completes
     * the task: it clears the slot's change flag, stores the chosen or kept value in ballValues
     * and in the task, sets state 2 and stamps the end date with the current time.
     */
    private void showValuePicker() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View pickerView = inflater.inflate(R.layout.support_simple_spinner_dropdown_item, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(pickerView);

        // Each label is the number formatted with %d under the system configuration locale, and
        // that locale decides which digits are shown.
        CharSequence[] items = new CharSequence[]
                {String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 0),
                        String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                                "%d", 1), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 2), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 3), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 4), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 5), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 6), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 7), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 8), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 9), String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", 10)};

        // One-element arrays let the anonymous listeners write values that the OK handler reads
        // later. chosen stays false if the user never taps a row.
        final boolean[] chosen = {false};

        builder = new AlertDialog.Builder(
                activity);

        final int[] choice = new int[1];

        builder.setCancelable(false)
                .setTitle(R.string.chosevaluebydown)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                changeFlags[position] = 0;

                                // Without a tap, the current end value is kept and copied into
                                // ballValues. With a tap, the tapped index becomes both the ball
                                // value and the task's end value.
                                if (chosen[0])
                                {
                                    ballValues[position] = choice[0];
                                    currentTask.setEndValue(choice[0]);
                                    chosen[0] = false;
                                }
                                else
                                {
                                    ballValues[position] = currentTask.getEndValue();
                                    currentTask.setEndValue(currentTask.getEndValue());
                                }

                                // State 2 is shown with the taskstatedownstate label in bind.
                                // saveTasks treats it as a task to persist with new data and mood
                                // rows.
                                currentTask.setStateReady(2);
                                currentTask.setEndDate(new Date());


                                activity.highlightWheel(1);

                                activity.showSnack(R.string.snackdownstatesaved, 8,false);

                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setSingleChoiceItems(
                        items,
                        currentTask.getEndValue(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                chosen[0] = true;
                                choice [0] = i;
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean isDialogShown() {
        return dialogShown;
    }

    /**
     * Builds the click handler used by all four row buttons and dispatches on the clicked view id.
     * It first re-reads currentTask from tasks at currentIndex, so each click acts on the current
     * map entry for this slot.
     */
    private View.OnClickListener createButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                currentTask = tasks.get(currentIndex);

                switch (v.getId()) {
                    case R.id.stateready:

                        // Only a task in state 1 can change state; any other state just shows the
                        // notestatechange snackbar.
                        if (currentTask.getStateReady() == 1) {

                            LayoutInflater inflater = LayoutInflater.from(activity);
                            View stateView = inflater.inflate(R.layout.support_simple_spinner_dropdown_item, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setView(stateView);

                            // Three options in a fixed order: index 0 extends, 1 opens the value
                            // picker and 2 cancels. The switch in the OK handler depends on this
                            // order.
                            CharSequence[] items = new CharSequence[]
                                    {activity.getString(R.string.taskextend),
                                            activity.getString(R.string.taskstatedown),
                                            activity.getString(R.string.taskcancel)};

                            // Row 1 is preselected, which is why the OK handler falls back to 1
                            // when no row was tapped.
                            int initialChoice = 1;

                            builder = new AlertDialog.Builder(
                                    activity);

                            final int[] choice = new int[1];
                            final boolean[] chosen = {false};

                            builder.setCancelable(false)
                                    .setTitle(R.string.chosestate)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Without a selection, fall back to the preselected item
                                                    if (!chosen[0]) {
                                                        choice[0] = 1;
                                                    }
                                                    else {
                                                        chosen[0] = false;
                                                    }

                                                    switch (choice[0]) {
                                                        case 0:
                                                            // Extending reuses the end-date flow: it clicks the
                                                            // bound holder's end-date button, which runs the
                                                            // enddatetime case of a listener created by bind.
                                                            holder.endDateTimeButton.callOnClick();

                                                            break;
                                                        case 1:
                                                            showValuePicker();

                                                            break;
                                                        case 2:
                                                            // Cancelling clears the slot's change flag, sets
                                                            // state -1 and stamps the end date. saveTasks later
                                                            // persists state -1 tasks without adding data rows.
                                                            changeFlags[position] = 0;
                                                            currentTask.setStateReady(-1);
                                                            currentTask.setEndDate(new Date());

                                                            activity.highlightWheel(1);

                                                            activity.showSnack(R.string.snackcancelstatesaved, 8, activity.hintsOff);

                                                            break;
                                                    }
                                                }


                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .setSingleChoiceItems(
                                            items,
                                            initialChoice,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    chosen[0] = true;
                                                    choice [0] = i;
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else {
                            activity.showSnack(R.string.notestatechange, 8, false);
                        }

                        break;
                    // Shows a note-title dialog; its OK listener has an empty body, so pressing OK
                    // only dismisses the dialog.
                    case R.id.noteswheeltarget:
                        View dayView = LayoutInflater.from(activity).inflate(R.layout.noteswheeltitledialog, null);
                        AlertDialog.Builder builderDayView =
                                new AlertDialog.Builder(activity);
                        builderDayView.setView(dayView);

                        final AlertDialog alertDayDialog;

                        alertDayDialog = builderDayView.setCancelable(false)
                                .setTitle(R.string.notetitle)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                .create();

                        alertDayDialog.show();

                        break;

                    case R.id.startdatetime: {
                        // Set before any picker or snackbar appears, so the poll loop posted at
                        // the end of this case keeps waiting.
                        pickerActive = true;
                        startDate = tasks.get(currentIndex).getStartDate();
                        endDate = tasks.get(currentIndex).getEndDate();
                        final Handler postHandler = new Handler();

                        // An existing start date needs confirmation in an indefinite snackbar; the
                        // picker opens only from its OK action, and tapping the text dismisses it
                        // and ends the poll below.
                        if (startDate != null) {
                            // The snackbar text may take up to 10 lines at 16 sp so the
                            // confirmation message is not cut short.
                            final Snackbar snackbar1 =
                                    Snackbar.make(activity.findViewById(R.id.main_content),
                                            activity.getString(R.string.taskstartdatebeforenotnull),
                                            Snackbar.LENGTH_INDEFINITE);
                            TextView snackbarText = (snackbar1.getView())
                                    .findViewById(R.id.snackbar_text);
                            snackbarText.setMaxLines(10);
                            snackbarText.setTextSize(16);
                            snackbar1.setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The initial picker time is 120000 ms, two minutes, after
                                    // now; a tap at 09:00:00 opens the picker at 09:02:00.
                                    startDate = new Date(new Date().getTime() + 120000);
                                    calendar.setTime(startDate);
                                    activity.showDateTimePicker(calendar);
                                    snackbar1.dismiss();
                                }
                            });
                            snackbarText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    pickerActive = false;
                                    postHandler.removeCallbacksAndMessages(null);
                                    snackbar1.dismiss();
                                }
                            });
                            snackbar1.show();

                        } else if (startDate == null) {
                            // With no start date yet, the picker opens directly at now plus two
                            // minutes, with no confirmation step.
                            Date currDate = new Date();
                            Date time = new Date(currDate.getTime() + 120000);
                            calendar.setTime(time);
                            activity.showDateTimePicker(calendar);
                        }

                        // Poll until the date-time picker has been closed
                        final Runnable myRunnable=new Runnable() {
                            @Override
                            public void run() {
                                // pickerActive is static and is cleared from outside through
                                // setPickerActive(false); until then this reschedules itself every
                                // 100 ms on the main thread, unless the snackbar text removes it.
                                if (pickerActive) {
                                    postHandler.postDelayed(this, 100);
                                }
                                else {

                                    Date currDate = new Date();
                                    // The picked time is read from the activity's calendar; the
                                    // local calendar field only carried the initial value.
                                    startDate = activity.getCalendar().getTime();

                                    // Four cases, split by whether an end date exists and whether
                                    // the pick falls before or after now. A pick exactly equal to
                                    // now matches none of them and leaves the dates unchanged.
                                    // Without an end date, a past pick is replaced by the current
                                    // time and a future pick is kept; both put the task in state
                                    // 0.
                                    if (startDate.before(currDate) && endDate == null) {

                                        currentTask.setStartDate(new Date());
                                        currentTask.setStateReady(0);
                                        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content),
                                                    activity.getString(R.string.taskstartdatebefore),
                                                    Snackbar.LENGTH_LONG);
                                            snackbar.show();

                                    } else if (startDate.after(currDate) && endDate == null) {

                                        currentTask.setStartDate(startDate);
                                        currentTask.setStateReady(0);

                                    } else if (endDate != null && startDate.before(currDate)) {

                                        // The interval has to be read before setStartDate
                                        // overwrites the start, or it would come out as zero.
                                        // Example: stored 10:00 to 12:00 gives 2 h; a past pick at
                                        // 13:00 yields now to 2 h later, so the task keeps its length.
                                        long interval = currentTask.getEndDate().getTime()
                                                - currentTask.getStartDate().getTime();

                                        currentTask.setStartDate(currDate);
                                        currentTask.setEndDate(new Date(interval + currDate.getTime()));
                                        currentTask.setStateReady(1);
                                        currentTask.setStatusByTimeDown(false);

                                        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content),
                                                activity.getString(R.string.taskstartdateafterenddate),
                                                Snackbar.LENGTH_SHORT);
                                        snackbar.show();

                                    } else if (endDate != null && startDate.after(currDate)) {

                                        // A future pick with an existing end moves the task to
                                        // start at the pick while keeping its length. For example,
                                        // 10:00 to 12:00 moved to 15:00 becomes 15:00 to 17:00.
                                        // The task then goes to state 1.
                                        long interval = currentTask.getEndDate().getTime()
                                                - currentTask.getStartDate().getTime();

                                        currentTask.setStartDate(startDate);
                                        currentTask.setEndDate(new Date(interval + startDate.getTime()));
                                        currentTask.setStateReady(1);
                                        currentTask.setStatusByTimeDown(false);

                                        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content),
                                                activity.getString(R.string.taskstartdateafterenddate),
                                                Snackbar.LENGTH_SHORT);
                                        snackbar.show();
                                    }

                                    // The entry is put back and the wheel refreshed even when no
                                    // branch changed the task.
                                    tasks.put(currentIndex, currentTask);

                                    activity.highlightWheel(1);

                                    activity.refreshWheelList();
                                }
                            }
                        };
                        postHandler.post(myRunnable);

                        break;
                    }

                    case R.id.enddatetime:
                        // The end-date flow needs a start date; without one it only shows the
                        // taskstartdatenull snackbar and never sets pickerActive.
                        startDate = tasks.get(currentIndex).getStartDate();
                        endDate = tasks.get(currentIndex).getEndDate();

                        if (startDate == null) {

                            Snackbar snackbar = Snackbar
                                    .make(activity.findViewById(R.id.main_content),
                                            activity.getString(R.string.taskstartdatenull),
                                            Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        } else {
                            pickerActive = true;
                            // Handler() binds to the looper of the thread running the click, which
                            // is the main thread, so the poll loop runs there too.
                            final Handler postHandler = new Handler();
                            // With no end date yet, the picker starts two minutes after the later
                            // of now and the start. A start at 14:00 seen at 13:00 opens at 14:02;
                            // a start at 12:00 seen at 13:00 opens at 13:02.
                            if (endDate == null) {

                                if (startDate.before(new Date())) {

                                    endDate = new Date(new Date().getTime() + 120000);
                                } else if (startDate.after(new Date())) {

                                    endDate = new Date(startDate.getTime() + 120000);
                                }
                                calendar.setTime(endDate);
                                activity.showDateTimePicker(calendar);
                            } else {

                                // An existing end date needs confirmation, as in the start flow.
                                // OK opens the picker at now plus two minutes, while tapping the
                                // text clears pickerActive and removes the pending poll.
                                final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.main_content),
                                                activity.getString(R.string.taskenddatebeforenotnull),
                                                Snackbar.LENGTH_INDEFINITE);
                                TextView snackbarText = (snackbar.getView())
                                        .findViewById(R.id.snackbar_text);
                                snackbarText.setMaxLines(10);
                                snackbarText.setTextSize(16);
                                snackbar.setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        endDate = new Date(new Date().getTime() + 120000);
                                        calendar.setTime(endDate);
                                        activity.showDateTimePicker(calendar);
                                        snackbar.dismiss();
                                    }
                                });
                                snackbarText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        pickerActive = false;
                                        postHandler.removeCallbacksAndMessages(null);
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                            }

                            // Poll until the date-time picker has been closed
                            final Runnable myRunnable=new Runnable() {
                                @Override
                                public void run() {
                                    if (pickerActive) {
                                        postHandler.postDelayed(this, 100);
                                    }
                                    else {

                                        Date currDate = new Date();
                                        endDate = activity.getCalendar().getTime();

                                        // The checks run in order: a pick before now is rejected
                                        // first, then a pick before the start. Only a pick after
                                        // both is stored, which also sets state 1. Example: with a
                                        // start of 14:00 and now at 13:00, a pick of 13:30 is not
                                        // in the past but comes before the start, so only the
                                        // taskendbeforestartdate message appears.
                                        if (endDate.before(currDate)) {

                                            Snackbar.make(activity.findViewById(R.id.main_content),
                                                    activity.getString(R.string.taskenddatebeforecurrent),
                                                    Snackbar.LENGTH_SHORT).show();

                                        } else if (endDate.before(startDate)) {

                                            Snackbar.make(activity.findViewById(R.id.main_content),
                                                    activity.getString(R.string.taskendbeforestartdate),
                                                    Snackbar.LENGTH_SHORT).show();

                                        }
                                        else if (endDate.after(startDate) && endDate.after(currDate)) {

                                            currentTask.setEndDate(endDate);
                                            currentTask.setStateReady(1);
                                            currentTask.setStatusByTimeDown(false);

                                        }

                                        // A rejected pick leaves the task unchanged, but the task
                                        // is still put back and the wheel refreshed.
                                        tasks.put(currentIndex, currentTask);

                                        activity.highlightWheel(1);

                                        activity.refreshWheelList();
                                    }
                                }
                            };
                            postHandler.post(myRunnable);
                        }

                        break;
                    default:
                }
            }
        };
    }

    public static void setDialogShown(boolean dialogShown) {
        TaskSlotBinder.dialogShown = dialogShown;
    }

    /**
     * Re-fetches the change flags from the repository, replacing the array that the listeners and
     * persistChanges use.
     */
    public void reloadChangeFlags () {

        changeFlags = repository.getDataIntValues();
    }

    /**
     * Re-fetches the per-slot values, replacing the array that the value picker, history rendering
     * and prepareRepository use.
     */
    public void reloadBallValues () {

            ballValues = repository.getDataIntValuesOffset();
    }

    /**
     * Writes tasks back in two passes. In the first pass, a task in state 2 adds data and mood
     * rows through prepareRepository and saves them; then, as for a task in state -1, it runs
     * persistChanges and is saved at its key. Other states are skipped. In the second pass, tasks
     * in state 0 or 1 take their end data id from element 0 of repository.getLastDataRow() and are
     * saved. Because that pass runs second, it picks up a row the first pass may have just added.
     */
    public void saveTasks(Context context) {

        for(Integer i: tasks.keySet()) {
            // Each task in state 2 runs prepareRepository once, so two such tasks add two data
            // records.
            if (tasks.get(i).getStateReady() == 2) {
                prepareRepository();
                repository.saveDataRows(activity);
                repository.saveMoodRows(activity);
            } else if (tasks.get(i).getStateReady() != -1) {
                continue;
            }

            // Reached only for states 2 and -1; the continue above skips every other state.
            persistChanges();

            repository.getTasks().set(i, tasks.get(i));

            repository.saveTask(activity, tasks.get(i), i, false);
        }

        for(Integer i: tasks.keySet()) {
            if (tasks.get(i).getStateReady() != 0 && tasks.get(i).getStateReady() != 1) {
                continue;
            }
            else {
                MoodDataStore.TaskRecord currTask = tasks.get(i);
                // The end data id comes from element 0 of the repository's last data row at the
                // moment this task is saved.
                currTask.setEndDataId(Integer.valueOf(repository.getLastDataRow()[0]));

                repository.getTasks().set(i, currTask);
                repository.saveTask(activity, tasks.get(i), i, false);
            }
        }
    }

    /**
     * Unlike the constructor, the else branch covers every case except the owner in normal mode,
     * so non-owners also get getTasksByType(200, 2). currentTask and currentIndex are not
     * recomputed here; the next bind recomputes them.
     */
    public void loadTasks () {

        if (activity.getCurrentUserId().equals(activity.getOwnerId())
                && !activity.isHistoryMode())
        {
            tasks = repository.getTasksByType(100, 0);
        }
        else
        {
            tasks = repository.getTasksByType(200, 2);
        }


        reloadBallValues();
        reloadChangeFlags();
    }

    /**
     * Passes the change flags to the repository as pending values, then branches on
     * repository.isAllZero(): true clears the last saved value, and false saves the last data id.
     * saveTasks calls this for each task in state 2 or -1.
     */
    public void persistChanges() {

        repository.setPendingIntValues(changeFlags);


        if (repository.isAllZero()) {
            repository.clearLastSavedValue();
        } else {
            repository.saveLastDataId();
        }
    }

    /**
     * Draws the current task into the holder and stores the holder for the state dialog. The map
     * is refilled and currentTask found before any label is built, because every label reads
     * currentTask.
     */
    @Override
    public void bind(RecyclerView.ViewHolder h) {

        holder = (Type1RowFactory.TasksTargetsHolder) h;

        // Applies the static clearPending request once: the first bind after it was set clears the
        // text, and later binds leave the text alone.
        if (clearPending) {
            holder.tasksTargetsText.setText(null);
            clearPending = false;
        }


        // In history mode the four buttons get no listeners, so the row is display-only.
        if (!activity.isHistoryMode()) {
            holder.targetButton.setOnClickListener(createButtonListener());
            holder.startDateTimeButton.setOnClickListener(createButtonListener());
            holder.endDateTimeButton.setOnClickListener(createButtonListener());
            holder.stateReadyButton.setOnClickListener(createButtonListener());

        } else {
            holder.targetButton.setOnClickListener(null);
            holder.startDateTimeButton.setOnClickListener(null);
            holder.endDateTimeButton.setOnClickListener(null);
            holder.stateReadyButton.setOnClickListener(null);
        }

        // An empty map, such as the one the constructor leaves for non-owners, is refilled based
        // on the mode alone.
        if (tasks.size() == 0) {
            if (!activity.isHistoryMode())
            {
                tasks = repository.getTasksByType(100, 0);
            }
            else if (activity.isHistoryMode())
            {
                tasks = repository.getTasksByType(200, 2);
            }
        }

        for(Integer i: tasks.keySet()) {
            if (tasks.get(i).getTitle() == position) {
                currentTask = tasks.get(i);
                currentIndex = i;
            }
        }

        if (WheelYourHappy.getAdultTextTrue()) {

            // The short label for this slot replaces the title only when getAdultTextTrue() is
            // true; otherwise the title keeps its existing text.
            holder.title.setText(MainActivity.shortLabels.get(position));
        }

        // The value -100 marks no status and suppresses both the direction word and the plus sign.
        // Normal mode uses the end value minus the start value; history mode uses the end value
        // minus ballValues at the task's title. Start 3 and end 7 give 4, shown with the grow
        // label and (+4). Start 5 and end 3 give -2, shown with the down label and (-2). Equal
        // values give (0) with no direction word.
        int status = -100;
        if (!activity.isHistoryMode()) {
            status = currentTask.getEndValue() - currentTask.getStartValue();
        } else {
            if (!activity.isHistoryMode()) {
                status = -100;
            } else {
                int endValue = currentTask.getEndValue();
                int startValue = ballValues[currentTask.getTitle()];
                status = endValue - startValue;
            }
        }

        summary = new StringBuilder();
        summary.append(activity.getString(R.string.target));
        summary.append(" ");

        if (status != -100 && status < 0) {
            summary.append(activity.getString(R.string.down));
        } else if (status != -100 && status > 0) {
            summary.append(activity.getString(R.string.grow));
        }
        summary.append(" ");

        // The displayed start value comes from the same source as the status: the task in normal
        // mode and ballValues in history mode.
        if (!activity.isHistoryMode()) {
            summary.append(String.format(android.content.res.Resources.getSystem()
                            .getConfiguration().locale,
                    "%d", currentTask.getStartValue()));
        } else if (activity.isHistoryMode()) {
            summary.append(String.format(android.content.res.Resources.getSystem()
                            .getConfiguration().locale,
                    "%d", ballValues[currentTask.getTitle()]));
        }

        summary.append(" ");
        summary.append(activity.getString(R.string.to));
        summary.append(" ");
        summary.append(String.format(android.content.res.Resources.getSystem().getConfiguration().locale,
                "%d", currentTask.getEndValue()));
        summary.append(" ");
        summary.append(activity.getString(R.string.balls));
        summary.append(" ");
        summary.append("--> ");
        summary.append("(");
        if (status != -100 && status > 0) {
            summary.append("+");
        }
        summary.append(String
                .format(
                        android.content.res.Resources.getSystem().getConfiguration().locale,
                        "%d", status));
        summary.append(")");
        summary.append(" ");

        holder.targetButton.setText(summary);
        // The target line always gets the done icon, whatever the status.
        holder.targetButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);

        summary = new StringBuilder();
        summary.append(activity.getString(R.string.startdatetime));
        summary.append(" ");
        // A missing date shows the taskdatenull text with a close icon. A set date is formatted
        // with the default date-time format and gets a done icon.
        if (currentTask.getStartDate() == null) {
            summary.append(activity.getString(R.string.taskdatenull));
            holder.startDateTimeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white_24dp, 0, 0, 0);
        } else {
            summary.append(DateFormat.getDateTimeInstance().format(currentTask.getStartDate()));
            holder.startDateTimeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);
        }

        holder.startDateTimeButton.setText(summary);

        summary = new StringBuilder();
        summary.append(activity.getString(R.string.enddatetime));
        summary.append(" ");
        if (currentTask.getEndDate() == null) {
            summary.append(activity.getString(R.string.taskdatenull));
            holder.endDateTimeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white_24dp, 0, 0, 0);
        } else {
            summary.append(DateFormat.getDateTimeInstance().format(currentTask.getEndDate()));
            holder.endDateTimeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);
        }

        holder.endDateTimeButton.setText(summary);

        summary = new StringBuilder();
        summary.append(activity.getString(R.string.stateready));
        summary.append(" ");
        // States map to labels: -1 to taskstatecancel, 0 to tasknotstated, 1 to taskstateon and 2
        // to taskstatedownstate. States -1 and 0 show a close icon and states 1 and 2 a done icon.
        // Any other value leaves only the prefix and whatever icon was there before.
        switch (currentTask.getStateReady()) {
            case -1:
                summary.append(activity.getString(R.string.taskstatecancel));
                holder.stateReadyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white_24dp, 0, 0, 0);
                break;
            case 0:
                summary.append(activity.getString(R.string.tasknotstated));
                holder.stateReadyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white_24dp, 0, 0, 0);
                break;
            case 1:
                summary.append(activity.getString(R.string.taskstateon));
                holder.stateReadyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);
                break;
            case 2:
                summary.append(activity.getString(R.string.taskstatedownstate));
                holder.stateReadyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);
                break;
        }

        holder.stateReadyButton.setText(summary);

        // The Done action is set on every bind, whatever the mode.
        holder.tasksTargetsText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        summary = new StringBuilder();
        // Three layouts follow: normal viewing, normal text editing and history. Only the editing
        // branch and the read-only history branch reach the end of the method and hide the three
        // buttons; the others return early with the buttons visible.
        if (!activity.isHistoryMode()) {
            if (!activity.isTextEditing()) {
                // Text is shown only when it is non-null and non-empty; otherwise the field is
                // cleared and shows the hinttasktext hint.
                if (currentTask.getTaskText() != null && !currentTask.getTaskText().equals("")) {
                    holder.tasksTargetsText.setHint("");
                    summary.append(currentTask.getTaskText());
                    holder.tasksTargetsText.setText(summary);
                } else {
                    holder.tasksTargetsText.setText("");
                    holder.tasksTargetsText.setHint(R.string.hinttasktext);
                }

                // The density is compared in tenths. A density of 2.0 gives 20 and picks the
                // taller height, while 1.5 gives 15 and 1.59 truncates to 15, so both pick the
                // shorter height. The chosen height is then multiplied by uiScale.
                if ((int) (MainActivity.screenDensity * 10f) > 15) {
                    holder.scrollView.getLayoutParams().height
                            = (int) (278f * MainActivity.uiScale);
                } else {
                    holder.scrollView.getLayoutParams().height
                            = (int) (201f * MainActivity.uiScale);
                }

                holder.scrollView.fullScroll(View.FOCUS_UP);
                holder.scrollView.fullScroll(View.FOCUS_UP);

                // The field is enabled just long enough to take focus and put the cursor at 0. It
                // is then disabled and greyed, so it shows the text from the top without accepting
                // input.
                holder.tasksTargetsText.setEnabled(true);
                holder.tasksTargetsText.setFocusable(true);
                holder.tasksTargetsText.requestFocus();
                holder.tasksTargetsText.setCursorVisible(true);
                holder.tasksTargetsText.setSelection(0);
                holder.tasksTargetsText.setEnabled(false);
                holder.tasksTargetsText.setTextColor(Color.DKGRAY);

                holder.startDateTimeButton.setVisibility(View.VISIBLE);
                holder.endDateTimeButton.setVisibility(View.VISIBLE);
                holder.stateReadyButton.setVisibility(View.VISIBLE);

                // Returning here keeps the date and state buttons visible, because the GONE calls
                // at the end are skipped.
                return;
            } else {
                // Editing mode: no hint, a shorter scroll area, and enabled black text with the
                // cursor at the end, so typing continues after the existing text.
                if (currentTask.getTaskText() != null && !currentTask.getTaskText().equals("")) {
                    holder.tasksTargetsText.setHint("");
                    summary.append(currentTask.getTaskText());
                    holder.tasksTargetsText.setText(summary);
                } else {
                    holder.tasksTargetsText.setText("");
                    holder.tasksTargetsText.setHint("");
                }

                if ((int) (MainActivity.screenDensity * 10f) > 15) {
                    holder.scrollView.getLayoutParams().height
                            = (int) (236f * MainActivity.uiScale);
                } else {
                    holder.scrollView.getLayoutParams().height
                            = (int) (193f * MainActivity.uiScale);
                }

                holder.scrollView.fullScroll(View.FOCUS_DOWN);

                holder.tasksTargetsText.setEnabled(true);
                holder.tasksTargetsText.setFocusable(true);
                holder.tasksTargetsText.setCursorVisible(true);
                holder.tasksTargetsText.setTextColor(Color.BLACK);

                holder.tasksTargetsText.requestFocus();
                holder.tasksTargetsText.setSelection(holder.tasksTargetsText.getText().
                        toString().length());
            }
        } else {

            // History mode shows the nodescriptiontask hint when the text is null or empty.
            if (currentTask.getTaskText() != null && !currentTask.getTaskText().equals("")) {
                holder.tasksTargetsText.setHint("");
                summary.append(currentTask.getTaskText());
                holder.tasksTargetsText.setText(summary);
            } else {
                holder.tasksTargetsText.setText("");
                holder.tasksTargetsText.setHint(R.string.nodescriptiontask);
            }

            // A history row that does not open read-only looks like the normal view but with black
            // text, and returns with the buttons visible. The read-only case uses the tallest
            // area, puts the cursor at the end and falls through to hide the buttons.
            if (!activity.shouldOpenReadOnly()) {

                if ((int) (MainActivity.screenDensity * 10f) > 15) {
                    holder.scrollView.getLayoutParams().height
                            = (int) (278f * MainActivity.uiScale);
                } else {
                    holder.scrollView.getLayoutParams().height
                            = (int) (201f * MainActivity.uiScale);
                }

                holder.scrollView.fullScroll(View.FOCUS_UP);
                holder.scrollView.fullScroll(View.FOCUS_UP);

                holder.tasksTargetsText.setEnabled(true);
                holder.tasksTargetsText.setFocusable(true);
                holder.tasksTargetsText.requestFocus();
                holder.tasksTargetsText.setCursorVisible(true);
                holder.tasksTargetsText.setSelection(0);
                holder.tasksTargetsText.setEnabled(false);
                holder.tasksTargetsText.setTextColor(Color.BLACK);

                holder.startDateTimeButton.setVisibility(View.VISIBLE);
                holder.endDateTimeButton.setVisibility(View.VISIBLE);
                holder.stateReadyButton.setVisibility(View.VISIBLE);

                return;
            } else {

                if ((int) (MainActivity.screenDensity * 10f) > 15) {
                    holder.scrollView.getLayoutParams().height
                            = (int) (423f * MainActivity.uiScale);
                } else {
                    holder.scrollView.getLayoutParams().height
                            = (int) (417f * MainActivity.uiScale);
                }

                holder.scrollView.fullScroll(View.FOCUS_DOWN);

                holder.tasksTargetsText.setEnabled(true);
                holder.tasksTargetsText.setFocusable(true);
                holder.tasksTargetsText.setCursorVisible(true);
                holder.tasksTargetsText.setTextColor(Color.BLACK);

                holder.tasksTargetsText.requestFocus();
                holder.tasksTargetsText.setSelection(holder.tasksTargetsText.getText().
                        toString().length());
                holder.tasksTargetsText.setEnabled(false);
            }
        }

        // Reached only by the text-editing branch and the read-only history branch.
        holder.startDateTimeButton.setVisibility(View.GONE);
        holder.endDateTimeButton.setVisibility(View.GONE);
        holder.stateReadyButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Fixed count reported through ItemCounter, independent of the size of the task map.
        return 3;
    }

    /**
     * Appends a data record, fills it with the current ballValues and stamps it, then runs the
     * mood steps in the order shown. saveTasks calls this once for each task in state 2, before
     * saving the data and mood rows.
     */
    public void prepareRepository() {

        repository.addDataRecord();
        repository.updateDataValues(ballValues);
        repository.stampDataNow();
        repository.addMoodFromData();
        repository.stampMoodNow();
    }

    /**
     * Returns the field itself, so changes a caller makes to the map are what saveTasks later
     * writes.
     */
    public Map<Integer, MoodDataStore.TaskRecord> getTasks() {

        return tasks;
    }

    public MoodDataStore.TaskRecord getCurrentTask() {

        return currentTask;
    }

    /**
     * Null until the first bind, and afterwards the holder from the most recent bind.
     */
    public Type1RowFactory.TasksTargetsHolder getHolder() {

        return holder;
    }
}
