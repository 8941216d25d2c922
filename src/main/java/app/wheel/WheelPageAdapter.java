/*
 * Turns clicks on a wheel page's button row into calls on the shared MoodDataStore and
 * MainActivity, and redraws the row to match. bind copies the static currentPage into pageType,
 * then sets texts, colors and visibility from editMode, confirmMode and historyMode, and attaches
 * fresh listeners built by createClickListener. Each listener runs a branch picked by pageType and
 * the clicked view id. When the branch leaves actionPending set, editMode flips at the end of the
 * click. History playback chains posted Handler runnables: they capture two consecutive records,
 * interpolate between them frame by frame into the static anim arrays, and re-click the slideshow
 * button to take the next step.
 */
package app.wheel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.adapter.callbacks.ItemBinder;
import app.adapter.callbacks.ItemCounter;
import app.recycler.ButtonRowFactory;
import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.MoodDataStore;
import ru.elravio.lifebalance12.R;
import ru.elravio.lifebalance12.WheelYourHappy;

/**
 * This class binds the button row under the three wheel pages. Page 0 goes with WheelEditBinder, 1
 * with TaskSlotBinder and 2 with MoodEditBinder. Most state is static and shared by every instance,
 * and each constructor call resets it.
 */
public class WheelPageAdapter implements ItemBinder {


    /**
     * Filled only by the page 0 slideshow. Index 0 holds the offset integer values of the record
     * shown now, and index 1 holds those of the next record. Comparing the two element by element
     * sets changeMarks. Each step clears the list before adding, so after a capture it holds
     * exactly two arrays.
     */
    public static List<int[]> wheelSnapshots;
    /**
     * Pairs the current and next record the same way as wheelSnapshots, but its values come from
     * getDataIntValues. It is only cleared and written when the current user is the owner, so for
     * other users it keeps whatever an earlier step left in it.
     */
    public static List<int[]> targetSnapshots;
    /**
     * Holds the integer mood values of the current record (index 0) and the next record (index 1)
     * during a slideshow. Page 2 compares the two to set moodChangeMarks and to decide which mood
     * values are interpolated and which are held.
     */
    public static List<int[]> moodSnapshots;

    /**
     * Two arrays of 13 marks, each -1 after construction. A page 0 capture checks indexes 0 to 11:
     * the first array gets 2 where the value differs between the two records and -1 where it does
     * not, and the second array gets 1 or 0. Index 12 is never rewritten, so it keeps -1.
     * Arrays.asList gives a fixed-size list, but the arrays inside it can still be written.
     */
    public static List<int[]> changeMarks;
    /**
     * Two arrays of 14 marks for the mood wheel. After a page 2 capture, the first array holds 2
     * for a changed value and 3 for an unchanged one, and the second holds 1 or 0. Indexes 12 and
     * 13 are set to 0 in both arrays, whatever the records hold.
     */
    public static List<int[]> moodChangeMarks;

    /**
     * Interpolated base wheel values written by the page 0 frame loop. Only indexes 0 to 11 are
     * written, so index 12 keeps the 0 set by the constructor.
     */
    public static float[] animWheelValues = new float[13];
    /**
     * Interpolated sum of change and base values for indexes 0 to 11. The frame loop writes it
     * only when the current user is the owner.
     */
    public static float[] animChangeValues = new float[13];
    /**
     * Interpolated mood values for all 14 indexes. An unchanged value holds its start value, and a
     * changed value at index 12 or 13 is forced to 0.
     */
    public static float[] animMoodValues = new float[14];

    /**
     * Set by the history button and cleared by the return button. While it is true, bind shows the
     * playback controls in place of the edit buttons, and the end of each click freezes the wheel
     * list instead of redrawing it.
     */
    public static boolean historyMode;
    /**
     * Playback length taken from the seek bar. The seek bar listener never lets it drop below the
     * width of dateRange, and the timing code rounds it down to a whole multiple of that width.
     * After each played step it becomes playbackSpeed times the gap between dateRange[1] and the
     * number in column 0 of the last row.
     */
    public static int sliderProgress;
    /**
     * Pending values captured for the owner during page 0 playback: index 0 for the current record
     * and index 1 for the next. When a step ends, index 1 is written back into the store.
     */
    public static List<List<String>> eventLists;
    /**
     * This class only ever sets it to false. When a frame finds it true, the page 0 or page 2
     * frame loop jumps elapsed to totalFrames and ends the step at once. If a later record exists,
     * the slideshow then stops with its own snack.
     */
    public static boolean stopRequested;
    /**
     * The frame loops advance only while this is false; otherwise they poll every 10 ms. After
     * each advanced frame, a runnable posted 2 ms later sets it to true. Outside the constructor
     * this class never sets it back to false, so every further frame waits until it is cleared.
     */
    public static boolean animationPaused;
    /**
     * Fraction of the current step already played, elapsed divided by totalFrames. With
     * totalFrames 200 and elapsed 50 it is 0.25. It is updated after the values are drawn, so each
     * frame interpolates with the previous frame's fraction, and the first frame uses 0.
     */
    public static float animProgress;
    /**
     * True while a slideshow is starting or stepping. Together with slideshowRunning, it makes
     * bind disable and detach the date, seek bar, return and slideshow controls.
     */
    public static boolean slideshowActive;
    /**
     * Set when the return button leaves history mode. Only the constructor resets it.
     */
    public static boolean keyboardReturned;
    /**
     * Float base values, in offset form, of the current and next record. They are the start and
     * end points for animWheelValues.
     */
    List<float[]> baseValues;
    /**
     * Float mood values of the current and next record. They are the start and end points for
     * animMoodValues.
     */
    List<float[]> moodValues;
    /**
     * Float change values captured for the owner. They are added to baseValues to give the change
     * wheel's start and end points.
     */
    List<float[]> changeValues;
    /**
     * Owner-only task lists of the current and next record. Index 0 is put into the store before
     * animating, and index 1 when the step ends.
     */
    List<List<MoodDataStore.TaskRecord>> targetLists;
    /**
     * Data rows of the current and next record. Index 0 goes back into the store before the frame
     * loop starts, and index 1 replaces it when the step ends.
     */
    List<List<String[]>> targetHistory;
    /**
     * Mood rows of the current and next record, swapped into the store at the same points as
     * targetHistory.
     */
    List<List<String[]>> historyRecords;
    /**
     * Milliseconds one history step takes. It is sliderProgress integer-divided by the dateRange
     * width; a result below 1 becomes 1000, and any other result is multiplied by 1000. Example:
     * sliderProgress 30 with width 10 gives 3, so 3000 ms and totalFrames 300.
     */
    long msPerStep;
    /**
     * Number of frames played in the current step. It is reset to 0 after each capture and
     * compared with totalFrames to end the step.
     */
    long elapsed;
    /**
     * Result of isAllZero for the current record (index 0) and the next record (index 1), captured
     * only for the owner.
     */
    boolean []historyFlags={false,false};
    /**
     * True from the first timing calculation until playback stops. While it is true, chained
     * slideshow clicks skip the timing calculation, and clicks do not refresh the wheel list at
     * their end.
     */
    boolean slideshowRunning;
    /**
     * currentPage is the page of the last clicked row and is what bind reads. playbackSpeed is the
     * number of seek bar units per history step: sliderProgress integer-divided by the dateRange
     * width.
     */
    private static int currentPage, playbackSpeed;
    /**
     * Set by each click branch that starts or finishes an edit. If it is still true at the end of
     * the click, editMode toggles. Branches that find nothing to edit clear it, so the row stays
     * in its current mode.
     */
    private static boolean actionPending = false;
    /**
     * True when the edit was started with button1 (editing wheel values) and false when it was
     * started with button2 (an item view or a target list). In edit mode, the next button click
     * uses it to choose between saving or undoing values and closing the item view.
     */
    private static boolean confirmMode = true;
    /**
     * Shared by every row. When it is false, button1 and button2 start an edit; when it is true,
     * they cancel or save it.
     */
    private static boolean editMode;
    /**
     * Delay between animation frames in milliseconds. With 10 ms, a 3000 ms step runs 300 frames.
     */
    private static long frameDelay;
    /**
     * msPerStep divided by frameDelay. It is 0 when the dateRange width is 0, which makes each
     * step end on its first frame.
     */
    private static long totalFrames;
    /**
     * After the date picker opens, a runnable checks this every 100 ms. The page 0 continuation
     * runs only once setDateSelectPending(false) has cleared it.
     */
    private static boolean dateSelectPending;
    /**
     * On page 1, lets the end of a button1 click toggle editMode while confirmMode is true. It is
     * cleared when there is no dated data to edit, so the row stays in view mode.
     */
    private boolean targetsTouched = false;
    private boolean clicked;
    boolean playbackEnded;
    /**
     * dateRange holds two bounds returned by the store. Their difference divides all the timing
     * math and is the seek bar's lower limit. savedSnapshot holds the integer values taken when a
     * value edit starts, so the save click can tell whether anything changed.
     */
    private int[] dateRange, savedSnapshot = new int[13];
    /**
     * Singleton store. Every read and write of rows, values and tasks in this class goes through
     * it.
     */
    private MoodDataStore wheelRepo;
    /**
     * Host activity, used for snacks, item views, the action bar and list refresh.
     */
    private MainActivity activity;
    /**
     * Page this row acts for. The constructor sets it, but every bind overwrites it with
     * currentPage.
     */
    private int pageType;
    /**
     * Top item of the activity, cast to the page's binder type when an item view is closed or
     * saved.
     */
    private ItemCounter fragment;

    /**
     * Row views set by bind. Click branches that touch holder only work after bind has run.
     */
    public ButtonRowFactory.ButtonRowHolder holder;

    /**
     * Puts the shared state into idle view mode: no wheel is drawn in edit form, the page is 0,
     * history and date selection are off, the snapshot lists are empty, all marks are -1 and
     * playback timing is zero. editMode, confirmMode and actionPending are not reset here, so an
     * edit in progress survives a new instance.
     */
    public WheelPageAdapter(Context c, int pageType) {
        playbackSpeed = 1;
        if (wheelRepo == null)
            wheelRepo = MoodDataStore.getInstance();
        // With all three draw flags off, no wheel is drawn in edit form until a button1 or button2
        // click turns one on.
        WheelYourHappy.setDrawBaseWheelTrue(false);
        WheelYourHappy.setDrawChangiesWheelTrue(false);
        WheelYourHappy.setDrawMoodWheelTrue(false);
        // currentPage becomes 0 whatever pageType is. Since bind copies currentPage into pageType,
        // a row built for page 1 or 2 acts as page 0 unless setCurrentPage runs before it is
        // bound.
        currentPage = 0;
        // The Context passed in must be a MainActivity, or this cast throws.
        activity = (MainActivity) c;
        this.pageType = pageType;
        fragment = null;
        holder = null;
        historyMode = false;
        sliderProgress = 0;
        dateSelectPending = false;
        dateRange = null;
        // These static lists are replaced, so any other instance loses the snapshots it captured.
        WheelPageAdapter.wheelSnapshots = new ArrayList<>();
        WheelPageAdapter.targetSnapshots = new ArrayList<>();
        WheelPageAdapter.moodSnapshots = new ArrayList<>();
        baseValues = new ArrayList<>();
        changeValues = new ArrayList<>();
        moodValues = new ArrayList<>();
        targetLists = new ArrayList<>();
        targetHistory = new ArrayList<>();
        eventLists = new ArrayList<>();
        historyRecords = new ArrayList<>();
        int i;
        int[] values = new int[13];
        int[] values1 = new int[13];
        int[] values2 = new int[13];
        int[] values3 = new int[13];
        int[] moodValues = new int[14];
        int[] moodValues1 = new int[14];
        // -1 in every slot is the empty-mark state that a slideshow capture overwrites.
        for (i = 0; i < 13; i++) {
            values[i] = -1;
            values1[i] = -1;
            values2[i] = -1;
            values3[i] = -1;
        }
        for (i = 0; i < 14; i++) {
            moodValues[i] = -1;
            moodValues1[i] = -1;
        }
        // Arrays.asList wraps the two arrays in a fixed-size list. The capture code writes into
        // these arrays in place and never adds to the list.
        changeMarks = Arrays.asList(values, values1);
        Arrays.asList(values2, values3);
        moodChangeMarks = Arrays.asList(moodValues, moodValues1);
        for (i = 0; i < 13; i++) {
            animWheelValues[i] = 0;
            animChangeValues[i] = 0;
        }
        for (i = 0; i < 14; i++) {
            animMoodValues[i] = 0;
        }
        // Playback timing starts at zero, and totalFrames stays 0 until a slideshow computes it.
        msPerStep = 0;
        elapsed = 0;
        animationPaused = false;
        animProgress = 0;
        frameDelay = 10;
        totalFrames = 0;
        historyFlags[0] = false;
        historyFlags[1] = false;
        stopRequested = false;
        slideshowActive = false;
        slideshowRunning = false;
        keyboardReturned = false;
    }

