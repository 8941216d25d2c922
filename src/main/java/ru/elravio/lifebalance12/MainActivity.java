/*
 * Builds one RecyclerView whose first three rows stay fixed: the wheel card at 0, its controls at
 * 1 and the page's button row at 2. Item views are pushed after them and popped from the end. Row
 * classes call back into this activity to read and set its editing flags, open the date-time
 * picker and snackbars, and ask for rebinding, and every rebind also lets layout through when the
 * list is frozen. A 100 ms main-thread poll rebinds the button row whenever the wheel raises its
 * notify flag, and the floating button cycles pages 0, 1 and 2. Labels come from resources,
 * overridden by twelve saved long and short pairs that the settings panel writes back.
 */
package ru.elravio.lifebalance12;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.adapter.callbacks.ItemBinder;
import app.adapter.callbacks.ItemCounter;
import app.recycler.ButtonRowFactory;
import app.recycler.Type1RowFactory;
import app.wheel.HolderBinder;
import app.wheel.LineFieldsController;
import app.wheel.MoodEditBinder;
import app.wheel.RadioWheelBinder;
import app.wheel.TaskSlotBinder;
import app.wheel.WheelEditBinder;
import app.wheel.WheelPageAdapter;

/**
 * The start of the app: one list of rows (the wheel card, its controls, the button row of the
 * shown page, then the opened item views), the page switch button, the labels settings panel and
 * the options menu. It holds the flags and the user that the rows read.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Density and scaled font density, copied from the display metrics in onCreate; they stay zero
     * until then.
     */
    public static float screenDensity;
    public static float uiScale;
    /**
     * List height in pixels, set only in the post that runs after the first layout, so it stays
     * zero until the adapter is attached.
     */
    public static int recyclerHeight;
    /**
     * True when the layout runs right to left: navigation icons are mirrored and signs follow the
     * number.
     */
    public static boolean proEnabled;
    /**
     * Flipped by the settings menu item and cleared in onDestroy, so a new activity starts with
     * the panel closed.
     */
    public static boolean settingsOpen;
    public static int userType;
    /**
     * Time of the last accepted tap in uptime milliseconds; callers write it and isThrottleElapsed
     * compares against it.
     */
    public static long lastClickTime;
    /**
     * Resource defaults, then the editable titles, then the copies handed to the wheel; loadLabels
     * fills all six.
     */
    public static List<String> defaultLongLabels;
    public static List<String> defaultShortLabels;
    public static List<String> longTitles;
    public static List<String> shortTitles;
    public static List<String> longLabels;
    public static List<String> shortLabels;

    /**
     * A shorter gap than the one-second slideshow step, so a chained step always passes.
     */
    private static final long THROTTLE_MILLIS = 300;
    /**
     * The one local owner that rotary.db ships; no sign-in service exists here.
     */
    private static final String OWNER_ID = "1";

    /**
     * Set to the hints item's new checked state.
     */
    public boolean hintsOff;
    public ActionBar actionBar;
    public List<String[]> userRows = new ArrayList<>();
    /**
     * Starts as the same list object as userRows, so rows added under either name appear under the
     * other until one field is reassigned.
     */
    public List<String[]> history = userRows;
    /**
     * addTargetItem only appends to this list and never clears it.
     */
    public List<Integer> shownItemIds = new ArrayList<>();

    private DatabaseHelper dbHelper;
    private MoodDataStore store;
    private String currentUserId;
    /**
     * True while saved history is browsed; addTargetItem reads it to choose which of the next two
     * flags to set.
     */
    private boolean historyMode;
    /**
     * doneEditing and readOnlyReturn decide what the edit menu item does: the first toggles text
     * editing and saves on the way out, the second toggles readOnlyOpen.
     */
    private boolean doneEditing;
    private boolean readOnlyReturn;
    private boolean readOnlyOpen;
    private boolean textEditing;
    private boolean wheelBusy;
    private boolean nextEnabled;
    /**
     * Lets the 100 ms poll from onCreate reschedule itself; cleared in onDestroy.
     */
    private boolean running;
    /**
     * Result of the last date-time pick; each showDateTimePicker call replaces it with a clone of
     * its start calendar.
     */
    private Calendar calendar = Calendar.getInstance();
    private Snackbar snackbar;
    private RecyclerView wheelList;
    private View fab;
    private View settingsPanel;
    /**
     * Rows in list order; the three added in onCreate stay for the activity's life, and pushItem
     * and removeTopItem work only above them.
     */
    private final List<Object> items = new ArrayList<>();
    private final WheelListAdapter listAdapter = new WheelListAdapter();
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDensity = metrics.density;
        uiScale = metrics.scaledDensity;
        proEnabled = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        dbHelper = new DatabaseHelper(this);
        // The database file must be in place before the store loads from it below.
        dbHelper.copyDatabaseIfMissing();
        currentUserId = OWNER_ID;

        // Must run before setListTypeShort, which would otherwise receive a null list.
        loadLabels();
        WheelYourHappy.setListTypeShort(shortLabels);

        store = MoodDataStore.getInstance();
        store.setContextAndMode(this, 0);
        // The load with -1 always runs; the load with -3 follows only when hasOwner finds a row in
        // userRows.
        store.loadData(this, OWNER_ID, -1, false, 0L);
        if (hasOwner()) {
            store.loadData(this, OWNER_ID, -3, false, 0L);
        }

        // Adding order fixes the positions 0, 1 and 2; highlightWheel(2) in the poll below depends
        // on the button row sitting at 2.
        items.add(new HolderBinder(this));
        items.add(new RadioWheelBinder(this));
        items.add(new WheelPageAdapter(this, 0));
        wheelList = findViewById(R.id.wheellist);
        wheelList.setLayoutManager(new LinearLayoutManager(this));
        // The wheel card takes its height from the list, so the rows are built once it is laid out.
        wheelList.post(new Runnable() {
            @Override
            public void run() {
                recyclerHeight = wheelList.getHeight();
                wheelList.setAdapter(listAdapter);
            }
        });

        settingsPanel = findViewById(R.id.settingspanel);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the pages 0, 1, 2 and back again: from page 2, (2 + 1) % 3 gives 0.
                int page = (WheelPageAdapter.getCurrentPage() + 1) % 3;
                WheelPageAdapter.setCurrentPage(page);
                setPageTitle(page);
                redrawWheel(page);
            }
        });
        setPageTitle(0);

        // Rebinds the button row while the wheel reports dragged values.
        running = true;
        // Each pass reposts itself 100 ms later while running is true; after onDestroy, the pass
        // already queued runs once more and then stops.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (WheelYourHappy.getNotifyRV2Item()) {
                    WheelYourHappy.clearNotifyRV2Item();
                    highlightWheel(2);
                }
                if (running) handler.postDelayed(this, 100);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the poll from rescheduling and resets the static settings state, which would
        // otherwise outlive this activity.
        running = false;
        settingsOpen = false;
        super.onDestroy();
    }

    /**
     * Reads twelve long and twelve short labels, where a saved value under key long<i> or short<i>
     * wins over the resource default at the same index, so both resource arrays need at least
     * twelve entries. longLabels and shortLabels start as separate copies of the titles, so later
     * edits to one list do not show in the other.
     */
    private void loadLabels() {
        defaultLongLabels = Arrays.asList(getResources().getStringArray(R.array.long_labels));
        defaultShortLabels = Arrays.asList(getResources().getStringArray(R.array.short_labels));
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        longTitles = new ArrayList<>();
        shortTitles = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            longTitles.add(prefs.getString("long" + i, defaultLongLabels.get(i)));
            shortTitles.add(prefs.getString("short" + i, defaultShortLabels.get(i)));
        }
        longLabels = new ArrayList<>(longTitles);
        shortLabels = new ArrayList<>(shortTitles);
    }

    /**
     * Page 2 gets the mood title and the other pages the app name; only page 1 gets a subtitle,
     * and the rest clear it with null. With no owner row the name is empty, so the title ends in a
     * colon and a space.
     */
    private void setPageTitle(int page) {
        int title = page == 2 ? R.string.mood : R.string.app_name;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getText(title) + ": " + getCurrentUserName());
            getSupportActionBar().setSubtitle(page == 1 ? getText(R.string.targets) + ": " + getCurrentUserName() : null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This is null while only the three fixed rows exist, which turns off the edit branch; the
        // clear branch acts only while text editing.
        ItemCounter current = getCurrentItem();
        if (id == R.id.action_hints) {
            // isChecked still holds the old state, so the new state is its inverse.
            hintsOff = !item.isChecked();
            item.setChecked(hintsOff);
        } else if (id == R.id.action_settings) {
            if (!settingsOpen) {
                settingsOpen = true;
                settingsPanel.setVisibility(View.VISIBLE);
                // Built for its effect on the panel; the reference is not kept.
                new LineFieldsController(this);
            } else {
                // Closing saves all 24 titles under the keys that loadLabels reads, then rebinds
                // every row.
                settingsOpen = false;
                settingsPanel.setVisibility(View.GONE);
                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                for (int i = 0; i < 12; i++) {
                    editor.putString("long" + i, longTitles.get(i));
                    editor.putString("short" + i, shortTitles.get(i));
                }
                editor.apply();
                refreshWheelList();
            }
        } else if (id == R.id.action_edit && current != null) {
            // For a task row opened outside history, each press flips text editing, and leaving
            // text editing first saves the current row's text.
            if (doneEditing) {
                if (textEditing) {
                    if (current instanceof WheelEditBinder) {
                        ((WheelEditBinder) current).saveText();
                    } else if (current instanceof MoodEditBinder) {
                        ((MoodEditBinder) current).saveText();
                    } else if (current instanceof TaskSlotBinder) {
                        TaskSlotBinder task = (TaskSlotBinder) current;
                        task.getCurrentTask().setTaskText(task.getHolder().tasksTargetsText.getText().toString());
                    }
                }
                textEditing = !textEditing;
            } else if (readOnlyReturn) {
                readOnlyOpen = !readOnlyOpen;
            }
            // Rebinds the top row so that it shows the new mode.
            highlightWheel(items.size() - 1);
        } else if (id == R.id.action_clear && textEditing) {
            // WheelEditBinder and TaskSlotBinder get a static pending flag, while MoodEditBinder
            // clears its input directly; the rebind below follows in every case.
            if (current instanceof WheelEditBinder) {
                WheelEditBinder.setResetPending(true);
            } else if (current instanceof MoodEditBinder) {
                ((MoodEditBinder) current).clearInput();
            } else if (current instanceof TaskSlotBinder) {
                TaskSlotBinder.setClearPending(true);
            }
            highlightWheel(items.size() - 1);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Uptime, not wall time: it pauses in deep sleep and ignores clock changes, which suits
     * measuring the gaps between taps.
     */
    public static long getNowMillis() {
        return SystemClock.uptimeMillis();
    }

    /**
     * With lastClickTime at 1000, a call at 1299 gives 299 and returns false; a call at 1300
     * returns true.
     */
    public static boolean isThrottleElapsed() {
        return getNowMillis() - lastClickTime >= THROTTLE_MILLIS;
    }

    /**
     * This program has no sync, so no session is ever active.
     */
    public static boolean isSessionActive() {
        return false;
    }

    /**
     * seconds becomes the duration in milliseconds; 0 gives 0, which Snackbar reads as its
     * LENGTH_LONG constant. The snackbar is kept so dismissSnack can close it, and each call
     * replaces that reference.
     */
    public void showSnack(int res, int seconds, boolean suppressed) {
        if (suppressed) {
            return;
        }
        snackbar = Snackbar.make(findViewById(R.id.main_content), res, seconds * 1000);
        snackbar.show();
    }

    public void dismissSnack() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * A date dialog, then a time dialog, both from the given calendar; when they close, by a choice
     * or a cancel, getCalendar() holds the result and the waiting pollers are released.
     */
    public void showDateTimePicker(Calendar start) {
        // A clone, so the dialogs never change the caller's calendar.
        calendar = (Calendar) start.clone();
        // Serves as the cancel listener of both dialogs and is also called with null after a time
        // is set, so it must never use its dialog argument.
        final DialogInterface.OnCancelListener done = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WheelPageAdapter.setDateSelectPending(false);
                TaskSlotBinder.setPickerActive(false);
            }
        };
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Sets only the date, so the hour and minute of start stay until the time dialog
                // answers; the month is zero-based, as Calendar expects.
                calendar.set(year, month, day);
                TimePickerDialog timeDialog = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        done.onCancel(null);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timeDialog.setOnCancelListener(done);
                timeDialog.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Cancelling the date dialog ends the pick with calendar still equal to start.
        dateDialog.setOnCancelListener(done);
        dateDialog.show();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public boolean hasOwner() {
        // True once userRows holds any row; row 0 is taken as the owner and its column 1 as the
        // name.
        return userRows.size() > 0;
    }

    public String getOwnerId() {
        return OWNER_ID;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getCurrentUserName() {
        return hasOwner() ? userRows.get(0)[1] : "";
    }

    public RecyclerView getWheelList() {
        return wheelList;
    }

    public List<Integer> getShownItemIds() {
        return shownItemIds;
    }

    public void updateFabVisibility(boolean visible) {
        fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void refreshWheelList() {
        listAdapter.notifyDataSetChanged();
        relayout();
    }

    public void highlightWheel(int position) {
        listAdapter.notifyItemChanged(position);
        relayout();
    }

    public void scrollToItem(int position) {
        // A frozen RecyclerView ignores scrollToPosition, so the freeze is lifted for the call and
        // the earlier state is then put back.
        boolean frozen = wheelList.isLayoutFrozen();
        wheelList.setLayoutFrozen(false);
        wheelList.scrollToPosition(position);
        wheelList.setLayoutFrozen(frozen);
    }

    /**
     * The list is frozen during edit and history so that it stays still under the user, while its
     * rows still change: a frozen list lets the layout of each change through.
     */
    private void relayout() {
        if (wheelList.isLayoutFrozen()) {
            wheelList.setLayoutFrozen(false);
            wheelList.setLayoutFrozen(true);
        }
    }

    public void redrawWheel(int page) {
        // Flags the wheel for a redraw, then rebinds every row.
        WheelYourHappy.requestRedraw();
        refreshWheelList();
    }

    /**
     * Opens the item view of a page: the wheel note on page 0, the mood note on page 2.
     */
    public void addItemView(int page) {
        // Any page other than 0 or 2 pushes nothing.
        if (page == 0) {
            pushItem(new WheelEditBinder(this));
        } else if (page == 2) {
            pushItem(new MoodEditBinder(this));
        }
    }

    /**
     * Waits while the wheel is in target choosing; a tapped segment opens the task row of that
     * segment.
     */
    public void addTargetItem() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // While the wheel is still choosing, checks again in 100 ms.
                if (WheelYourHappy.getFlagTargetsChose()) {
                    handler.postDelayed(this, 100);
                } else if (WheelYourHappy.getIdTarget() != 100) {
                    int idTarget = WheelYourHappy.getIdTarget();
                    // Appends the keys of that target's type-2 tasks, which may add ids already in
                    // the list.
                    shownItemIds.addAll(store.getTasksByType(idTarget, 2).keySet());
                    // Decides what the edit menu item will do for this row.
                    if (!historyMode) {
                        doneEditing = true;
                    } else {
                        readOnlyReturn = true;
                    }
                    pushItem(new TaskSlotBinder(MainActivity.this, idTarget));
                }
            }
        });
    }

    private void pushItem(ItemCounter item) {
        // The insert notice comes first, then layout, then the scroll, so the new row exists
        // before the list scrolls to it.
        items.add(item);
        listAdapter.notifyItemInserted(items.size() - 1);
        relayout();
        scrollToItem(items.size() - 1);
    }

    public void removeTopItem() {
        // The three fixed rows are never removed; when only they remain, the call does nothing.
        if (items.size() > 3) {
            items.remove(items.size() - 1);
            // After the removal, items.size() equals the old last index: going from 4 rows to 3
            // reports position 3.
            listAdapter.notifyItemRemoved(items.size());
            relayout();
        }
    }

    public ItemCounter getCurrentItem() {
        // Rows above the three fixed ones arrive only through pushItem, which takes an
        // ItemCounter, so the cast holds.
        return items.size() > 3 ? (ItemCounter) items.get(items.size() - 1) : null;
    }

    public boolean isHistoryMode() {
        return historyMode;
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
    }

    public void setDoneEditing(boolean doneEditing) {
        this.doneEditing = doneEditing;
    }

    public void setReadOnlyReturn(boolean readOnlyReturn) {
        this.readOnlyReturn = readOnlyReturn;
    }

    public void setReadOnlyOpen(boolean readOnlyOpen) {
        this.readOnlyOpen = readOnlyOpen;
    }

    public boolean shouldOpenReadOnly() {
        return readOnlyOpen;
    }

    public void setTextEditing(boolean textEditing) {
        this.textEditing = textEditing;
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    public void setWheelBusy(boolean wheelBusy) {
        this.wheelBusy = wheelBusy;
    }

    public boolean isWheelBusy() {
        return wheelBusy;
    }

    public void setNextEnabled(boolean nextEnabled) {
        this.nextEnabled = nextEnabled;
    }

    /**
     * Rows are either ItemCounter (built by Type1RowFactory) or ItemBinder (built by
     * ButtonRowFactory); each one's getItemCount() names the kind of row it needs.
     */
    private class WheelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Offset that keeps button-row view types apart from ItemCounter types, so ItemCounter
         * counts must stay below it. For example, an ItemBinder count of 2 gives type 102, and
         * onCreateViewHolder then passes 2 to ButtonRowFactory.
         */
        private static final int BUTTON_ROWS = 100;

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof ItemCounter) {
                return ((ItemCounter) item).getItemCount();
            }
            // Anything that is not an ItemCounter must be an ItemBinder, or this cast throws
            // ClassCastException.
            return BUTTON_ROWS + ((ItemBinder) item).getItemCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= BUTTON_ROWS) {
                return ButtonRowFactory.createViewHolder(parent, viewType - BUTTON_ROWS);
            }
            return Type1RowFactory.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (item instanceof ItemCounter) {
                ((ItemCounter) item).bind(holder);
            } else {
                ((ItemBinder) item).bind(holder);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
