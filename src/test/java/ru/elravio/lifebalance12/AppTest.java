/*
 * Base for the end-to-end tests. Before each test it resets the app's statics through reflection;
 * start() then builds MainActivity and launches a self-rescheduling render loop on the main
 * looper. Time moves only when idle advances Robolectric's main looper, so every helper idles
 * around its action to let posted runnables, throttles and polls run. The row helpers fetch list
 * positions 0 to 2, and drag, tap and point turn wheel values into touch coordinates. rows, menu,
 * pick and snack read the database, the options menu, the picker dialogs and the snackbar the way
 * a user would meet them.
 */
package ru.elravio.lifebalance12;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.recycler.ButtonRowFactory;
import app.recycler.Type1RowFactory;
import app.wheel.RadioWheelBinder;
import app.wheel.WheelPageAdapter;

/**
 * Starts MainActivity under Robolectric and drives it as a user would. The app's statics outlive
 * one test in the same sandbox, as they would outlive an activity in one process, so each test
 * starts them as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected MainActivity activity;
    /**
     * Built lazily and rebuilt when a test starts a new activity, because menu items belong to one
     * context.
     */
    private MenuBuilder options;

    @Before
    public void newProcess() throws Exception {
        set(MoodDataStore.class, "instance", null);
        set(WheelPageAdapter.class, "editMode", false);
        set(WheelPageAdapter.class, "confirmMode", true);
        set(WheelPageAdapter.class, "actionPending", false);
        // These statics are public, so they are set directly.
        WheelYourHappy.baseStyleStroke = true;
        WheelYourHappy.changiesStyleStroke = true;
        WheelYourHappy.middleOn = true;
        set(RadioWheelBinder.class, "greenToggled", false);
        set(RadioWheelBinder.class, "redToggled", false);
        MainActivity.lastClickTime = 0;
        MainActivity.settingsOpen = false;
    }

    /**
     * Works on static fields only, since the target is null; setAccessible lets private fields be
     * written, and a renamed field fails the test with NoSuchFieldException.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume until it is visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One call starts the loop, which then reposts itself every 10 ms for the rest of the
        // test.
        renderThread.run();
        // Lets the post from onCreate measure the list and attach the adapter.
        idle(100);
        return activity;
    }

    /**
     * The wheel's render thread, which Robolectric's SurfaceView never starts: it draws the shown
     * wheel whenever a redraw or a playback frame is asked for.
     */
    private final Runnable renderThread = new Runnable() {
        @Override
        public void run() {
            RecyclerView.ViewHolder card = activity.getWheelList().findViewHolderForAdapterPosition(0);
            // Draws only once row 0 is laid out and the wheel is not busy, and only when a redraw
            // or a paused playback frame is waiting.
            if (card != null && !activity.isWheelBusy()
                    && (WheelYourHappy.getReDraw() || WheelPageAdapter.animationPaused)) {
                frame(((Type1RowFactory.SurfaceBaseHolder) card).wheel);
            }
            new Handler(Looper.getMainLooper()).postDelayed(this, 10);
        }
    };

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap, after the throttle gap that a person's taps leave. */
    protected static void click(View v) {
        // 400 ms clears MainActivity's 300 ms throttle.
        idle(400);
        v.performClick();
        idle(100);
    }

    /** The holder of a row, scrolled into view when it is not laid out. */
    protected RecyclerView.ViewHolder row(int position) {
        RecyclerView list = activity.getWheelList();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Holders exist only for laid-out rows, so this scrolls and lets layout run; the
            // result may still be null.
            activity.scrollToItem(position);
            idle(50);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder;
    }

    protected ButtonRowFactory.ButtonRowHolder buttons() {
        // Positions follow the order in which MainActivity adds rows: 0 is the wheel card, 1 the
        // controls, 2 the button row.
        return (ButtonRowFactory.ButtonRowHolder) row(2);
    }

    protected Type1RowFactory.StrokeFillHolder controls() {
        return (Type1RowFactory.StrokeFillHolder) row(1);
    }

    protected WheelYourHappy wheel() {
        return ((Type1RowFactory.SurfaceBaseHolder) row(0)).wheel;
    }

    /**
     * Saves a first record on page 0: button1, spoke 0 dragged from 10 to 8, button2, then the
     * pause of a person who looks at the result.
     */
    protected void record() {
        click(buttons().button1);
        // Moves spoke 0 from value 10 to 8.
        drag(0, 10, -2);
        click(buttons().button2);
        idle(1000);
    }

    /** On page 1: a targets edit that moves the outline of spoke 0 two steps out, kept by button2. */
    protected void setTarget() {
        click(buttons().button1);
        idle(1000);
        drag(0, 8, 2);
        click(buttons().button2);
    }

    /** One frame of the wheel's render thread: draw, then clear what a posted frame clears. */
    protected Bitmap frame() {
        return frame(wheel());
    }

    protected static Bitmap frame(WheelYourHappy wheel) {
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.drawWheel(new Canvas(bitmap));
        // These clears match a drawn frame, so the render loop does not draw the same frame again.
        WheelYourHappy.setReDraw(false);
        WheelPageAdapter.animationPaused = false;
        WheelYourHappy.blinkFinished = false;
        return bitmap;
    }

    /** Drags the outline of a spoke along it by whole steps, as a finger would. */
    protected void drag(int spoke, int fromValue, int steps) {
        idle(600);
        WheelYourHappy wheel = wheel();
        frame();
        // Spoke n lies at -30·n degrees: spoke 0 points right of the centre, and because y grows
        // downward, spoke 1 sits 30 degrees above it; twelve spokes make the full turn.
        double angle = Math.toRadians(-30 * spoke);
        float[] at = point(wheel, angle, fromValue);
        float[] to = point(wheel, angle, fromValue + steps);
        touch(wheel, MotionEvent.ACTION_DOWN, at);
        // A move at the start point comes before the real move, as a finger's first movement
        // would.
        touch(wheel, MotionEvent.ACTION_MOVE, at);
        touch(wheel, MotionEvent.ACTION_MOVE, to);
        touch(wheel, MotionEvent.ACTION_UP, to);
        frame();
    }

    protected void tap(float[] at) {
        touch(wheel(), MotionEvent.ACTION_DOWN, at);
        touch(wheel(), MotionEvent.ACTION_UP, at);
    }

    /**
     * For example, value 8 at angle 0 lands segmentStep·8 pixels right of the centre, at the
     * centre's height.
     */
    protected static float[] point(WheelYourHappy wheel, double angle, float value) {
        return new float[]{(float) (wheel.centerX + Math.cos(angle) * value * wheel.segmentStep),
                (float) (wheel.centerY + Math.sin(angle) * value * wheel.segmentStep)};
    }

    private static void touch(WheelYourHappy wheel, int action, float[] at) {
        // Down time, event time and meta state are all 0; recycle returns the event to the pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
        wheel.onTouchEvent(e);
        e.recycle();
    }

    /** The text of the snackbar on screen, or null. */
    protected String snack() {
        idle(50);
        // snackbar_text is the id the Material library gives the snackbar's message view.
        TextView text = (TextView) find((ViewGroup) activity.findViewById(R.id.main_content), R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A tap on the text (snackbar_text) or the action (snackbar_action) of the snackbar on screen. */
    protected void tapSnack(int id) {
        click(find((ViewGroup) activity.findViewById(R.id.main_content), id));
    }

    private static View find(ViewGroup group, int id) {
        // Searches children last to first and depth first, so the most recently added matching
        // view is found before older ones.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows of a query on the app's database, each as its columns' text. */
    protected List<String[]> rows(String sql, String... args) {
        // Each call opens and closes its own database handle, and every column comes back as
        // getString text.
        SQLiteDatabase db = activity.getDbHelper().openDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<String[]> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            rows.add(row);
        }
        c.close();
        db.close();
        return rows;
    }

    /** Picks an item of the options menu. */
    protected void menu(int id) {
        idle(50);
        // A new activity from start() needs a new menu bound to it.
        if (options == null || options.getContext() != activity) {
            options = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(options);
        }
        activity.onOptionsItemSelected(options.findItem(id));
        idle(100);
    }

    /** Answers the date-time picker: a date, then a time. */
    protected static void pick(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // The positive button runs the date listener, which opens the time dialog, so after the
        // idle the latest dialog is the time dialog.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaves time for the pick's listeners and pollers to run.
        idle(300);
    }

    /** A tap on the wheel while a playback frame waits to be drawn. */
    protected void stopByTap() {
        idle(1000);
        WheelYourHappy wheel = wheel();
        // Waits up to 2000 one-millisecond steps for a playback frame to be pending, then taps at
        // value 5 on spoke 0.
        for (int i = 0; i < 2000 && !WheelPageAdapter.animationPaused; i++) {
            idle(1);
        }
        tap(point(wheel, 0, 5));
    }

    /**
     * Lets a playback run to its end; says whether slot 0 of the played values was ever shown
     * between two records.
     */
    protected static boolean play(float[] played) {
        boolean between = false;
        // Polls in 10 ms steps for at most 20 s; a fractional value in slot 0 means an in-between
        // frame was on show, such as 7.4 between records at 8 and 6.
        for (int i = 0; i < 2000 && WheelPageAdapter.slideshowActive; i++) {
            idle(10);
            between |= played[0] != Math.round(played[0]);
        }
        return between;
    }

    protected String text(int res) {
        return activity.getString(res);
    }
}