    /**
     * True between the click that starts an edit and the click that saves or cancels it. Other
     * classes read it through this accessor.
     */
    public static boolean isEditMode() {
        return editMode;
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    public static boolean isHistoryMode() {
        return historyMode;
    }

    /**
     * Builds a new listener that serves every button of the row and tells them apart by view id.
     * It reads this instance's pageType, holder and dateRange at click time, so a later bind of
     * the same instance changes what earlier listeners do.
     */
    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before the throttle has elapsed are ignored entirely. Clicks
                // that pass always restamp lastClickTime at the end, even when hasOwner is false
                // and nothing else runs.
                if (MainActivity.isThrottleElapsed()) {
                    if (activity.hasOwner()) {
                        // The clicked row's page becomes the shared current page, which the next
                        // bind copies into pageType.
                        currentPage = pageType;
                        clicked = true;
                        switch (pageType) {
                            case 0:
                                switch (v.getId()) {
                                    case R.id.button1:
                                        // Starting a value edit: the current offset values go into
                                        // savedSnapshot before addDataRecord, so the save click
                                        // can compare them with what the user set. The base wheel
                                        // is drawn in edit form and blinks, and the record time
                                        // resets.
                                        actionPending = true;
                                        if (!editMode) {
                                            confirmMode = true;
                                            activity.showSnack(R.string.noteforfillingwheel, 8, activity.hintsOff);
                                            savedSnapshot = wheelRepo.getDataIntValuesOffset();
                                            wheelRepo.addDataRecord();
                                            WheelYourHappy.setDrawBaseWheelTrue(true);
                                            WheelYourHappy.requestRedraw();
                                            WheelYourHappy.startBaseBlink();
                                            wheelRepo.resetDataTime();
                                            // Only for the owner, and only when some value is
                                            // non-zero, the store takes a value snapshot and
                                            // updates its flags.
                                            if (activity.getCurrentUserId().equals(activity.getOwnerId()) && (!wheelRepo.isAllZero())) {
                                                wheelRepo.saveValuesSnapshot();
                                                wheelRepo.updateFlags();
                                            }
                                        } else {
                                            // Cancel. In a value edit the added change is undone.
                                            // For the owner, the saved values are then restored,
                                            // unless everything is zero, in which case the last
                                            // saved value is cleared.
                                            WheelYourHappy.setDrawBaseWheelTrue(false);
                                            if (confirmMode) {
                                                wheelRepo.undoLastChange();
                                                if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                    if (!wheelRepo.isAllZero()) {
                                                        wheelRepo.restoreSavedValues();
                                                    } else
                                                        wheelRepo.clearLastSavedValue();
                                                }
                                                WheelYourHappy.requestRedraw();
                                            } else {
                                                // The top item must be a WheelEditBinder here, or the
                                                // cast throws. A null item skips only the reload,
                                                // and the item is still removed.
                                                fragment = (WheelEditBinder) activity.getCurrentItem();
                                                if (fragment != null)
                                                    ((WheelEditBinder) fragment).reloadText();
                                                activity.removeTopItem();
                                                activity.setDoneEditing(false);
                                                activity.setTextEditing(false);
                                                activity.setReadOnlyReturn(false);
                                                activity.setReadOnlyOpen(false);
                                            }
                                        }
                                        break;
                                    // Opens the item view for the last data record; in history
                                    // mode it opens read-only. With no dated record, actionPending
                                    // is cleared so editMode does not flip, and the hint appears
                                    // only outside history mode.
                                    case R.id.button2:
                                        actionPending = true;
                                        if (!editMode) {
                                            confirmMode = false;
                                            if (!wheelRepo.isDataDateEmpty()) {
                                                activity.addItemView(pageType);
                                                if (!activity.isHistoryMode())
                                                    activity.setDoneEditing(true);
                                                else if (activity.isHistoryMode())
                                                    activity.setReadOnlyReturn(true);

                                            } else {
                                                actionPending = false;
                                                if (!activity.isHistoryMode())
                                                    activity.showSnack(R.string.headerdatetext11set2, 3, false);

                                            }
                                        } else {
                                            // Save. Only when the values differ from savedSnapshot
                                            // is the record stamped, copied into a mood record and
                                            // both row sets saved. For the owner, flags and tasks
                                            // are synced, and pending values are set from the new
                                            // values, or cleared when all are zero. Unchanged
                                            // values are undone as on cancel, and a snack is
                                            // shown.
                                            if (confirmMode) {
                                                if (!Arrays.equals(savedSnapshot, wheelRepo.getDataIntValuesOffset())) {
                                                    WheelYourHappy.setDrawBaseWheelTrue(false);

                                                    wheelRepo.stampDataNow();
                                                    wheelRepo.addMoodFromData();
                                                    wheelRepo.stampMoodNow();
                                                    wheelRepo.saveDataRows(activity);
                                                    wheelRepo.saveMoodRows(activity);
                                                    if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                        wheelRepo.updateFlags();
                                                        wheelRepo.syncTasks(activity, 100);

                                                        if (!wheelRepo.isAllZero()) {
                                                            wheelRepo.setPendingIntValues(wheelRepo.getDataIntValues());
                                                        } else {
                                                            wheelRepo.clearLastSavedValue();
                                                        }
                                                    }
                                                } else {
                                                    wheelRepo.undoLastChange();
                                                    if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                        if (!wheelRepo.isAllZero()) {
                                                            wheelRepo.restoreSavedValues();
                                                        } else
                                                            wheelRepo.clearLastSavedValue();
                                                    }
                                                    activity.showSnack(R.string.headerdatetext113, 3, activity.hintsOff);
                                                }
                                            } else {
                                                // Closing a text edit. Outside history mode, the top
                                                // item must be a non-null WheelEditBinder, because
                                                // commitText is called on it directly before the
                                                // data rows are saved. In history mode nothing is
                                                // written; the view only closes and the edit flags
                                                // clear.
                                                if (!activity.isHistoryMode()) {
                                                    ((WheelEditBinder) activity.getCurrentItem()).commitText();
                                                    wheelRepo.saveDataRows(activity);
                                                }
                                                activity.removeTopItem();
                                                activity.setDoneEditing(false);
                                                activity.setTextEditing(false);
                                                activity.setReadOnlyReturn(false);
                                                activity.setReadOnlyOpen(false);
                                            }
                                        }
                                        break;
                                    // Enters history playback. For other users the action bar's Up
                                    // button is hidden, and the edit and history buttons are
                                    // hidden while the playback controls are shown. The date
                                    // button stays hidden here; bind shows it when the row is next
                                    // bound with historyMode set.
                                    case R.id.buttonhistory:
                                        actionPending = false;
                                        historyMode = true;
                                        if (!activity.getCurrentUserId().equals(activity.getOwnerId())) {

                                            activity.actionBar = activity.getSupportActionBar();
                                            if (activity.actionBar != null) {
                                                activity.actionBar.setDisplayHomeAsUpEnabled(false);
                                            }
                                        }
                                        // скрываем историю, mood, дату и время но показываем прогрес бар и слайдшоу
                                        holder.button1.setVisibility(View.GONE);
                                        holder.button2.setVisibility(View.GONE);
                                        holder.historyButton.setVisibility(View.GONE);
                                        holder.dateButton.setVisibility(View.GONE);
                                        holder.playtimeSeekBar.setVisibility(View.VISIBLE);
                                        holder.playtimeTextView.setVisibility(View.VISIBLE);
                                        holder.slideshowButton.setVisibility(View.VISIBLE);
                                        holder.keyboardReturnButton.setVisibility(View.VISIBLE);
                                        holder.dateButton.setClickable(true);
                                        holder.keyboardReturnButton.setClickable(true);
                                        holder.playtimeSeekBar.setClickable(true);
                                        // The range is found from the date in column 13 of the
                                        // last data row. sliderProgress starts at the range width,
                                        // which gives a playbackSpeed of 1 unit per step.
                                        dateRange = wheelRepo.findDataRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastDataRow()[13]).getTime());
                                        sliderProgress = dateRange[1] - dateRange[0];
                                        break;
                                    // Opens a date-time picker set to now, then waits for the
                                    // picker side to clear dateSelectPending before moving the
                                    // data to the chosen date. actionPending is cleared, so
                                    // editMode stays as it was.
                                    case R.id.button_date:
                                        dateSelectPending = true;
                                        actionPending = false;
                                        Date currentTime = new Date();
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(currentTime);
                                        activity.showDateTimePicker(calendar);

