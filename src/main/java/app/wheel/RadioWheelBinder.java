/*
 * Binds the one control row shown above the wheel pages: two radio buttons, an orange switch, a
 * colour chooser and left/right arrows, all held in a Type1RowFactory.StrokeFillHolder. bind()
 * copies static state from WheelYourHappy, WheelPageAdapter and the MoodDataStore singleton into
 * those views and attaches click listeners. The listeners write back to the same static state.
 * They toggle the stroke styles, start blinks, step through history with MoodDataStore.loadData,
 * set the slider position and call activity.redrawWheel. The holder field is set only by bind(),
 * so bind() must run before any click reaches a listener. The flags historyChanged, redToggled and
 * greenToggled are static and shared by every instance.
 */
package app.wheel;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.callbacks.ItemCounter;
import app.recycler.Type1RowFactory;
import ru.elravio.lifebalance12.MainActivity;
import ru.elravio.lifebalance12.MoodDataStore;
import ru.elravio.lifebalance12.R;
import ru.elravio.lifebalance12.WheelYourHappy;

/**
 * Acts as an ItemCounter that always reports exactly one row, and binds that row to the current
 * wheel page's state.
 */
public class RadioWheelBinder implements ItemCounter {
    /**
     * Stays null from the constructor until bind() assigns it. Every listener reads it, so a click
     * handled before bind() would throw a NullPointerException.
     */
    public Type1RowFactory.StrokeFillHolder holder;
    /**
     * Set to true after each left or right navigation click on pages 0 and 2. This class never
     * sets it back to false.
     */
    public static boolean historyChanged = false;
    /**
     * Taken from MoodDataStore.getInstance(), so every binder reads and loads the same data store.
     */
    private MoodDataStore wheelModel;
    private RadioButton clickedRadio;
    private RadioGroup radioGroup;
    private Button clickedButton;
    private MainActivity activity;
    /**
     * These two static flags give the radio buttons an on/off toggle. A click on a RadioButton
     * leaves it checked, so isChecked() alone cannot tell a second click from the first. Each flag
     * flips on every handled click of its button, and its value picks whether that click keeps the
     * check or clears the group.
     */
    private static boolean redToggled;
    private static boolean greenToggled;

    /**
     * The context must be a MainActivity. Any other Context makes the cast throw
     * ClassCastException.
     */
    public RadioWheelBinder(Context context) {
        this.wheelModel = MoodDataStore.getInstance();
        this.activity = (MainActivity) context;
        holder = null;
    }


    @Override
    public void bind(RecyclerView.ViewHolder viewHolder) {
        // The viewHolder must be a StrokeFillHolder. It is stored so the listeners can reach its
        // views later. Each view gets a fresh listener, but all of them share this binder's
        // fields.
        holder = (Type1RowFactory.StrokeFillHolder) viewHolder;
        // Set listeners
        holder.radioGreen.setOnClickListener(createClickListener());
        holder.radioRed.setOnClickListener(createClickListener());
        holder.colorChooser.setOnClickListener(createClickListener());
        holder.buttonLeft.setOnClickListener(createClickListener());
        holder.buttonRight.setOnClickListener(createClickListener());

        // The page is read once here and drives every page-specific branch below. Page 2 uses
        // colour-indexed icons and hides the magenta radio.
        int currentPage = WheelPageAdapter.getCurrentPage();
        // The left arrow shows only when the store has an earlier entry for this page and edit
        // mode is off. INVISIBLE rather than GONE keeps the row's layout from shifting.
        if (wheelModel.canGoPrevious(currentPage) && !WheelPageAdapter.isEditMode()) {
            // On API levels above 16 (JELLY_BEAN), with proEnabled set, the left button gets
            // icon_right_selector. In every other case it gets icon_left_selector. The right
            // button below mirrors this choice.
            if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right_selector, 0, 0, 0);
            } else {
                holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_selector, 0, 0, 0);
            }
            holder.getButtonLeft().setVisibility(View.VISIBLE);
        } else {
            holder.getButtonLeft().setVisibility(View.INVISIBLE);
        }

        // Same rule for the right arrow, driven by canGoNext. The icon is placed in the end slot
        // of the compound drawables, not the start slot.
        if (wheelModel.canGoNext(currentPage) && !WheelPageAdapter.isEditMode()) {
            if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_left_selector, 0);
            } else {
                holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_selector, 0);
            }
            holder.getButtonRight().setVisibility(View.VISIBLE);
        } else {
            holder.getButtonRight().setVisibility(View.INVISIBLE);
        }

        // The green radio is checked exactly when getBaseStyleStroke() is false. toggle() checks
        // it if needed, and clearCheck() on its parent group unchecks it if needed. When the two
        // already agree, nothing changes.
        if (!WheelYourHappy.getBaseStyleStroke() && !holder.getRadioGreen().isChecked()) {
            holder.getRadioGreen().toggle();
        } else if (WheelYourHappy.getBaseStyleStroke() && holder.getRadioGreen().isChecked()) {
            ((RadioGroup) holder.getRadioGreen().getParent()).clearCheck();
        }

        // On page 2 the icon comes from checkedDrawable()/uncheckedDrawable(), which read mood
        // value slot 13. On other pages it is the fixed green pair.
        if (holder.radioGreen.isChecked()) {
            if (currentPage == 2) {
                holder.radioGreen.setButtonDrawable(checkedDrawable());
            } else {
                holder.radioGreen.setButtonDrawable(R.drawable.ic_radio_button_checked_green_24dp);
            }
        } else {
            if (currentPage == 2) {
                holder.radioGreen.setButtonDrawable(uncheckedDrawable());
            } else {
                holder.radioGreen.setButtonDrawable(R.drawable.ic_radio_button_unchecked_green_24dp);
            }
        }

        // The magenta radio is kept in step with getChangiesStyleStroke() by the same rule: the
        // stroke flag false means checked.
        if (!WheelYourHappy.getChangiesStyleStroke() && !holder.getRadioRed().isChecked()) {
            holder.getRadioRed().toggle();
        } else if (WheelYourHappy.getChangiesStyleStroke() && holder.getRadioRed().isChecked()) {
            ((RadioGroup) holder.getRadioRed().getParent()).clearCheck();
        }

        // The magenta radio is shown only off page 2 and only when the current user is the owner.
        // Elsewhere it is hidden, but its checked state is still synced above.
        if (currentPage != 2 && activity.getCurrentUserId().equals(activity.getOwnerId())) {
            holder.radioRed.setVisibility(View.VISIBLE);
            if (holder.radioRed.isChecked()) {
                holder.radioRed.setButtonDrawable(R.drawable.ic_radio_button_checked_magenta_24dp);
            } else {
                holder.radioRed.setButtonDrawable(R.drawable.ic_radio_button_unchecked_magenta_24dp);
            }
        } else {
            holder.radioRed.setVisibility(View.INVISIBLE);
        }

        // This condition is true only when getMiddleOn() and the switch's checked state differ. A
        // toggle then makes them match, so a bind where they already match leaves the switch
        // alone.
        if ((WheelYourHappy.getMiddleOn() && !holder.getSwitchOrange().isChecked()) || (!WheelYourHappy.getMiddleOn() && holder.getSwitchOrange().isChecked())) {
            holder.getSwitchOrange().toggle();
        }

        // The orange switch is hidden only on page 2 while colour-choose mode is on.
        if (currentPage == 2 && WheelYourHappy.getChoseColorMode()) {
            holder.getSwitchOrange().setVisibility(View.INVISIBLE);
        } else {
            holder.getSwitchOrange().setVisibility(View.VISIBLE);
        }

        // On page 2 the colour chooser appears only in edit mode. Binding page 2 outside edit mode
        // also turns colour-choose mode off and requests a wheel redraw, so every such bind causes
        // a redraw.
        if (currentPage == 2 && WheelPageAdapter.isEditMode()) {
            holder.colorChooser.setVisibility(View.VISIBLE);
        } else if (currentPage == 2 && !WheelPageAdapter.isEditMode()) {
            holder.colorChooser.setVisibility(View.INVISIBLE);
            WheelYourHappy.setChoseColorMode(false);
            WheelYourHappy.setDrawMoodWheelTrue(true);
            WheelYourHappy.requestRedraw();
        } else {
            holder.colorChooser.setVisibility(View.INVISIBLE);
        }

        // During a slideshow the arrows stay visible but ignore taps. Clickability is restored on
        // the next bind after the slideshow ends.
        if (WheelPageAdapter.slideshowActive) {
            holder.buttonLeft.setClickable(false);
            holder.buttonRight.setClickable(false);
        } else {
            holder.buttonLeft.setClickable(true);
            holder.buttonRight.setClickable(true);
        }
    }


    @Override
    public int getItemCount() {
        // The adapter built on this binder always shows a single control row.
        return 1;
    }

    /**
     * Creates a new OnClickListener each time it is called.
     *
     * @return - a listener for the radio buttons, the navigation buttons and the color chooser
     */
    private Button.OnClickListener createClickListener() {
        // All views share this one handler body, and it dispatches on the clicked view's type and
        // id.
        return new Button.OnClickListener() {

            @Override
            public void onClick(View buttonView) {
                // Clicks that arrive before the throttle has elapsed are dropped silently.
                // lastClickTime is updated only at the end of a handled click, so dropped clicks
                // do not extend the wait.
                if (MainActivity.isThrottleElapsed()) {

                    // close snack
                    activity.dismissSnack();

                    // RadioButton is a subclass of Button, so this test must come before the
                    // Button test. Otherwise radio clicks would fall into the navigation branch.
                    if (buttonView instanceof RadioButton) {
                        clickedRadio = (RadioButton) buttonView;
                        // The radio's direct parent is assumed to be a RadioGroup. clearCheck() on
                        // it unchecks whichever of that group's buttons is checked.
                        radioGroup = (RadioGroup) clickedRadio.getParent();
                        switch (clickedRadio.getId()) {
                            case R.id.radiobuttongreen:
                                // Trace from greenToggled = false. The first click keeps the
                                // check, sets base stroke false and shows the checked icon, then
                                // the flag becomes true. The second click clears the group, sets
                                // stroke true and shows the unchecked icon, then the flag returns
                                // to false.
                                if (clickedRadio.isChecked()) {
                                    if (greenToggled) {
                                        radioGroup.clearCheck();
                                        WheelYourHappy.setBaseStyleStroke(true);
                                        // Pages 0 and 1 use the fixed green icons and the base
                                        // blink. Any other page uses the slot-13 colour icon and
                                        // the mood blink.
                                        if (WheelPageAdapter.getCurrentPage() == 0 || WheelPageAdapter.getCurrentPage() == 1) {
                                            holder.radioGreen.setButtonDrawable(R.drawable.ic_radio_button_unchecked_green_24dp);
                                            // A blink starts only in the plain live view:
                                            // colour-choose mode, history mode and edit mode each
                                            // suppress it.
                                            if (!WheelYourHappy.getChoseColorMode() && !WheelPageAdapter.historyMode && !WheelPageAdapter.isEditMode()) {
                                                WheelYourHappy.startBaseBlink();
                                            }
                                        } else {
                                            holder.radioGreen.setButtonDrawable(uncheckedDrawable());
                                            if (!WheelYourHappy.getChoseColorMode() && !WheelPageAdapter.historyMode && !WheelPageAdapter.isEditMode()) {
                                                WheelYourHappy.startMoodBlink();
                                            }
                                        }
                                    } else {
                                        WheelYourHappy.setBaseStyleStroke(false);
                                        if (WheelPageAdapter.getCurrentPage() == 0 || WheelPageAdapter.getCurrentPage() == 1) {
                                            holder.radioGreen.setButtonDrawable(R.drawable.ic_radio_button_checked_green_24dp);
                                            if (!WheelYourHappy.getChoseColorMode() && !WheelPageAdapter.historyMode && !WheelPageAdapter.isEditMode()) {
                                                WheelYourHappy.startBaseBlink();
                                            }
                                        } else {
                                            holder.radioGreen.setButtonDrawable(checkedDrawable());
                                            if (!WheelYourHappy.getChoseColorMode() && !WheelPageAdapter.historyMode && !WheelPageAdapter.isEditMode()) {
                                                WheelYourHappy.startMoodBlink();
                                            }
                                        }
                                    }
                                }
                                // The flag flips even if the radio was not checked, so the next
                                // click takes the other branch.
                                greenToggled = !greenToggled;
                                break;
                            case R.id.radiobuttonred:
                                // On page 2 the magenta radio is ignored entirely, including the
                                // flag flip.
                                if (WheelPageAdapter.getCurrentPage() != 2) {
                                    if (clickedRadio.isChecked()) {
                                        if (redToggled) {
                                            radioGroup.clearCheck();
                                            // redToggled is true in this branch, so the stroke is
                                            // set true. The else branch passes false. The flag's
                                            // value is passed straight through as the new stroke
                                            // state.
                                            WheelYourHappy.setChangiesStyleStroke(redToggled);
                                            holder.radioRed.setButtonDrawable(R.drawable.ic_radio_button_unchecked_magenta_24dp);
                                            if (!WheelPageAdapter.historyMode && !WheelPageAdapter.isEditMode()) {
                                                // Outside history and edit mode, both branches raise
                                                // the red blink flag, whether the stroke was
                                                // switched on or off.
                                                WheelYourHappy.setFlagBlinkRed(true);
                                            }
                                        } else {
                                            WheelYourHappy.setChangiesStyleStroke(redToggled);
                                            holder.radioRed.setButtonDrawable(R.drawable.ic_radio_button_checked_magenta_24dp);
                                            if (!WheelPageAdapter.historyMode && !WheelPageAdapter.isEditMode()) {
                                                WheelYourHappy.setFlagBlinkRed(true);
                                            }
                                        }

                                        // When all of the model's values are zero, a hint appears
                                        // on page 0 or 1. The message is picked by page and by the
                                        // activity's history mode. Slideshows never show it.
                                        if (!WheelPageAdapter.slideshowActive) {
                                            if (wheelModel.isAllZero() && WheelPageAdapter.getCurrentPage() == 0) {
                                                if (!activity.isHistoryMode()) {
                                                    activity.showSnack(R.string.notargetsatthemomentreal, 5, activity.hintsOff);
                                                } else {
                                                    activity.showSnack(R.string.notargetsatthemomenthistory, 5, activity.hintsOff);
                                                }
                                            } else if (wheelModel.isAllZero() && WheelPageAdapter.getCurrentPage() == 1) {
                                                if (!activity.isHistoryMode()) {
                                                    activity.showSnack(R.string.notargetsatthemomentrealintargets, 5, activity.hintsOff);
                                                } else {
                                                    activity.showSnack(R.string.notargetsatthemomenthistoryintargets, 5, activity.hintsOff);
                                                }
                                            }
                                        }
                                    }
                                    // The flip happens only off page 2, matching the guard above.
                                    redToggled = !redToggled;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (buttonView instanceof Button) {
                        // The page is read at click time, not at bind time, so a swipe after
                        // binding still routes the arrows correctly.
                        final int pageNumber = WheelPageAdapter.getCurrentPage();
                        clickedButton = (Button) buttonView;
                        switch (clickedButton.getId()) {
                            case R.id.buttonleft:
                                // Arrow handling exists only for pages 0 and 2. On any other page
                                // an arrow click only updates the throttle timestamp.
                                switch (pageNumber) {
                                    case 2:
                                        // On page 2 this steps the mood history back by one entry.
                                        // Then the title is set and both arrows are recomputed
                                        // from the newly loaded position.
                                        wheelModel.loadData(activity, activity.getCurrentUserId(), 2, true, 0L);
                                        if (activity.getSupportActionBar() != null) {
                                            activity.getSupportActionBar().setTitle(activity.getText(R.string.history_mood) + ": " + activity.getCurrentUserName());
                                        }
                                        // When no earlier entry remains, the left arrow hides and
                                        // a start-of-history snack explains why. The message
                                        // depends on whether the activity is in history mode.
                                        if (wheelModel.canGoPrevious(2)) {
                                            if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                                holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right_selector, 0, 0, 0);
                                            } else {
                                                holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_selector, 0, 0, 0);
                                            }
                                            holder.getButtonLeft().setVisibility(View.VISIBLE);
                                        } else {
                                            holder.getButtonLeft().setVisibility(View.INVISIBLE);
                                            if (!activity.isHistoryMode()) {
                                                activity.showSnack(R.string.thisisstartofhistoryforthecurrentwhell, 8, activity.hintsOff);
                                            } else if (activity.isHistoryMode()) {
                                                activity.showSnack(R.string.thisisstartofhistoryforthewhell, 8, activity.hintsOff);
                                            }
                                        }
                                        // Stepping back always leaves an entry ahead, so the right
                                        // arrow is shown without checking canGoNext.
                                        holder.getButtonRight().setVisibility(View.VISIBLE);

                                        if (WheelPageAdapter.historyMode) {
                                            // Field 13 of the last mood row is parsed as a date.
                                            // The range for that date gives the slider position as
                                            // its length. For example, indexes {3, 10} set
                                            // sliderProgress to 7.
                                            long lastDate = wheelModel.parseDate(wheelModel.getLastMoodRow()[13]).getTime();
                                            int[] indexes = wheelModel.findMoodRangeByDate(activity, lastDate);
                                            WheelPageAdapter.sliderProgress = indexes[1] - indexes[0];
                                        }
                                        historyChanged = true;
                                        // Field 17 of the last mood row must hold an integer
                                        // string, or parseInt throws. The colour index is set
                                        // before redrawWheel(2), so the redraw uses it.
                                        WheelYourHappy.setIndexUserMoodColor(Integer.parseInt(wheelModel.getLastMoodRow()[17]));
                                        activity.redrawWheel(2);
                                        break;

                                    case 0:
                                        // Page 0 switches the activity into history mode before
                                        // loading, so the first step back leaves the live view.
                                        if (!activity.isHistoryMode()) {
                                            activity.setHistoryMode(true);
                                        }
                                        wheelModel.loadData(activity, activity.getCurrentUserId(), 1, true, 0L); // load previous data
                                        if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                            // The extra load with -3 runs only when the viewed
                                            // user is the owner.
                                            wheelModel.loadData(activity, activity.getCurrentUserId(), -3, false, 0L);
                                        }

                                        if (activity.getSupportActionBar() != null) {
                                            activity.getSupportActionBar().setTitle(activity.getText(R.string.history_app_name) + ": " + activity.getCurrentUserName());
                                        }

                                        if (wheelModel.canGoPrevious(0)) {
                                            if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                                holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right_selector, 0, 0, 0);
                                            } else {
                                                holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_selector, 0, 0, 0);
                                            }
                                            holder.getButtonLeft().setVisibility(View.VISIBLE);
                                        } else {
                                            holder.getButtonLeft().setVisibility(View.INVISIBLE);
                                            activity.showSnack(R.string.thisisstartofhistory, 8, activity.hintsOff);
                                        }
                                        // The right arrow is refreshed and shown whatever
                                        // canGoNext returns. A step back always leaves something
                                        // ahead.
                                        if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                            holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_left_selector, 0);
                                        } else {
                                            holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_selector, 0);
                                        }
                                        holder.getButtonRight().setVisibility(View.VISIBLE);

                                        // This tests WheelPageAdapter.historyMode, not
                                        // activity.isHistoryMode(). Only the former triggers
                                        // restoring the selection and slider. Both paths mark the
                                        // history as changed and redraw page 0.
                                        if (WheelPageAdapter.historyMode) {
                                            // Page 0 uses the data row and findDataRangeByDate,
                                            // where page 2 uses the mood equivalents. The field 13
                                            // date and the sliderProgress arithmetic are the same.
                                            long lastDate = wheelModel.parseDate(wheelModel.getLastDataRow()[13]).getTime();
                                            int[] indexes = wheelModel.findDataRangeByDate(activity, lastDate);
                                            WheelPageAdapter.sliderProgress = indexes[1] - indexes[0];
                                            historyChanged = true;
                                            activity.redrawWheel(0);
                                        } else {
                                            historyChanged = true;
                                            activity.redrawWheel(0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case R.id.buttonright:
                                switch (pageNumber) {
                                    case 2:
                                        // When loadData leaves no newer entry, the right arrow
                                        // hides. The title and the end-of-history snack then
                                        // depend on the activity's history mode.
                                        wheelModel.loadData(activity, activity.getCurrentUserId(), 2, false, 0L); // load next data
                                        if (wheelModel.canGoNext(2)) {
                                            if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                                holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_left_selector, 0);
                                            } else {
                                                holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_selector, 0);
                                            }
                                            holder.getButtonRight().setVisibility(View.VISIBLE);
                                            if (activity.getSupportActionBar() != null) {
                                                activity.getSupportActionBar().setTitle(activity.getText(R.string.history_mood) + ": " + activity.getCurrentUserName());
                                            }
                                        } else {
                                            holder.getButtonRight().setVisibility(View.INVISIBLE);
                                            if (!activity.isHistoryMode()) {
                                                if (activity.getSupportActionBar() != null) {
                                                    activity.getSupportActionBar().setTitle(activity.getText(R.string.mood) + ": " + activity.getCurrentUserName());
                                                }
                                                activity.showSnack(R.string.thisisendofhistoryforthecurrentwhell, 8, activity.hintsOff);
                                            } else {
                                                if (activity.getSupportActionBar() != null) {
                                                    activity.getSupportActionBar().setTitle(activity.getText(R.string.history_mood) + ": " + activity.getCurrentUserName());
                                                }
                                                // last wheel in history
                                                activity.showSnack(R.string.thisisendofhistoryforthewhell, 5, activity.hintsOff);
                                            }
                                        }
                                        // After a step forward, an earlier entry always exists, so
                                        // the left arrow is shown without checking canGoPrevious.
                                        if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                            holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right_selector, 0, 0, 0);
                                        } else {
                                            holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_selector, 0, 0, 0);
                                        }
                                        holder.getButtonLeft().setVisibility(View.VISIBLE);

                                        // Slider progress, colour index and historyChanged are all
                                        // set before redrawWheel(2), so the redraw sees the new
                                        // position.
                                        if (WheelPageAdapter.historyMode) {
                                            long lastDate = wheelModel.parseDate(wheelModel.getLastMoodRow()[13]).getTime();
                                            int[] indexes = wheelModel.findMoodRangeByDate(activity, lastDate);
                                            WheelPageAdapter.sliderProgress = indexes[1] - indexes[0];
                                        }
                                        WheelYourHappy.setIndexUserMoodColor(Integer.parseInt(wheelModel.getLastMoodRow()[17]));
                                        historyChanged = true;
                                        activity.redrawWheel(2);
                                        break;
                                    case 0:
                                        // When entries remain ahead, the activity stays in history
                                        // mode. Reaching the newest entry leaves history mode, and
                                        // the title returns to app_name for the owner or wheel for
                                        // another user.
                                        wheelModel.loadData(activity, activity.getCurrentUserId(), 1, false, 0L); // load next data

                                        if (wheelModel.canGoNext(0)) {
                                            if (activity.isHistoryMode() == false) {
                                                activity.setHistoryMode(true);
                                            }
                                            if (activity.getSupportActionBar() != null) {
                                                activity.getSupportActionBar().setTitle(activity.getText(R.string.history_app_name) + ": " + activity.getCurrentUserName());
                                            }
                                            if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                                holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_left_selector, 0);
                                            } else {
                                                holder.getButtonRight().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_right_selector, 0);
                                            }
                                            holder.getButtonRight().setVisibility(View.VISIBLE);
                                        } else {
                                            holder.getButtonRight().setVisibility(View.INVISIBLE);
                                            if (activity.isHistoryMode()) {
                                                activity.setHistoryMode(false);
                                            }
                                            if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                                if (activity.getSupportActionBar() != null) {
                                                    activity.getSupportActionBar().setTitle(activity.getText(R.string.app_name) + ": " + activity.getCurrentUserName());
                                                }
                                            } else {
                                                if (activity.getSupportActionBar() != null) {
                                                    activity.getSupportActionBar().setTitle(activity.getText(R.string.wheel) + ": " + activity.getCurrentUserName());
                                                }
                                            }
                                            activity.showSnack(R.string.thisisendofhistory, 8, activity.hintsOff);
                                        }

                                        // The owner-only load with -3 runs after every forward
                                        // step on page 0, whether or not the end was reached.
                                        if (activity.getCurrentUserId().equals(activity.getOwnerId())) {
                                            wheelModel.loadData(activity, activity.getCurrentUserId(), -3, false, 0L);
                                        }
                                        // The left arrow is refreshed and shown after every
                                        // forward step, as on page 2.
                                        if (MainActivity.proEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                            holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_right_selector, 0, 0, 0);
                                        } else {
                                            holder.getButtonLeft().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_left_selector, 0, 0, 0);
                                        }
                                        holder.getButtonLeft().setVisibility(View.VISIBLE);

                                        // This has the same structure as the page 0 left branch.
                                        // In both outcomes, historyChanged is set before the
                                        // redraw of page 0.
                                        if (WheelPageAdapter.historyMode) {
                                            long lastDate = wheelModel.parseDate(wheelModel.getLastDataRow()[13]).getTime();
                                            int[] indexes = wheelModel.findDataRangeByDate(activity, lastDate);
                                            WheelPageAdapter.sliderProgress = indexes[1] - indexes[0];
                                            historyChanged = true;
                                            activity.redrawWheel(0);
                                        } else {
                                            historyChanged = true;
                                            activity.redrawWheel(0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case R.id.colorchose:
                                // The button switches colour-choose mode on or off. The hint snack
                                // appears only when the mode turns on.
                                if (WheelYourHappy.getChoseColorMode() == false) {
                                    activity.showSnack(R.string.chosecurrentmoodcolor, 2, activity.hintsOff);
                                    WheelYourHappy.setChoseColorMode(true);
                                } else {
                                    WheelYourHappy.setChoseColorMode(false);
                                }
                                // The wheel is redrawn on both the on and the off switch, so its
                                // look follows the new mode at once.
                                WheelYourHappy.setDrawMoodWheelTrue(true);
                                WheelYourHappy.requestRedraw();
                                break;
                            default:
                                break;
                        }
                    }
                    // The throttle timestamp is stamped after every handled click, whatever branch
                    // ran, including unknown ids.
                    MainActivity.lastClickTime = MainActivity.getNowMillis();
                }
            }
        };
    }

    /**
     * This maps the mood colour index (slot 13) to a checked icon. Values 0 to 19 pick icon number
     * value + 1, so 4 picks the _5_ icon. 21 picks green, and everything else, including 20 and
     * negatives, falls to blue. This method and uncheckedDrawable must stay in step.
     */
    private int checkedDrawable() {
        switch (wheelModel.getMoodIntValues()[13]) {
            case 0:
                return R.drawable.ic_radio_button_checked_1_24dp;
            case 1:
                return R.drawable.ic_radio_button_checked_2_24dp;
            case 2:
                return R.drawable.ic_radio_button_checked_3_24dp;
            case 3:
                return R.drawable.ic_radio_button_checked_4_24dp;
            case 4:
                return R.drawable.ic_radio_button_checked_5_24dp;
            case 5:
                return R.drawable.ic_radio_button_checked_6_24dp;
            case 6:
                return R.drawable.ic_radio_button_checked_7_24dp;
            case 7:
                return R.drawable.ic_radio_button_checked_8_24dp;
            case 8:
                return R.drawable.ic_radio_button_checked_9_24dp;
            case 9:
                return R.drawable.ic_radio_button_checked_10_24dp;
            case 10:
                return R.drawable.ic_radio_button_checked_11_24dp;
            case 11:
                return R.drawable.ic_radio_button_checked_12_24dp;
            case 12:
                return R.drawable.ic_radio_button_checked_13_24dp;
            case 13:
                return R.drawable.ic_radio_button_checked_14_24dp;
            case 14:
                return R.drawable.ic_radio_button_checked_15_24dp;
            case 15:
                return R.drawable.ic_radio_button_checked_16_24dp;
            case 16:
                return R.drawable.ic_radio_button_checked_17_24dp;
            case 17:
                return R.drawable.ic_radio_button_checked_18_24dp;
            case 18:
                return R.drawable.ic_radio_button_checked_19_24dp;
            case 19:
                return R.drawable.ic_radio_button_checked_20_24dp;
            case 21:
                return R.drawable.ic_radio_button_checked_green_24dp;
            default:
                return R.drawable.ic_radio_button_checked_blue_24dp;
        }
    }

    /**
     * Same slot, same mapping and same fallbacks as checkedDrawable(), but it returns the
     * unchecked icons. For example, 0 gives unchecked_1, 21 gives unchecked green, and 20 gives
     * unchecked blue. The slot is read on every call, so the icon follows whatever mood values the
     * store holds at that moment.
     */
    private int uncheckedDrawable() {
        switch (wheelModel.getMoodIntValues()[13]) {
            case 0:
                return R.drawable.ic_radio_button_unchecked_1_24dp;
            case 1:
                return R.drawable.ic_radio_button_unchecked_2_24dp;
            case 2:
                return R.drawable.ic_radio_button_unchecked_3_24dp;
            case 3:
                return R.drawable.ic_radio_button_unchecked_4_24dp;
            case 4:
                return R.drawable.ic_radio_button_unchecked_5_24dp;
            case 5:
                return R.drawable.ic_radio_button_unchecked_6_24dp;
            case 6:
                return R.drawable.ic_radio_button_unchecked_7_24dp;
            case 7:
                return R.drawable.ic_radio_button_unchecked_8_24dp;
            case 8:
                return R.drawable.ic_radio_button_unchecked_9_24dp;
            case 9:
                return R.drawable.ic_radio_button_unchecked_10_24dp;
            case 10:
                return R.drawable.ic_radio_button_unchecked_11_24dp;
            case 11:
                return R.drawable.ic_radio_button_unchecked_12_24dp;
            case 12:
                return R.drawable.ic_radio_button_unchecked_13_24dp;
            case 13:
                return R.drawable.ic_radio_button_unchecked_14_24dp;
            case 14:
                return R.drawable.ic_radio_button_unchecked_15_24dp;
            case 15:
                return R.drawable.ic_radio_button_unchecked_16_24dp;
            case 16:
                return R.drawable.ic_radio_button_unchecked_17_24dp;
            case 17:
                return R.drawable.ic_radio_button_unchecked_18_24dp;
            case 18:
                return R.drawable.ic_radio_button_unchecked_19_24dp;
            case 19:
                return R.drawable.ic_radio_button_unchecked_20_24dp;
            case 21:
                return R.drawable.ic_radio_button_unchecked_green_24dp;
            default:
                return R.drawable.ic_radio_button_unchecked_blue_24dp;
        }
    }
}