                                        // ждём, пока пользователь выберет дату
                                        final Handler handler = new Handler();
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Re-posts itself every 100 ms. Nothing in this
                                                // runnable ends the wait, so
                                                // setDateSelectPending(false) must be called for the
                                                // continuation to run.
                                                if (dateSelectPending) {
                                                    handler.postDelayed(this, 100);
                                                } else {
                                                    dateSelectPending = false;
                                                    long dateInMili = activity.getCalendar().getTime().getTime();

                                                    // The picked time comes from the activity's
                                                    // calendar, and moveDataToDate returns the new
                                                    // range.
                                                    dateRange = wheelRepo.moveDataToDate(activity, dateInMili);
                                                    // An empty range sets speed and progress to 0, so
                                                    // playback starts with no delay per step.
                                                    if (dateRange[1] - dateRange[0] == 0) {
                                                        msPerStep = 0;
                                                        playbackSpeed = 0;
                                                        sliderProgress = 0;
                                                    } else {
                                                        // Example: sliderProgress 5 with width 10 gives 0,
                                                        // so msPerStep becomes 1000, sliderProgress becomes
                                                        // 1000*10/1000 = 10, playbackSpeed becomes 10/10 =
                                                        // 1, and the seek bar moves to 10. With
                                                        // sliderProgress 40 the quotient 4 becomes 4000 ms,
                                                        // and progress and speed are left unchanged.
                                                        msPerStep = sliderProgress / (dateRange[1] - dateRange[0]);
                                                        if ((int) msPerStep < 1) {
                                                            msPerStep = 1000;
                                                            sliderProgress = (int) msPerStep * (dateRange[1] - dateRange[0]) / 1000;
                                                            playbackSpeed = (sliderProgress) / (dateRange[1] - dateRange[0]);
                                                            holder.playtimeSeekBar.setProgress(sliderProgress);
                                                        } else
                                                            msPerStep = msPerStep * 1000;
                                                    }
                                                    // For the owner, the store reloads with the
                                                    // arguments -3, false and 0 before the wheel is
                                                    // redrawn. For other users the moved rows are drawn
                                                    // as they are.
                                                    if (activity.getCurrentUserId().equals(activity.getOwnerId()))
                                                        wheelRepo.loadData(activity, activity.getCurrentUserId(), -3, false, 0);
                                                    activity.redrawWheel(0);
                                                    // Hints: with no earlier record the chosen point is
                                                    // the start of history; otherwise, if a later record
                                                    // exists, playback will start from the chosen date;
                                                    // otherwise there is no history for that date.
                                                    if (!wheelRepo.canGoPrevious(0))
                                                        activity.showSnack(R.string.thisisstartofhistoryplay, 8, activity.hintsOff);
                                                    else if (wheelRepo.canGoNext(0))
                                                        activity.showSnack(R.string.thisisstartofhistoryfromchosedateplay, 8, activity.hintsOff);
                                                    else if (wheelRepo.canGoNext(0))
                                                        return;
                                                    else
                                                        activity.showSnack(R.string.thisisnohistoryforchosedateplay, 8, activity.hintsOff);

                                                }
                                            }
                                        });
                                        break;
                                    // Leaves history mode, restores the Up arrow for other users
                                    // and hides the playback controls. The history and edit
                                    // buttons come back on the next bind.
                                    case R.id.button_keyboard_return:
                                        //возврат к основному изображению
                                        actionPending = false;
                                        historyMode = false;

                                        if (!activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                            activity.actionBar = activity.getSupportActionBar();
                                            if (activity.actionBar != null) {
                                                activity.actionBar.setDisplayHomeAsUpEnabled(true);
                                            }
                                            if (activity.actionBar != null) {
                                                activity.actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
                                            }
                                        }

                                        holder.dateButton.setVisibility(View.GONE);
                                        holder.playtimeSeekBar.setVisibility(View.GONE);
                                        holder.playtimeTextView.setVisibility(View.GONE);
                                        holder.slideshowButton.setVisibility(View.GONE);
                                        holder.keyboardReturnButton.setVisibility(View.GONE);
                                        keyboardReturned = true;
                                        activity.redrawWheel(0);
                                        break;
                                    // The slideshow button's listener is removed first, so extra
                                    // taps during a step do nothing. It is attached again only
                                    // when a step chains on or when there is nothing to play.
                                    case R.id.button_slideshow:
                                        actionPending = false;
                                        holder.slideshowButton.setOnClickListener(null);
                                        stopRequested = false;
                                        // показываем полосу прогресса и выполняем ленту
                                        if (activity.isHistoryMode() && (slideshowRunning || wheelRepo.canGoNext(0))) {
                                            if (!slideshowRunning) {
                                                slideshowActive = true;
                                                activity.scrollToItem(0);
                                            }
                                            // Posted without delay, so it runs before the capture
                                            // posted below. It recomputes the range and, for the
                                            // owner, reloads with -3. The timing is set only on
                                            // the first step, so chained steps keep that step's
                                            // msPerStep.
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dateRange = wheelRepo.findDataRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastDataRow()[13]).getTime());
                                                    if (activity.getCurrentUserId().equals(activity.getOwnerId()))
                                                        wheelRepo.loadData(activity, activity.getCurrentUserId(), -3, false, 0);
                                                    if (!slideshowRunning) {
                                                        activity.showSnack(R.string.touchthewheelforstopslideshow, 3, activity.hintsOff);
                                                        // With an empty range, msPerStep and totalFrames are
                                                        // 0, so each step ends on its first frame.
                                                        if (dateRange[1] - dateRange[0] == 0) {
                                                            msPerStep = 0;
                                                            playbackSpeed = 1;
                                                        } else {
                                                            // Example: sliderProgress 25 with width 10: 25/10 =
                                                            // 2, so msPerStep is 2000, sliderProgress becomes
                                                            // 2000*10/1000 = 20, playbackSpeed becomes 20/10 =
                                                            // 2, and totalFrames is 2000/10 = 200. The slider
                                                            // value is rounded down to a multiple of the width.
                                                            msPerStep = sliderProgress / (dateRange[1] - dateRange[0]);
                                                            if ((int) msPerStep < 1) {
                                                                msPerStep = 1000;
                                                            } else
                                                                msPerStep = msPerStep * 1000;
                                                            sliderProgress = (int) msPerStep * (dateRange[1] - dateRange[0]) / 1000;
                                                            playbackSpeed = (sliderProgress) / (dateRange[1] - dateRange[0]);
                                                        }
                                                        totalFrames = msPerStep / frameDelay;
                                                        slideshowRunning = true;
                                                        slideshowActive = true;
                                                        activity.scrollToItem(0);
                                                    }
                                                }
                                            });
                                            // 900 ms later the current and next records are
                                            // captured. Both handlers post to the same looper, so
                                            // the timing runnable above has already run by then.
                                            Handler databaseHandler = new Handler();
                                            databaseHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Every step starts from empty lists, so index 0 is
                                                    // always the record shown now and index 1 the next
                                                    // one. Lists that only the owner fills are cleared
                                                    // only for the owner.
                                                    wheelSnapshots.clear();
                                                    baseValues.clear();
                                                    targetHistory.clear();
                                                    moodSnapshots.clear();
                                                    historyRecords.clear();
                                                    if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                        targetSnapshots.clear();
                                                        changeValues.clear();
                                                        targetLists.clear();
                                                        eventLists.clear();
                                                    }
                                                    // Index 0 is the state before stepping forward.
                                                    targetHistory.add(wheelRepo.getDataRows());
                                                    wheelSnapshots.add(wheelRepo.getDataIntValuesOffset());
                                                    baseValues.add(wheelRepo.getDataValuesFloatOffset());
                                                    historyRecords.add(wheelRepo.getMoodRows());
                                                    moodSnapshots.add(wheelRepo.getMoodIntValues());
                                                    moodValues.add(wheelRepo.getMoodValuesFloat());
                                                    if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                        targetSnapshots.add(wheelRepo.getDataIntValues());
                                                        changeValues.add(wheelRepo.getDataValuesFloat());
                                                        eventLists.add(wheelRepo.getPendingValues());
                                                        targetLists.add(wheelRepo.getTasks());
                                                        historyFlags[0] = wheelRepo.isAllZero();
                                                    }
                                                    // Posted separately, so the next record is loaded
                                                    // only after the current one is fully captured.
                                                    new Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // загружаем следующий шаг истории
                                                            wheelRepo.loadData(activity, activity.getCurrentUserId(), 1, false, 0);
                                                            // The store now holds the next record, and its rows
                                                            // and values become index 1.
                                                            targetHistory.add(wheelRepo.getDataRows());
                                                            wheelSnapshots.add(wheelRepo.getDataIntValuesOffset());
                                                            baseValues.add(wheelRepo.getDataValuesFloatOffset());
                                                            historyRecords.add(wheelRepo.getMoodRows());
                                                            moodSnapshots.add(wheelRepo.getMoodIntValues());
                                                            moodValues.add(wheelRepo.getMoodValuesFloat());
                                                            // For the owner, the store is reloaded with -3
                                                            // before the owner-only values are read. The pending
                                                            // values, target values, change values and tasks at
                                                            // index 1 therefore come from that reload.
                                                            if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                                wheelRepo.loadData(activity, activity.getCurrentUserId(), -3, false, 0);
                                                                eventLists.add(wheelRepo.getPendingValues());
                                                                targetSnapshots.add(wheelRepo.getDataIntValues());
                                                                changeValues.add(wheelRepo.getDataValuesFloat());
                                                                targetLists.add(wheelRepo.getTasks());
                                                                historyFlags[1] = wheelRepo.isAllZero();
                                                            }
                                                            //set initial values
                                                            wheelRepo.setDataRows(targetHistory.get(0));
                                                            // Together with the data rows set above, the mood
                                                            // rows, and for the owner the pending values and
                                                            // tasks, go back to the current record. The display
                                                            // then shows the start of the step while the frame
                                                            // loop runs, and index 1 is applied when the step
                                                            // ends.
                                                            wheelRepo.setMoodRows(historyRecords.get(0));
                                                            if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                                wheelRepo.setPendingValues(eventLists.get(0));
                                                                wheelRepo.setTasks(targetLists.get(0));
                                                            }
                                                            elapsed = 0;
                                                            animProgress = 0;
                                                            // Marks are set for indexes 0 to 11, since the inner
                                                            // loop stops one short of the array length. Example:
                                                            // a value of 5 in both records gives -1 and 0; a
                                                            // value going from 5 to 7 gives 2 and 1.
                                                            for (int k = 0; k < changeMarks.size(); k++) {
                                                                for (int i = 0; i < changeMarks.get(0).length - 1; i++) {
                                                                    if (wheelSnapshots.get(1)[i] - wheelSnapshots.get(0)[i] != 0) {
                                                                        changeMarks.get(k)[i] = (k == 0) ? 2 : 1;
                                                                    } else if (wheelSnapshots.get(1)[i] - wheelSnapshots.get(0)[i] == 0) {
                                                                        changeMarks.get(k)[i] = (k == 0) ? -1 : 0;
                                                                    }
                                                                }
                                                            }
                                                            // покадровая анимация перехода между двумя записями
                                                            Handler handler = new Handler();
                                                            // Frame loop. While a redraw is pending or
                                                            // animationPaused is set, it polls every 10 ms.
                                                            // Otherwise it counts one frame and writes
                                                            // interpolated values, then either schedules the
                                                            // next frame or finishes the step.
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if ((!WheelYourHappy.getReDraw()) && (!animationPaused)) {
                                                                        playbackEnded = false;
                                                                        elapsed++;
                                                                        for (int i = 0; i < animWheelValues.length - 1; i++) {
                                                                            // Linear interpolation: a start of 4, an end of 8
                                                                            // and animProgress 0.25 give 4 + 4*0.25 = 5.
                                                                            animWheelValues[i] = baseValues.get(0)[i] + (baseValues.get(1)[i] - baseValues.get(0)[i]) * (animProgress);
                                                                        }
                                                                        if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                                            for (int i = 0; i < animChangeValues.length - 1; i++) {
                                                                                // The change wheel animates base plus change: a
                                                                                // start of 4+1 = 5 and an end of 8+2 = 10 show 7.5
                                                                                // at progress 0.5.
                                                                                animChangeValues[i] = changeValues.get(0)[i] + baseValues.get(0)[i] + ((changeValues.get(1)[i] + baseValues.get(1)[i]) - (changeValues.get(0)[i] + baseValues.get(0)[i])) * (animProgress);
                                                                            }
                                                                        }
                                                                        // A stop request skips the remaining frames of this
                                                                        // step.
                                                                        if (stopRequested)
                                                                            elapsed = totalFrames;
                                                                        // End of step: the store takes the next record's
                                                                        // rows, and sliderProgress is recomputed. Example:
                                                                        // playbackSpeed 2, dateRange[1] 40 and 35 in column
                                                                        // 0 of the last row give 2*(40-35) = 10. Column 0
                                                                        // must parse as an int.
                                                                        if (elapsed >= totalFrames) {//timeOut
                                                                            wheelRepo.setDataRows(targetHistory.get(1));
                                                                            wheelRepo.setMoodRows(historyRecords.get(1));
                                                                            if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                                                wheelRepo.setPendingValues(eventLists.get(1));
                                                                                wheelRepo.setTasks(targetLists.get(1));
                                                                            }
                                                                            playbackEnded = true;
                                                                            sliderProgress = playbackSpeed * ((dateRange[1]) - Integer.parseInt(wheelRepo.getLastDataRow()[0]));
                                                                            // Playback stops when no later record exists or a
                                                                            // stop was requested. A stop with records left gets
                                                                            // the stopped snack; reaching the last record gets
                                                                            // the end-of-history snack.
                                                                            if (!(wheelRepo.canGoNext(0)) || stopRequested) {
                                                                                if (stopRequested && wheelRepo.canGoNext(0)) {
                                                                                    activity.showSnack(R.string.youstopplaythehistory, 5, activity.hintsOff);
                                                                                    stopRequested = false;
                                                                                    slideshowActive = false;
                                                                                    activity.redrawWheel(0);
                                                                                    slideshowRunning = false;
                                                                                } else {
                                                                                    slideshowActive = false;
                                                                                    slideshowRunning = false;
                                                                                    activity.redrawWheel(0);
                                                                                    activity.showSnack(R.string.thisisendofhistory, 5, activity.hintsOff);
                                                                                }
                                                                            } else {
                                                                                // To go on, the listener is attached again and
                                                                                // callOnClick runs the slideshow branch once more.
                                                                                // Because slideshowRunning is true, the timing is
                                                                                // kept, and a new capture starts 900 ms later from
                                                                                // the record just reached.
                                                                                slideshowActive = true;
                                                                                holder.slideshowButton.setOnClickListener(createClickListener());
                                                                                slideshowRunning = true;

                                                                                activity.redrawWheel(0);
                                                                                holder.slideshowButton.callOnClick();
                                                                            }
                                                                        } else {
                                                                            // Progress for the next frame: with 200 total
                                                                            // frames, after frame 50 it is 0.25.
                                                                            animProgress = (float) elapsed / (float) totalFrames;
                                                                            // 2 ms after each frame, the loop is paused until
                                                                            // animationPaused is cleared.
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    animationPaused = true;
                                                                                }
                                                                            }, 2);
                                                                            // The next frame is scheduled on the same handler
                                                                            // after frameDelay ms.
                                                                            handler.postDelayed(this, frameDelay);
                                                                        }
                                                                    } else {
                                                                        handler.postDelayed(this, 10);
                                                                    }
                                                                }
                                                            }, 0);
                                                        }
                                                    });

                                                }
                                            }, 900);
                                        } else {
                                            // Reached outside history mode, or when there is no
                                            // later record and nothing is running. The listener is
                                            // restored, the slideshow flag cleared and a
                                            // no-history snack shown.
                                            holder.slideshowButton.setOnClickListener(createClickListener());
                                            slideshowActive = false;
                                            activity.scrollToItem(0);
                                            activity.showSnack(R.string.thisisnohistoryforchosedateplay, 8, activity.hintsOff);
                                            break;
                                        }
                                        break;
                                }
                                break;
                            case 1:
                                switch (v.getId()) {
                                    // Starts editing target values. savedSnapshot takes
                                    // getDataIntValues, not the offset form used on page 0, and
                                    // the store snapshots its values before the data check.
                                    case R.id.button1:
                                        actionPending = true;
                                        targetsTouched = true;
                                        if (!editMode) { // начало приглашения к редактированию
                                            confirmMode = true;
                                            savedSnapshot = wheelRepo.getDataIntValues();

                                            wheelRepo.saveValuesSnapshot();
                                            // With no dated data, targetsTouched is cleared.
                                            // Because confirmMode is true on page 1, the check
                                            // after the switch then leaves editMode unchanged, so
                                            // the click only shows a hint.
                                            if (wheelRepo.isDataDateEmpty()) { // нет данных
                                                targetsTouched = false;
                                                activity.showSnack(R.string.headerdatetext211, 3, false);
                                            } else {//есть данные
                                                targetsTouched = true;
                                                activity.showSnack(R.string.noteforfillingtarget, 8, activity.hintsOff);
                                                // When data exists, the change wheel is drawn in
                                                // edit form and set to blink red.
                                                WheelYourHappy.setDrawChangiesWheelTrue(true);
                                                WheelYourHappy.requestRedraw();
                                                WheelYourHappy.setFlagBlinkRed(true);
                                            }
                                        } else { // приглашение к редактированию значений
                                            // Second button1 click while editing. In a value edit
                                            // it cancels by restoring the saved values. Otherwise,
                                            // if no targets have been chosen yet, the task item
                                            // closes and the target selection item opens; if they
                                            // have, only the subtitle returns and the chosen flag
                                            // is cleared.
                                            WheelYourHappy.setDrawChangiesWheelTrue(false);
                                            if (confirmMode) {
                                                wheelRepo.restoreSavedValues();
                                                WheelYourHappy.requestRedraw();
                                            } else {
                                                if (!WheelYourHappy.getFlagTargetsChose()) { // если ещё не было установки задач на текущий период
                                                    Map<Integer, MoodDataStore.TaskRecord> taskMap = wheelRepo.getTasksByType(100, 0);
                                                    // formBlocked is true when a stored task of type
                                                    // 100, 0 has getStateReady() equal to 1 and its key
                                                    // is among the activity's shown item ids. It only
                                                    // decides which of two snacks is shown.
                                                    boolean formBlocked = false;
                                                    if (taskMap != null && taskMap.size() > 0) {
                                                        if (activity.getShownItemIds().size() > 0) {
                                                            for (int key : taskMap.keySet()) {
                                                                if (taskMap.get(key).getStateReady() == 1 && activity.getShownItemIds().contains(key)) {
                                                                    formBlocked = true;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (formBlocked)
                                                        activity.showSnack(R.string.snackdowntaskinchosetargets, 8, activity.hintsOff);
                                                    else
                                                        activity.showSnack(R.string.descriptiondofornextchosetargets, 8, activity.hintsOff);
                                                    // actionPending is cleared here, so editMode stays
                                                    // on while the selection item replaces the task
                                                    // item.
                                                    actionPending = false;
                                                    // A top item that is not a TaskSlotBinder makes this
                                                    // cast throw. A null item only skips loadTasks.
                                                    fragment = (TaskSlotBinder) activity.getCurrentItem();
                                                    if (fragment != null)
                                                        ((TaskSlotBinder) fragment).loadTasks();
                                                    WheelYourHappy.resetIdTarget();
                                                    activity.removeTopItem();
                                                    activity.setDoneEditing(false);
                                                    activity.setTextEditing(false);
                                                    activity.setReadOnlyReturn(false);
                                                    activity.setReadOnlyOpen(false);
                                                    // The subtitle becomes the target-choice label
                                                    // followed by the current user's name.
                                                    if (activity.getSupportActionBar() != null) {
                                                        activity.getSupportActionBar().setSubtitle(activity.getText(R.string.targetchose) + ": " + activity.getCurrentUserName());
                                                    }
                                                    WheelYourHappy.setDrawChangiesWheelTrue(true);
                                                    WheelYourHappy.requestRedraw();
                                                    WheelYourHappy.startTargetsBlink();
                                                    TaskSlotBinder.setPickerActive(false);
                                                    activity.addTargetItem();
                                                } else { // а если уже была
                                                    // то возвращаем  подпись и оставляем задания
                                                    if (activity.getSupportActionBar() != null)
                                                        activity.getSupportActionBar().setSubtitle(activity.getText(R.string.targets) + ": " + activity.getCurrentUserName());
                                                    WheelYourHappy.setFlagTargetsChose(false);
                                                }

                                                if (!activity.isHistoryMode())
                                                    wheelRepo.getTasksByType(100, 0);
                                                else
                                                    wheelRepo.getTasksByType(200, 2);
                                            }

                                        }
                                        break;
                                    // Starts target selection when the last value is not empty.
                                    // The change wheel is drawn and blinks, the subtitle shows the
                                    // choice label (or its history variant), and a target item is
                                    // added. The blocked-task check runs only outside history
                                    // mode. With an empty last value, actionPending is cleared and
                                    // a hint is shown.
                                    case R.id.button2:
                                        actionPending = true;
                                        if (!editMode) { // начало приглашения к редактированию
                                            confirmMode = false;
                                            if (!wheelRepo.isLastValueEmpty()) {

                                                WheelYourHappy.setDrawChangiesWheelTrue(true);
                                                WheelYourHappy.requestRedraw();
                                                if (activity.getSupportActionBar() != null)
                                                    activity.getSupportActionBar().setSubtitle(!activity.isHistoryMode() ? activity.getText(R.string.targetchose) + ": " + activity.getCurrentUserName() : activity.getText(R.string.history_targetschose) + ": " + activity.getCurrentUserName());

                                                WheelYourHappy.startTargetsBlink();
                                                if(!activity.isHistoryMode()) {

                                                    // Uses the same blocked-task test as the cancel
                                                    // path, but reads taskMap without a null or size
                                                    // check, so getTasksByType must return a map here.
                                                    Map<Integer, MoodDataStore.TaskRecord> taskMap = wheelRepo.getTasksByType(100, 0);
                                                    boolean formBlocked = false;
                                                    if (activity.getShownItemIds().size() > 0) {
                                                        for (int key : taskMap.keySet()) {
                                                            if (taskMap.get(key).getStateReady() == 1 && activity.getShownItemIds().contains(key)) {
                                                                formBlocked = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (!formBlocked)
                                                        activity.showSnack(R.string.descriptiondofornextchosetargets, 8, activity.hintsOff);
                                                    else
                                                        activity.showSnack(R.string.snackdowntaskinchosetargets, 8, activity.hintsOff);
                                                }
                                                else{
                                                    activity.showSnack(R.string.descriptiondofornextchosetargetsinhistory, 8, activity.hintsOff);
                                                }
                                                activity.addTargetItem();
                                            } else {
                                                actionPending = false;
                                                if (!activity.isHistoryMode())
                                                    activity.showSnack(R.string.headerdatetext21set2, 3, false);
                                                else if (activity.isHistoryMode())
                                                    activity.showSnack(R.string.headerdatetext21set2history, 3, activity.hintsOff);

                                            }
                                        } else {
                                            // Save click on page 1. The change wheel's edit
                                            // drawing is turned off first, in every case.
                                            WheelYourHappy.setDrawChangiesWheelTrue(false);
                                            if (confirmMode) {
                                                // Values are saved only outside history mode and
                                                // only if they differ from savedSnapshot. Tasks
                                                // sync, then the pending values and the last data id
                                                // are saved, unless all values are zero, which
                                                // clears the last saved value and shows a snack.
                                                // Unchanged values are restored. In history mode
                                                // nothing is written, but editMode still flips.
                                                if (!activity.isHistoryMode()) { // если не история
                                                    if (!Arrays.equals(savedSnapshot, wheelRepo.getDataIntValues())) {
                                                        wheelRepo.syncTasks(activity, 100);

                                                        if (!wheelRepo.isAllZero()) {
                                                            wheelRepo.setPendingIntValues(wheelRepo.getDataIntValues());
                                                            wheelRepo.saveLastDataId();
                                                        } else {
                                                            wheelRepo.clearLastSavedValue();
                                                            activity.showSnack(R.string.headerdatetext21set3, 3, activity.hintsOff);

                                                        }
                                                    } else { // если изменений нет, то просто убираем добавленную запись
                                                        wheelRepo.restoreSavedValues();
                                                        activity.showSnack(R.string.headerdatetext213, 3, activity.hintsOff);
                                                    }

                                                }
                                            } else {

                                                // Closing the selection when targets are not yet
                                                // chosen. Outside history mode, the top item must be
                                                // a TaskSlotBinder, whose tasks are saved. Then the
                                                // item is removed, and either the edit flags or the
                                                // read-only flags are cleared, depending on the
                                                // mode.
                                                if (!WheelYourHappy.getFlagTargetsChose()) {
                                                    if (!activity.isHistoryMode()) {
                                                        fragment = (TaskSlotBinder) activity.getCurrentItem();
                                                        ((TaskSlotBinder) fragment).saveTasks(activity);
                                                    }
                                                    WheelYourHappy.resetIdTarget();
                                                    activity.removeTopItem();
                                                    if (!activity.isHistoryMode()) {
                                                        activity.setDoneEditing(false);
                                                        activity.setTextEditing(false);
                                                    } else if (activity.isHistoryMode()) {
                                                        activity.setReadOnlyReturn(false);
                                                        activity.setReadOnlyOpen(false);
                                                    }

                                                    // The change wheel is redrawn with its edit flag on,
                                                    // then the flag is turned off for later draws.
                                                    WheelYourHappy.setDrawChangiesWheelTrue(true);
                                                    WheelYourHappy.requestRedraw();
                                                    WheelYourHappy.setDrawChangiesWheelTrue(false);
                                                    // When all values are zero, a no-targets snack and
                                                    // the plain targets subtitle appear, and editMode
                                                    // flips off. Otherwise actionPending is cleared so
                                                    // editMode stays on, the subtitle shows target
                                                    // choice, and a new target item is added, so the
                                                    // user keeps choosing.
                                                    if (wheelRepo.isAllZero()) {

                                                        WheelYourHappy.setDrawChangiesWheelTrue(false);
                                                        if (!activity.isHistoryMode())
                                                            activity.showSnack(R.string.descriptiondoforabsenttargets, 8, activity.hintsOff);
                                                        else if (activity.isHistoryMode())
                                                            activity.showSnack(R.string.descriptiondoforabsenttargetshistory, 8, activity.hintsOff);
                                                        // Keeps the toggle at the end of the click, so
                                                        // editMode goes from true to false.
                                                        actionPending = true;

                                                        if (activity.getSupportActionBar() != null) {
                                                            if (!activity.isHistoryMode()) {
                                                                activity.getSupportActionBar().setSubtitle(activity.getText(R.string.targets) + ": " + activity.getCurrentUserName());
                                                            } else if (activity.isHistoryMode()) {
                                                                activity.getSupportActionBar().setSubtitle(activity.getText(R.string.history_targets) + ": " + activity.getCurrentUserName());
                                                            }
                                                        }

                                                    } else {
                                                        if(!activity.isHistoryMode()) {

                                                            Map<Integer, MoodDataStore.TaskRecord> taskMap = wheelRepo.getTasksByType(100, 0);
                                                            boolean formBlocked = false;
                                                            if (activity.getShownItemIds().size() > 0) {
                                                                for (int key : taskMap.keySet()) {
                                                                    if (taskMap.get(key).getStateReady() == 1 && activity.getShownItemIds().contains(key)) {
                                                                        formBlocked = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            if (formBlocked)
                                                                activity.showSnack(R.string.snackdowntaskinchosetargets, 8, activity.hintsOff);
                                                            else
                                                                activity.showSnack(R.string.descriptiondofornextchosetargets, 8, activity.hintsOff);

                                                        }

                                                        actionPending = false;
                                                        if (activity.getSupportActionBar() != null) {
                                                            if (activity.isHistoryMode()) {
                                                                activity.getSupportActionBar().setSubtitle(activity.getText(R.string.history_targetschose) + ": " + activity.getCurrentUserName());
                                                            } else if (!activity.isHistoryMode()) {
                                                                activity.getSupportActionBar().setSubtitle(activity.getText(R.string.targetchose) + ": " + activity.getCurrentUserName());
                                                            }
                                                        }
                                                        WheelYourHappy.startTargetsBlink();
                                                        activity.addTargetItem();
                                                    }
                                                    // The task picker is turned off in both the zero and
                                                    // non-zero cases.
                                                    TaskSlotBinder.setPickerActive(false);

                                                } else {

                                                    // Targets already chosen: the subtitle goes back to
                                                    // the targets label and the flag is cleared.
                                                    // actionPending is still true, so editMode flips
                                                    // off.
                                                    if (activity.getSupportActionBar() != null) {
                                                        if (activity.isHistoryMode()) {
                                                            activity.getSupportActionBar().setSubtitle(activity.getText(R.string.history_targets) + ": " + activity.getCurrentUserName());
                                                        } else if (!activity.isHistoryMode()) {
                                                            activity.getSupportActionBar().setSubtitle(activity.getText(R.string.targets) + ": " + activity.getCurrentUserName());
                                                        }
                                                    }
                                                    WheelYourHappy.setFlagTargetsChose(false);
                                                }
                                            }
                                        }

                                        break;
                                }
                                break;
                            case 2:
                                switch (v.getId()) {
                                    // Starts a mood value edit only when a dated data record
                                    // exists. The current mood values go into savedSnapshot before
                                    // addMoodRecord, the mood wheel blinks with
                                    // setFlagBlinkRed(false), and the mood time resets.
                                    case R.id.button1:
                                        actionPending = true;
                                        if (!editMode) {
                                            confirmMode = true;
                                            if (wheelRepo.isDataDateEmpty()) { // нет данных
                                                actionPending = false;
                                                activity.showSnack(R.string.headerdatetext211, 3, false);
                                            } else {
                                                activity.showSnack(R.string.noteforfillingmood, 8, activity.hintsOff);
                                                savedSnapshot = wheelRepo.getMoodIntValues();
                                                wheelRepo.addMoodRecord();
                                                WheelYourHappy.setDrawMoodWheelTrue(true);
                                                WheelYourHappy.requestRedraw();
                                                WheelYourHappy.setFlagBlinkRed(false);
                                                WheelYourHappy.startMoodBlink();
                                                wheelRepo.resetMoodTime();
                                            }
                                        } else { //приглашение к редактированию значений
                                            WheelYourHappy.setDrawMoodWheelTrue(false);
                                            // Cancel. A value edit drops the mood record added at
                                            // start. A text edit reloads the MoodEditBinder's
                                            // text, when the item is not null, and closes it.
                                            if (confirmMode) {
                                                wheelRepo.discardLastMood();
                                                WheelYourHappy.requestRedraw();
                                            } else {
                                                fragment = (MoodEditBinder) activity.getCurrentItem();
                                                if (fragment != null)
                                                    ((MoodEditBinder) fragment).reloadText();
                                                activity.removeTopItem();
                                                activity.setDoneEditing(false);
                                                activity.setTextEditing(false);
                                                activity.setReadOnlyReturn(false);
                                                activity.setReadOnlyOpen(false);
                                            }
                                        }
                                        break;
                                    // Opens the mood item. It is editable only outside history
                                    // mode and when no later mood record exists; in every other
                                    // case it opens for read-only return.
                                    case R.id.button2:
                                        actionPending = true;
                                        if (!editMode) {
                                            confirmMode = false;
                                            if (!wheelRepo.isMoodDateEmpty()) {
                                                activity.addItemView(pageType);
                                                if (!activity.isHistoryMode() && !wheelRepo.canGoNext(2))
                                                    activity.setDoneEditing(true);
                                                else if (!activity.isHistoryMode() && wheelRepo.canGoNext(2) || activity.isHistoryMode())
                                                    activity.setReadOnlyReturn(true);
                                            } else {
                                                actionPending = false;
                                                if (!activity.isHistoryMode())
                                                    activity.showSnack(R.string.headerdatetext31set2, 3, false);
                                            }
                                        } else {
                                            WheelYourHappy.setDrawMoodWheelTrue(false);
                                            // Save. A changed mood is stamped and saved, and an
                                            // unchanged one is discarded with a snack.
                                            if (confirmMode) {
                                                if (!Arrays.equals(savedSnapshot, wheelRepo.getMoodIntValues())) {
                                                    wheelRepo.stampMoodNow();
                                                    wheelRepo.saveMoodRows(activity);
                                                } else {
                                                    wheelRepo.discardLastMood();
                                                    activity.showSnack(R.string.headerdatetext313, 3, activity.hintsOff);
                                                }
                                            } else {
                                                // Outside history mode, the top item must be a
                                                // MoodEditBinder whose text is committed before the
                                                // mood rows are saved. In history mode it only
                                                // reloads its text.
                                                if (!activity.isHistoryMode()) {
                                                    ((MoodEditBinder) activity.getCurrentItem()).commitText();
                                                    wheelRepo.saveMoodRows(activity);
                                                } else {
                                                    ((MoodEditBinder) activity.getCurrentItem()).reloadText();
                                                }
                                                activity.removeTopItem();
                                                activity.setDoneEditing(false);
                                                activity.setTextEditing(false);
                                                activity.setReadOnlyReturn(false);
                                                activity.setReadOnlyOpen(false);
                                            }
                                        }
                                        break;
                                    // Works like the page 0 history entry, but leaves the action
                                    // bar alone and takes the range from column 13 of the last
                                    // mood row.
                                    case R.id.buttonhistory:
                                        actionPending = false;
                                        historyMode = true;
                                        // скрываем историю, mood, дату и время но показываем прогрес бар и слайдшоу
                                        holder.button1.setVisibility(View.GONE);
                                        holder.button2.setVisibility(View.GONE);
                                        holder.historyButton.setVisibility(View.GONE);
                                        holder.dateButton.setVisibility(View.GONE);
                                        holder.playtimeSeekBar.setVisibility(View.VISIBLE);
                                        holder.playtimeTextView.setVisibility(View.VISIBLE);
                                        holder.slideshowButton.setVisibility(View.VISIBLE);
                                        holder.keyboardReturnButton.setVisibility(View.VISIBLE);
                                        dateRange = wheelRepo.findMoodRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastMoodRow()[13]).getTime());
                                        sliderProgress = dateRange[1] - dateRange[0];
                                        break;
                                    // Unlike page 0, no picker opens: the mood data moves to its
                                    // first record and the range comes back at once. An empty
                                    // range sets playbackSpeed to 1 and sliderProgress to 0;
                                    // otherwise the timing math matches page 0.
                                    case R.id.button_date:
                                        actionPending = false;
                                        dateRange = wheelRepo.moveMoodToFirst(activity);
                                        if (dateRange[1] - dateRange[0] == 0) {
                                            msPerStep = 0;
                                            playbackSpeed = 1;
                                            sliderProgress = 0;
                                        } else {
                                            msPerStep = sliderProgress / (dateRange[1] - dateRange[0]);
                                            if ((int) msPerStep < 1) {
                                                msPerStep = 1000;
                                                sliderProgress = (int) msPerStep * (dateRange[1] - dateRange[0]) / 1000;
                                                playbackSpeed = (sliderProgress) / (dateRange[1] - dateRange[0]);
                                                holder.playtimeSeekBar.setProgress(sliderProgress);
                                            } else
                                                msPerStep = msPerStep * 1000;
                                        }
                                        activity.redrawWheel(2);
                                        // Hints appear only at the very start of the records. Four
                                        // snacks cover normal versus history mode and whether a
                                        // later record exists.
                                        if (!wheelRepo.canGoPrevious(2)) {
                                            if (!activity.isHistoryMode() && wheelRepo.canGoNext(2)) {
                                                activity.showSnack(R.string.thisisstartofhistoryforthecurrentwhellplay, 8, activity.hintsOff);
                                            } else if (!activity.isHistoryMode() && !wheelRepo.canGoNext(2)) {
                                                activity.showSnack(R.string.thisisnohistoryforthecurrentwhellplay, 8, activity.hintsOff);
                                            } else if (activity.isHistoryMode() && wheelRepo.canGoNext(2)) {
                                                activity.showSnack(R.string.thisisstartofhistoryforthewhellplay, 8, activity.hintsOff);
                                            } else if (activity.isHistoryMode() && !wheelRepo.canGoNext(2)) {
                                                activity.showSnack(R.string.thisisnohistoryforthewhellplay, 8, activity.hintsOff);
                                            }
                                        }
                                        break;
                                    case R.id.button_keyboard_return:
                                        //возврат к основному изображению
                                        actionPending = false;
                                        historyMode = false;
                                        holder.dateButton.setVisibility(View.GONE);
                                        holder.playtimeSeekBar.setVisibility(View.GONE);
                                        holder.playtimeTextView.setVisibility(View.GONE);
                                        holder.slideshowButton.setVisibility(View.GONE);
                                        holder.keyboardReturnButton.setVisibility(View.GONE);

                                        keyboardReturned = true;
                                        activity.redrawWheel(2);
                                        break;
                                    // Mood slideshow. With nothing running and no later mood
                                    // record, the listener is restored and a snack shown. The list
                                    // scrolls to item 2 for the owner and to item 1 for other
                                    // users.
                                    case R.id.button_slideshow:
                                        actionPending = false;
                                        holder.slideshowButton.setOnClickListener(null);
                                        stopRequested = false;
                                        // показываем полосу прогресса и выполняем ленту
                                        if (!slideshowRunning && !wheelRepo.canGoNext(2)) {
                                            holder.slideshowButton.setOnClickListener(createClickListener());
                                            slideshowActive = false;
                                            if (activity.getOwnerId().equals(activity.getCurrentUserId()))
                                                activity.scrollToItem(2);
                                            else
                                                activity.scrollToItem(1);
                                            activity.showSnack(R.string.thisisnohistoryformindateplay, 8, activity.hintsOff);
                                            break;
                                        } else if (!slideshowRunning) {
                                            slideshowActive = true;
                                            if (activity.getOwnerId().equals(activity.getCurrentUserId()))
                                                activity.scrollToItem(2);
                                            else
                                                activity.scrollToItem(1);
                                        }
                                        // Recomputes the range from the last mood row. The timing
                                        // is set as on page 0, only on the first step of a
                                        // slideshow.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dateRange = wheelRepo.findMoodRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastMoodRow()[13]).getTime());
                                                if (!slideshowRunning) {
                                                    activity.showSnack(R.string.touchthemoodforstopslideshow, 3, activity.hintsOff);
                                                    if (dateRange[1] - dateRange[0] == 0) {
                                                        msPerStep = 0;
                                                        playbackSpeed = 1;
                                                    } else {
                                                        msPerStep = sliderProgress / (dateRange[1] - dateRange[0]);
                                                        if ((int) msPerStep < 1) {
                                                            msPerStep = 1000;
                                                        } else
                                                            msPerStep = msPerStep * 1000;
                                                        sliderProgress = (int) msPerStep * (dateRange[1] - dateRange[0]) / 1000;
                                                        playbackSpeed = (sliderProgress) / (dateRange[1] - dateRange[0]);
                                                    }
                                                    totalFrames = msPerStep / frameDelay;
                                                    slideshowRunning = true;
                                                    slideshowActive = true;
                                                    if (activity.getOwnerId().equals(activity.getCurrentUserId()))
                                                        activity.scrollToItem(2);
                                                    else
                                                        activity.scrollToItem(1);
                                                }
                                            }
                                        });
                                        Handler databaseHandler = new Handler();
                                        // 900 ms later the current mood record is captured, the
                                        // store is loaded with argument 2, and the result is
                                        // captured as index 1. Then the store goes back to the
                                        // current mood rows.
                                        databaseHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                moodSnapshots.clear();
                                                moodValues.clear();
                                                historyRecords.clear();
                                                historyRecords.add(wheelRepo.getMoodRows());
                                                moodSnapshots.add(wheelRepo.getMoodIntValues());
                                                moodValues.add(wheelRepo.getMoodValuesFloat());
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        wheelRepo.loadData(activity, activity.getCurrentUserId(), 2, false, 0);
                                                        historyRecords.add(wheelRepo.getMoodRows());
                                                        moodSnapshots.add(wheelRepo.getMoodIntValues());
                                                        moodValues.add(wheelRepo.getMoodValuesFloat());
                                                        //set initial values
                                                        wheelRepo.setMoodRows(historyRecords.get(0));
                                                        elapsed = 0;
                                                        animProgress = 0;
                                                        // For indexes 0 to 11, the first array gets 2 for a
                                                        // changed value and 3 for an unchanged one, and the
                                                        // second gets 1 or 0. Indexes 12 and 13 get 0 in
                                                        // both. Example: 6 in both records gives 3 and 0.
                                                        for (int k = 0; k < moodChangeMarks.size(); k++) {
                                                            for (int i = 0; i < moodChangeMarks.get(0).length; i++) {
                                                                if (!(i == 12 || i == 13)) {
                                                                    if (moodSnapshots.get(1)[i] - moodSnapshots.get(0)[i] != 0) {
                                                                        moodChangeMarks.get(k)[i] = (k == 0) ? 2 : 1;
                                                                    } else if (moodSnapshots.get(1)[i] - moodSnapshots.get(0)[i] == 0) {
                                                                        moodChangeMarks.get(k)[i] = (k == 0) ? 3 : 0;
                                                                    }
                                                                } else {
                                                                    moodChangeMarks.get(k)[i] = 0;
                                                                }
                                                            }
                                                        }
                                                        // покадровая анимация перехода между двумя записями
                                                        Handler handler = new Handler();
                                                        // Same frame loop as on page 0, but over the 14 mood
                                                        // values and the mood rows.
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if ((!WheelYourHappy.getReDraw()) && (!animationPaused)) {
                                                                    playbackEnded = false;
                                                                    elapsed++;
                                                                    for (int i = 0; i < moodSnapshots.size(); i++) {
                                                                    }
                                                                    // Only changed values move: 3 going to 9 shows 6 at
                                                                    // progress 0.5. Unchanged values stay at their start
                                                                    // value, and a changed value at index 12 or 13 shows
                                                                    // 0.
                                                                    for (int i = 0; i < animMoodValues.length; i++) {
                                                                        if (moodSnapshots.get(1)[i] - moodSnapshots.get(0)[i] != 0) {
                                                                            if (!(i == 12 || i == 13))
                                                                                animMoodValues[i] = moodValues.get(0)[i] + (moodValues.get(1)[i] - moodValues.get(0)[i]) * (animProgress);
                                                                            else
                                                                                animMoodValues[i] = 0;
                                                                        } else
                                                                            animMoodValues[i] = moodValues.get(0)[i];
                                                                    }
                                                                    if (stopRequested)
                                                                        elapsed = totalFrames;
                                                                    // The step ends by applying the next mood rows and
                                                                    // recomputing sliderProgress from column 0 of the
                                                                    // last mood row, as on page 0. The end-of-history
                                                                    // snack depends on history mode.
                                                                    if (elapsed >= totalFrames) {//timeOut
                                                                        wheelRepo.setMoodRows(historyRecords.get(1));
                                                                        playbackEnded = true;
                                                                        sliderProgress = playbackSpeed * ((dateRange[1]) - Integer.parseInt(wheelRepo.getLastMoodRow()[0]));
                                                                        if (!(wheelRepo.canGoNext(2)) || stopRequested) {
                                                                            if (stopRequested && wheelRepo.canGoNext(2)) {
                                                                                stopRequested = false;
                                                                                activity.showSnack(R.string.youstopplaythehistory, 5, activity.hintsOff);
                                                                                slideshowActive = false;
                                                                                slideshowRunning = false;
                                                                                activity.redrawWheel(2);
                                                                            } else {
                                                                                slideshowActive = false;
                                                                                slideshowRunning = false;
                                                                                activity.redrawWheel(2);
                                                                                if (!activity.isHistoryMode())
                                                                                    activity.showSnack(R.string.thisisendofhistoryforthecurrentwhell, 5, activity.hintsOff);
                                                                                else
                                                                                    activity.showSnack(R.string.thisisendofhistoryforthewhell, 5, activity.hintsOff);

                                                                            }
                                                                        } else {
                                                                            // Chains to the next step exactly as on page 0: the
                                                                            // listener is restored and the slideshow branch runs
                                                                            // again with the timing kept.
                                                                            slideshowActive = true;
                                                                            holder.slideshowButton.setOnClickListener(createClickListener());
                                                                            slideshowRunning = true;

                                                                            activity.redrawWheel(2);
                                                                            holder.slideshowButton.callOnClick();
                                                                        }

                                                                    } else {
                                                                        animProgress = (float) elapsed / (float) totalFrames;
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                animationPaused = true;
                                                                            }
                                                                        }, 2);
                                                                        handler.postDelayed(this, frameDelay);
                                                                    }
                                                                } else {
                                                                    handler.postDelayed(this, 10);
                                                                }
                                                            }
                                                        }, 0);
                                                    }
                                                });
                                            }
                                        }, 900);

                                        break;
                                }
                                break;
                        }

                        // editMode flips only when actionPending is set and the click was not a
                        // page 1 value-edit start that found no data. Example: page 1 with
                        // confirmMode true and targetsTouched false makes the condition false, so
                        // editMode stays. A page 0 or page 2 click with actionPending set always
                        // flips it.
                        if ((targetsTouched) || (pageType != 1 || !confirmMode)) {
                            if (actionPending)
                                editMode = !editMode;
                        }

                        // In normal view the FAB returns, the wheel list is unfrozen and this page
                        // is redrawn. While editing or in history mode, the list is frozen and the
                        // FAB hidden.
                        if (!editMode && !historyMode) {
                            activity.updateFabVisibility(true);
                            activity.getWheelList().setLayoutFrozen(false);
                            activity.redrawWheel(pageType);
                        } else {
                            activity.getWheelList().setLayoutFrozen(true);
                            activity.updateFabVisibility(false);
                        }
                        // While a slideshow runs, the list is not refreshed here, so this path
                        // does not rebind the row mid-step.
                        if (!slideshowRunning) {
                            activity.refreshWheelList();
                            activity.highlightWheel(1);
                        }
                    }

                    MainActivity.lastClickTime = MainActivity.getNowMillis();

                }

            }
        };

    }

    /**
     * Sets the page that the next bind copies into pageType.
     */
    public static void setCurrentPage(int page) {
        currentPage = page;
    }

    /**
     * Clearing it lets the waiting date runnable on page 0 go on.
     */
    public static void setDateSelectPending(boolean pending) {
        dateSelectPending = pending;
    }

    public static boolean isConfirmMode() {
        return confirmMode;
    }

    public ButtonRowFactory.ButtonRowHolder getHolder() {
        return holder;
    }

    /**
     * Rebinds the row in a fixed order: header and balance texts and button states by page and
     * editMode, then panel colors and icons, then listeners, then playback controls, then the sync
     * icon. A later step can override the visibility an earlier step set.
     */
    @Override
    public void bind(RecyclerView.ViewHolder rowHolder) {
        holder = (ButtonRowFactory.ButtonRowHolder) rowHolder;
        pageType = currentPage;

        if (!editMode) {
            switch (pageType) {
                case 0:
                    // Page 0 view: a prompt when no dated data record exists. Otherwise it shows
                    // the last date, and the rounded average and balance from stats[0] and
                    // stats[1].
                    if (wheelRepo.isDataDateEmpty()) {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext11set));
                        holder.middleBalance.setText(activity.getString(R.string.headerdatetext11set1));
                    } else {
                        holder.headerDate.setText(activity.getString(R.string.didnew) + " " + wheelRepo.getLastDataDate());
                        String[] stats = wheelRepo.getDataStatsRounded();
                        holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    }
                    if (!activity.isHistoryMode()) {
                        holder.button1.setVisibility(View.VISIBLE);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button1.setText(R.string.button11text);
                        holder.button2.setText(R.string.button21text);
                        // The history button appears only when an earlier or later data record
                        // exists. Its text size is 12 without pro mode, and a third of button1's
                        // text size with it.
                        if (wheelRepo.canGoPrevious(0) || wheelRepo.canGoNext(0)) {
                            holder.historyButton.setVisibility(View.VISIBLE);
                            if (!MainActivity.proEnabled)
                                holder.historyButton.setTextSize(12);
                            else
                                holder.historyButton.setTextSize(holder.button1.getTextSize() / 3);
                        } else {
                            holder.historyButton.setVisibility(View.GONE);
                        }
                    } else if (activity.isHistoryMode()) {
                        // In history mode, only button2 (open item) and the history button show.
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button2.setText(R.string.button21text);
                        holder.historyButton.setVisibility(View.VISIBLE);
                        if (!MainActivity.proEnabled)
                            holder.historyButton.setTextSize(14);
                        else
                            holder.historyButton.setTextSize(holder.button1.getTextSize() / 3);
                    }
                    break;
                case 1:
                    // The page 1 header has three cases: no dated data; values present with a
                    // non-empty last value, showing the latest plan date; otherwise a no-plan
                    // text.
                    if (wheelRepo.isDataDateEmpty()) {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext21set));
                        holder.middleBalance.setText(activity.getString(R.string.headerdatetext21set1));
                    } else if (!wheelRepo.isAllZero() && !wheelRepo.isLastValueEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        String lastWillBePlan;
                        // Tasks are read with type 100, 0 outside history mode and 200, 2 inside
                        // it.
                        if (!activity.isHistoryMode())
                            lastWillBePlan = wheelRepo.getLatestDate(wheelRepo.getTasksByType(100, 0));
                        else
                            lastWillBePlan = wheelRepo.getLatestDate(wheelRepo.getTasksByType(200, 2));
                        // A null date gives the no-plan text outside history mode and its history
                        // variant inside it. A date gives the plan label followed by the date.
                        if (lastWillBePlan == null && !activity.isHistoryMode())
                            builder.append(activity.getString(R.string.noplanatall));
                        else if (lastWillBePlan != null)
                            builder.append(activity.getString(R.string.willplan)).append(" ").append(lastWillBePlan);
                        else
                            builder.append(activity.getString(R.string.noplanatallinthehistory));
                        holder.headerDate.setText(builder);
                        String[] stats = wheelRepo.isAllZero() ? wheelRepo.getDataStatsRounded() : wheelRepo.getDataStats();
                        holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    } else {
                        StringBuilder builder = new StringBuilder();
                        if (!activity.isHistoryMode())
                            builder.append(activity.getString(R.string.noplan));
                        else if (activity.isHistoryMode())
                            builder.append(activity.getString(R.string.noplanhistory));
                        holder.headerDate.setText(builder);
                        String[] stats = wheelRepo.getDataStatsRounded();
                        holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    }
                    // Page 1 never shows the history button. Button1 (target value edit) shows
                    // only outside history mode.
                    holder.historyButton.setVisibility(View.GONE);
                    if (!activity.isHistoryMode()) {
                        holder.button1.setVisibility(View.VISIBLE);
                        holder.button1.setText(R.string.button12text);
                    } else {
                        holder.button1.setVisibility(View.GONE);
                    }
                    holder.button2.setVisibility(View.VISIBLE);
                    holder.button2.setText(R.string.button22text);
                    break;
                case 2:
                    // Page 2 header: no dated data, no mood record yet (balance left blank), or
                    // the last mood date with the mood stats.
                    if (wheelRepo.isDataDateEmpty()) {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext31set3));
                        holder.middleBalance.setText(activity.getString(R.string.headerdatetext31set4));
                    } else if (wheelRepo.isMoodDateEmpty()) {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext31set));
                        holder.middleBalance.setText(" ");
                    } else {
                        holder.headerDate.setText(activity.getString(R.string.didnew) + " " + wheelRepo.getLastMoodDate());
                        String[] stats = wheelRepo.getMoodStats();
                        holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    }
                    // Page 2 button layout, four cases. Outside history mode at the latest record
                    // with earlier ones, all three buttons show. When a later record exists, or in
                    // history mode with any neighbour, only button2 and history show. With no
                    // neighbours outside history mode, button1 and button2 show. With no
                    // neighbours in history mode, only button2 shows.
                    if (!activity.isHistoryMode() && !wheelRepo.canGoNext(2) && wheelRepo.canGoPrevious(2)) {
                        holder.button1.setVisibility(View.VISIBLE);
                        holder.button1.setText(R.string.button13text);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button2.setText(R.string.button23text);
                        holder.historyButton.setVisibility(View.VISIBLE);
                        holder.historyButton.setTextSize(12);
                    } else if (!activity.isHistoryMode() && wheelRepo.canGoNext(2)
                            || activity.isHistoryMode() && (wheelRepo.canGoNext(2) || wheelRepo.canGoPrevious(2))) {
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button2.setText(R.string.button23text);
                        holder.historyButton.setVisibility(View.VISIBLE);
                        holder.historyButton.setTextSize(14);
                    } else if (!activity.isHistoryMode() && !wheelRepo.canGoNext(2) && !wheelRepo.canGoPrevious(2)) {
                        holder.button1.setVisibility(View.VISIBLE);
                        holder.button1.setText(R.string.button13text);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button2.setText(R.string.button23text);
                        holder.historyButton.setVisibility(View.GONE);
                    } else if (activity.isHistoryMode() && !wheelRepo.canGoNext(2) && !wheelRepo.canGoPrevious(2)) {
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button2.setText(R.string.button23text);
                        holder.historyButton.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            switch (pageType) {
                case 0: {
                    // A text edit of an existing record shows its date. A value edit, or a missing
                    // date, shows the prompt text.
                    if (!confirmMode && !wheelRepo.isDataDateEmpty()) {
                        holder.headerDate.setText(activity.getString(R.string.didnew) + " " + wheelRepo.getLastDataDate());
                    } else {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext11));
                    }
                    String[] stats = wheelRepo.getDataStatsRounded();
                    holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    holder.historyButton.setVisibility(View.GONE);
                    if (activity.isHistoryMode()) {
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setVisibility(View.VISIBLE);
                        holder.button2.setText(R.string.button24historytext);
                        // break skips the edit-mode texts for both buttons below.
                        break;
                    }
                    holder.button1.setVisibility(View.VISIBLE);
                    holder.button2.setVisibility(View.VISIBLE);
                    holder.button1.setText(R.string.button14text);
                    holder.button2.setText(R.string.button24text);
                    break;
                }
                case 1: {
                    // During a value edit, the header is the fixed prompt.
                    if (confirmMode) {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext21));
                    } else {
                        StringBuilder builder = new StringBuilder();
                        String lastWillBePlan;
                        // With a TaskSlotBinder on top, the plan date is the later of the item's
                        // tasks and the stored tasks, picked through maxDate. Otherwise only the
                        // stored tasks count.
                        if (activity.getCurrentItem() instanceof TaskSlotBinder) {
                            if (!activity.isHistoryMode())
                                lastWillBePlan = wheelRepo.maxDate(wheelRepo.getLatestDate(((TaskSlotBinder) activity.getCurrentItem()).getTasks()), wheelRepo.getLatestDate(wheelRepo.getTasksByType(100, 0)));
                            else
                                lastWillBePlan = wheelRepo.maxDate(wheelRepo.getLatestDate(((TaskSlotBinder) activity.getCurrentItem()).getTasks()), wheelRepo.getLatestDate(wheelRepo.getTasksByType(200, 2)));
                            if (lastWillBePlan != null) {
                                builder.append(activity.getString(R.string.willplan)).append(" ").append(lastWillBePlan);
                            } else if (activity.isHistoryMode()) {
                                builder.append(activity.getString(R.string.noplanatallinthehistory));
                            } else
                                builder.append(activity.getString(R.string.noplanatall));
                        } else {
                            if (!activity.isHistoryMode())
                                lastWillBePlan = wheelRepo.getLatestDate(wheelRepo.getTasksByType(100, 0));
                            else
                                lastWillBePlan = wheelRepo.getLatestDate(wheelRepo.getTasksByType(200, 2));
                            if (lastWillBePlan != null) {
                                builder.append(activity.getString(R.string.willplan)).append(" ").append(lastWillBePlan);
                            } else if (activity.isHistoryMode()) {
                                builder.append(activity.getString(R.string.noplanatallinthehistory));
                            } else
                                builder.append(activity.getString(R.string.noplanatall));
                        }
                        holder.headerDate.setText(builder);
                    }
                    String[] stats = wheelRepo.isAllZero() ? wheelRepo.getDataStatsRounded() : wheelRepo.getDataStats();
                    holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    holder.historyButton.setVisibility(View.GONE);
                    // In history mode button1 hides and button2 gets its history text. Button2's
                    // visibility is left as set earlier.
                    if (activity.isHistoryMode()) {
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setText(R.string.button24historytext);
                        break;
                    }
                    holder.button1.setVisibility(View.VISIBLE);
                    holder.button1.setText(R.string.button14text);
                    holder.button2.setText(R.string.button24text);
                    break;
                }
                case 2: {
                    if (!confirmMode && !wheelRepo.isMoodDateEmpty()) {
                        holder.headerDate.setText(activity.getString(R.string.didnew) + " " + wheelRepo.getLastMoodDate());
                    } else {
                        holder.headerDate.setText(activity.getString(R.string.headerdatetext31));
                    }
                    String[] stats = wheelRepo.getMoodStats();
                    holder.middleBalance.setText(activity.getString(R.string.middle) + " " + stats[0] + " " + activity.getString(R.string.balance) + " " + stats[1] + " %");
                    holder.historyButton.setVisibility(View.GONE);
                    // The mood item is read-only in history mode or when a later mood record
                    // exists, so button1 hides.
                    if (activity.isHistoryMode() || wheelRepo.canGoNext(2)) {
                        holder.button1.setVisibility(View.GONE);
                        holder.button2.setText(R.string.button24historytext);
                        break;
                    }
                    holder.button1.setVisibility(View.VISIBLE);
                    holder.button1.setText(R.string.button14text);
                    holder.button2.setText(R.string.button24text);
                    break;
                }
            }
        }
        // Panel colors by page: pages 1 and 2 share one color order, and page 0 swaps the two
        // colors.
        switch (getCurrentPage()) {
            case 2:
                holder.firstPanel.setBackgroundColor(0x8C689F38);
                holder.secondPanel.setBackgroundColor(0x8CC2185B);
                // The condition comes down to proEnabled with an SDK above 16. Page 0's condition
                // is its exact negation, so page 0 always gets the opposite icon pair to pages 1
                // and 2.
                if (MainActivity.proEnabled && (!MainActivity.proEnabled || Build.VERSION.SDK_INT > 16))
                    holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_first_page_magenta_24dp,0, R.drawable.ic_chevron_right_green_24dp, 0);
                else
                    holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_green_24dp,0, R.drawable.ic_last_page_magenta_24dp, 0);
                break;
            case 1:
                holder.firstPanel.setBackgroundColor(0x8C689F38);
                holder.secondPanel.setBackgroundColor(0x8CC2185B);
                if (MainActivity.proEnabled && (!MainActivity.proEnabled || Build.VERSION.SDK_INT > 16))
                    holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_first_page_magenta_24dp,0, R.drawable.ic_chevron_right_green_24dp, 0);
                else
                    holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_green_24dp,0, R.drawable.ic_last_page_magenta_24dp, 0);
                break;
            case 0:
                holder.firstPanel.setBackgroundColor(0x8CC2185B);
                holder.secondPanel.setBackgroundColor(0x8C689F38);
                if (!MainActivity.proEnabled || (MainActivity.proEnabled && Build.VERSION.SDK_INT <= 16))
                    holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_first_page_magenta_24dp,0, R.drawable.ic_chevron_right_green_24dp, 0);
                else
                    holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left_green_24dp,0, R.drawable.ic_last_page_magenta_24dp, 0);
                break;

        }
        // Editing or history mode overrides both panels with one color and uses the first-page and
        // last-page icons.
        if (editMode || historyMode) {
            holder.firstPanel.setBackgroundColor(0x8CC2185B);
            holder.secondPanel.setBackgroundColor(0x8CC2185B);
            holder.symbols.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_first_page_magenta_24dp,0, R.drawable.ic_last_page_magenta_24dp, 0);
        }

        // Fresh listeners on every bind, so clicks act with this instance's current pageType.
        holder.button1.setOnClickListener(createClickListener());
        holder.button2.setOnClickListener(createClickListener());
        holder.historyButton.setOnClickListener(createClickListener());
        // во время слайдшоу элементы управления историей заблокированы
        if (slideshowActive && slideshowRunning) {
            // The controls are both disabled and detached, so neither clicks nor seek bar drags
            // reach a handler during a step.
            holder.dateButton.setOnClickListener(null);
            holder.dateButton.setEnabled(false);
            holder.playtimeSeekBar.setOnSeekBarChangeListener(null);
            holder.playtimeSeekBar.setEnabled(false);
            holder.keyboardReturnButton.setOnClickListener(null);
            holder.keyboardReturnButton.setEnabled(false);
            holder.slideshowButton.setOnClickListener(null);
            holder.slideshowButton.setEnabled(false);
        } else {

            holder.dateButton.setEnabled(true);
            holder.dateButton.setOnClickListener(createClickListener());
            holder.keyboardReturnButton.setEnabled(true);
            holder.keyboardReturnButton.setOnClickListener(createClickListener());
            holder.slideshowButton.setEnabled(true);
            holder.slideshowButton.setOnClickListener(createClickListener());
            holder.playtimeSeekBar.setEnabled(true);
            holder.playtimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // The slider never goes below one unit per step: with width 10, progress 4
                        // gives 10, and progress 37 stays 37.
                        if (progress < dateRange[1] - dateRange[0])
                            sliderProgress = dateRange[1] - dateRange[0];
                        else
                            sliderProgress = progress;
                        holder.playtimeTextView.setText(wheelRepo.formatDuration(activity, sliderProgress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // On page 0 or 2, touching the bar refreshes dateRange from the last record's
                    // date when a later record exists. Without one, a hint asks the user to choose
                    // a date first. On page 1 it returns silently.
                    if (getCurrentPage() == 0) {
                        if (wheelRepo.canGoNext(0)) {
                            dateRange = wheelRepo.findDataRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastDataRow()[13]).getTime());
                            return;
                        }
                    } else if (getCurrentPage() == 2) {
                        if (wheelRepo.canGoNext(2)) {
                            dateRange = wheelRepo.findMoodRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastMoodRow()[13]).getTime());
                            return;
                        }
                    } else return;
                    activity.showSnack(R.string.chosedatebeforeforplay, 3, activity.hintsOff);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Integer units per step: progress 37 with width 10 gives 3. An empty range
                    // gives 1.
                    if (dateRange[1] - dateRange[0] != 0)
                        playbackSpeed = seekBar.getProgress() / (dateRange[1] - dateRange[0]);
                    else
                        playbackSpeed = 1;
                    // Progress below the width snaps the bar back to the width.
                    if (seekBar.getProgress() < dateRange[1] - dateRange[0])
                        seekBar.setProgress(sliderProgress = dateRange[1] - dateRange[0]);
                    else
                        sliderProgress = seekBar.getProgress();
                    holder.playtimeTextView.setText(wheelRepo.formatDuration(activity, sliderProgress));
                }
            });
        }

        // In history mode, bind shows the playback controls, reloads dateRange for the page, and
        // sets the bar's max to ten times the range width, so up to 10 units per step; width 12
        // gives a max of 120. Page 1 changes nothing here.
        if (historyMode) {
            switch (getCurrentPage()) {
                case 0 :
                    holder.button1.setVisibility(View.GONE);
                    holder.button2.setVisibility(View.GONE);
                    holder.historyButton.setVisibility(View.GONE);
                    holder.dateButton.setVisibility(View.VISIBLE);
                    holder.playtimeSeekBar.setVisibility(View.VISIBLE);
                    holder.playtimeTextView.setVisibility(View.VISIBLE);
                    holder.slideshowButton.setVisibility(View.VISIBLE);
                    holder.keyboardReturnButton.setVisibility(View.VISIBLE);
                    dateRange = wheelRepo.findDataRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastDataRow()[13]).getTime());
                    holder.playtimeSeekBar.setMax((dateRange[1] - dateRange[0]) * 10);
                    holder.playtimeSeekBar.setProgress(sliderProgress);
                    holder.playtimeTextView.setText(wheelRepo.formatDuration(activity, sliderProgress));
                    break;
                case 2 :
                    holder.button1.setVisibility(View.GONE);
                    holder.button2.setVisibility(View.GONE);
                    holder.historyButton.setVisibility(View.GONE);
                    holder.dateButton.setVisibility(View.VISIBLE);
                    holder.playtimeSeekBar.setVisibility(View.VISIBLE);
                    holder.playtimeTextView.setVisibility(View.VISIBLE);
                    holder.slideshowButton.setVisibility(View.VISIBLE);
                    holder.keyboardReturnButton.setVisibility(View.VISIBLE);
                    dateRange = wheelRepo.findMoodRangeByDate(activity, wheelRepo.parseDate(wheelRepo.getLastMoodRow()[13]).getTime());
                    holder.playtimeSeekBar.setMax((dateRange[1] - dateRange[0]) * 10);
                    holder.playtimeSeekBar.setProgress(sliderProgress);
                    holder.playtimeTextView.setText(wheelRepo.formatDuration(activity, sliderProgress));
                    break;}
        } else {
            // Outside history mode, all playback controls are hidden.
            holder.dateButton.setVisibility(View.GONE);
            holder.playtimeSeekBar.setVisibility(View.GONE);
            holder.playtimeTextView.setVisibility(View.GONE);
            holder.slideshowButton.setVisibility(View.GONE);
            holder.keyboardReturnButton.setVisibility(View.GONE);
        }


        // The sync icon comes from the last entry of activity.history, which must hold at least
        // one row. Columns 4 and 6 of that entry are compared with "0", "1" and "2".
        if (activity.hasOwner()) {
            // иконка состояния синхронизации по последней записи истории
            String[] lastItem = activity.history.get(activity.history.size() - 1);
            // Column 4 "0" with column 6 "1" gives the download icon and hides both edit buttons.
            if (lastItem[4].equals("0") && lastItem[6].equals("1")) {
                holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_download_greenworm_24dp, 0);
                holder.button1.setVisibility(View.GONE);
                holder.button2.setVisibility(View.GONE);
            } else if (lastItem[4].equals("0") && (lastItem[6].equals("0") || lastItem[6].equals("2"))) {
                // Column 4 "0" with column 6 "0" or "2" gives the off icon. Button2 stays visible
                // only while editing.
                holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_off_magenta_24dp, 0);
                if (isEditMode()) {
                    holder.button2.setVisibility(View.VISIBLE);
                } else {
                    holder.button2.setVisibility(View.GONE);
                }
            } else if (lastItem[4].equals("1") && (lastItem[6].equals("0") && getCurrentPage() != 1)) {
                // Column 4 "1" with column 6 "0", off page 1, gives the off icon and returns.
                holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_off_magenta_24dp, 0);
                return;
            } else if (lastItem[4].equals("1") && lastItem[6].equals("1") && getCurrentPage() != 1) {
                boolean taskDataAbsent = false;
                for (String[] row : wheelRepo.spareRows) {
                    if (!lastItem[0].equals(row[0]))
                        if (row[1].equals("2")) {
                            taskDataAbsent = true;
                            break;
                        }
                }
                // Such a row gives the upload icon. Without one, page 0 shows the upload icon and
                // page 2 the off icon.
                if (getCurrentPage() != 1 && taskDataAbsent) {
                    holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_upload_greenworm_24dp, 0);
                    return;
                }
                if (getCurrentPage() == 1 || taskDataAbsent)
                    return;
                if (getCurrentPage() == 0) {
                    holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_upload_greenworm_24dp, 0);
                }
                if (getCurrentPage() != 2)
                    return;
                holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_off_magenta_24dp, 0);
                return;
            } else if (lastItem[4].equals("1") && getCurrentPage() == 1) {
                holder.middleBalance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_off_magenta_24dp, 0);
                return;
            } else return;
            holder.historyButton.setTextSize(14);
        }
    }

    /**
     * Returns a fixed item count of zero.
     */
    @Override
    public int getItemCount() {
        return 0;
    }
}
