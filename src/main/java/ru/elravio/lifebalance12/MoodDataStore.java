/*
 * Keeps one shared in-memory copy of the current user's daily tracking record and mood record,
 * along with the tasks and pending per-value changes tied to them, and moves them between memory
 * and the SQLite tables users, userdatas, usermood and tasks. loadData reads rows by a numeric
 * search code. The add, stamp, reset and update methods edit or append rows in memory, and
 * saveDataRows and saveMoodRows write the last row back. In both row lists the last element is the
 * current record and earlier elements are unsaved history that undo removes and a save drops.
 * Methods that use the stored context need setContextAndMode first, and every context they receive
 * is cast to MainActivity.
 */
package ru.elravio.lifebalance12;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single instance from getInstance. A data row is String[16]: local id at 0, twelve values at 1 to
 * 12, a formatted date at 13, the user id at 14 and a note at 15. A mood row is String[18] with
 * the same layout plus the linked userdatas local id at 16 and a colour value at 17.
 */
@SuppressWarnings("WeakerAccess")
public class MoodDataStore {

    /**
     * A tracked change for one of the twelve values as stored in the tasks table. title is the
     * value's index as syncTasks uses it, startValue and endValue are the starting value and the
     * target, and stateReady is the state. States 0 and 1 are read as open, 2 is also kept by
     * type-2 queries, and syncTasks writes -1 when the pending change returns to zero. As a
     * non-static inner class, each instance belongs to a store instance.
     */
    public class TaskRecord {
        private String userId;
        private int title;
        private int startValue;
        private int endValue;
        private Date startDate;
        private Date endDate;
        private int stateReady;
        private String taskText;
        private String startDataId; // localid записи userdatas в начале задачи
        private String endDataId; // localid записи userdatas в конце задачи
        private boolean statusByTimeDown;
        /**
         * Leaves every field at its default; copy and loadData then set the fields directly.
         */
        private TaskRecord() {}
        /**
         * Starts both values at 100 and leaves dates, text and data links null; syncTasks
         * overwrites both values and both links before saving.
         */
        public TaskRecord(int title, int stateReady) {
            super();
            this.userId = null;
            this.title = title;
            this.startValue = 100;
            this.endValue = 100;
            this.startDate = null;
            this.endDate = null;
            this.stateReady = stateReady;
            this.taskText = null;
            this.startDataId = null;
            this.endDataId = null;
            this.statusByTimeDown = false;
        }

        @Override
        public String toString() {
            // Text for logs with title, state and both data links; the user id, values and dates
            // are left out.
            String s =
              " Задача: "+String.valueOf(this.title)+ " , Статус: "+ String.valueOf(this.stateReady) +
                      " , start_Ссылка: "+ this.startDataId+ " , end_Ссылка: "+ this.endDataId;
            return s;
        }
        /**
         * Deep copy with cloned dates, so a copy handed out by getTasksByType can be edited
         * without touching the stored task until it is written back with tasks.set.
         */
        public TaskRecord copy(){
            TaskRecord s = new TaskRecord();
            s.userId=this.userId;
            s.title=this.title;
            s.startValue=this.startValue;
            s.endValue=this.endValue;
            if (this.startDate == null){s.startDate=null;}else{s.startDate=(Date)this.startDate.clone();}
            if (this.endDate == null){s.endDate=null;}else{s.endDate=(Date)this.endDate.clone();}
            s.stateReady=this.stateReady;
            s.statusByTimeDown=this.statusByTimeDown;
            if (this.taskText == null){s.taskText=null;}else{s.taskText= new String(this.taskText);}
            if (this.startDataId == null){s.startDataId=null;}else{s.startDataId= new String(this.startDataId);}
            if (this.endDataId == null){s.endDataId=null;}else{s.endDataId= new String(this.endDataId);}
            return s;
        }
        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        /**
         * Stores the int as decimal text, the same form loadData builds from the
         * endlocaluserdatasid column.
         */
        public void setEndDataId(int _id) {
            this.endDataId = String.valueOf(_id);
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }

        /**
         * Same text form as setEndDataId, matching what loadData reads from startlocaluserdatasid.
         */
        public void setStartDataId(int _id) {
            this.startDataId = String.valueOf(_id);
        }

        public void setStateReady(int stateReady) {
            this.stateReady = stateReady;
        }

        public void setStatusByTimeDown(boolean statusByTimeDown) {
            this.statusByTimeDown = statusByTimeDown;
        }

        public void setEndValue(int endValue) {
            this.endValue = endValue;
        }

        public void setStartValue(int startValue) {
            this.startValue = startValue;
        }

        public void setTitle(int title) {
            this.title = title;
        }

        public void setTaskText(String taskText) {
            this.taskText = taskText;
        }
        public String getTaskText() {
            return taskText;
        }

        public int getTitle() {
            return title;
        }

        public int getStartValue() {
            return startValue;
        }

        public int getEndValue() {
            return endValue;
        }

        public boolean isStatusByTimeDown() {
            return statusByTimeDown;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public int getStateReady() {
            return stateReady;
        }


    }

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MoodDataStore instance;
    /**
     * Id of the user whose rows are loaded, taken from the users row by loadData code -1 and used
     * as the userid filter in every query here; static, and set to null when the store is built.
     */
    private static String _ID;
    /**
     * Page mode from setContextAndMode. Mode 0 turns on busy-indicator toggling, owner pending
     * updates, and the task and mood loading in loadData.
     */
    private int mode;
    /**
     * Set by addDataRecord when the last row had no local id, so the row is not in userdatas yet;
     * saveDataRows then inserts instead of updating and clears the flag.
     */
    private boolean isNewDataItem;
    /**
     * User id that loadData substitutes when it is passed "-1".
     */
    private static String overrideUserID;

    /**
     * Context from setContextAndMode, cast to MainActivity by the methods that take no context
     * argument.
     */
    private Context context;

    /**
     * Static, so it is shared by all callers; building the store resets it to null.
     */
    public static void setOverrideUserID(String userID){
        overrideUserID = userID;
    }

    /**
     * Fixed table of 23 three-int presets read by position through getPresetValues, so valid
     * positions are 0 to 22.
     */
    private static List<int[]> arrMoodQ = Arrays.asList(
            new int[]{857014367, -1944186297, -938606530},
            new int[]{859582304, -1942803128, -937750722},
            new int[]{855638271, -1942998849, -939523930},
            new int[]{855667967, -1942982209, -939504730},
            new int[]{855687167, -1942971201, -939492186},
            new int[]{855703551, -1942962241, -939481434},
            new int[]{856555264, -1942503632, -938957312},
            new int[]{861830966, -1941086410, -936029422},
            new int[]{858481730, -1943319752, -938589917},
            new int[]{872413696, -1933591504, -928603392},
            new int[]{872383232, -1933608656, -928623360},
            new int[]{872349696, -1933627344, -928645120},
            new int[]{864687360, -1939397094, -933687808},
            new int[]{872349951, -1933627201, -928644954},
            new int[]{867631359, -1936248641, -931725146},
            new int[]{872349862, -1933627251, -928645012},
            new int[]{862912573, -1940712137, -934805464},
            new int[]{863121747, -1940573884, -934670289},
            new int[]{864712192, -1939383270, -933671680},
            new int[]{864836156, -1939256004, -933548269},
            new int[]{859032831, -1942775348, -939497831},
            new int[]{855703296, -1939300552, -935825406},
            new int[]{872349696, -1933436837, -927523812}
    );
    /**
     * True when the last pending slot is null. That slot holds the userdatas local id the pending
     * changes are tied to, and getDataValues pads any slot the list does not fill with null.
     */
    public boolean isLastValueEmpty() {
        return getDataValues()[getDataValues().length-1] == null;
    }

/**
 * Smallest usermood local id among mood rows linked to the userdatas row that the current mood row
 * points to (slot 16). Returns -1 without querying when that link is null.
 */
public int getMinMoodLocalId(Context context) {
    SQLiteDatabase db = ((MainActivity) context).getDbHelper().openDatabase();
    String lastMoodDataLocalID = moodRows.get(moodRows.size() - 1)[16];
    int dataMoodLocalID = -1;
    if (lastMoodDataLocalID != null) {
        Cursor c = db.query("usermood", new String[]{"MIN(localid)"},
                "userid = ? AND localuserdatasid = ? ", new String[]{_ID, moodRows.get(moodRows.size() - 1)[16]},
                null, null, null);

        // An aggregate without grouping yields exactly one row, so this reads the MIN result.
        if (c.moveToFirst()) {
            dataMoodLocalID = c.getInt(0);
        }
        c.close();
        db.close();
    }
    return dataMoodLocalID;
}
/**
 * Same lookup as getMinMoodLocalId but with MAX; canGoNext uses it to find the last mood row of
 * the linked data row.
 */
public int getMaxMoodLocalId(Context context) {
    SQLiteDatabase db = ((MainActivity) context).getDbHelper().openDatabase();
    String lastMoodDataLocalID = moodRows.get(moodRows.size() - 1)[16];
    int dataMoodLocalID = -1;
    if (lastMoodDataLocalID != null) {
        Cursor c = db.query("usermood", new String[]{"MAX(localid)"},
                "userid = ? AND localuserdatasid = ? ", new String[]{_ID, moodRows.get(moodRows.size() - 1)[16]},
                null, null, null);

        if (c.moveToFirst()) {
            dataMoodLocalID = c.getInt(0);
        }
        c.close();
        db.close();
    }
    return dataMoodLocalID;
}

    /**
     * Note of the current data row, which is null when the stored note was empty, because loadData
     * maps "" to null.
     */
    public String getDataNote() {
        return dataRows.get(dataRows.size() - 1)[15];
    }

    /**
     * Note of the current mood row, with the same "" to null mapping from loadData.
     */
    public String getMoodNote() {
        return moodRows.get(moodRows.size() - 1)[15];
    }

    // длительность в часах, минутах или секундах с подписью единицы
    public String formatDuration(Context context, int seconds) {
        // The unit is chosen by whole-unit count. 5400 seconds gives "1.5", a line break and the
        // hours string; 90 gives "1.5" with the minutes string; 45 gives "45" with the seconds
        // string. A null context casts to null and yields "no".
        Activity activity = (MainActivity) context;
        StringBuilder builder;
        int unitRes;
        if (seconds / 3600 >= 1) {
            if (activity == null) {
                return "no";
            }
            // Numbers use the system configuration's locale rather than the app's, so the decimal
            // separator follows the device setting.
            String s = String.format(Resources.getSystem().getConfiguration().locale, "%.1f", seconds / 3600.0F);
            builder = new StringBuilder();
            builder.append(s);
            builder.append("\n");
            unitRes = R.string.hower;
        } else if (seconds / 60 >= 1) {
            if (activity == null) {
                return "no";
            }
            String s = String.format(Resources.getSystem().getConfiguration().locale, "%.1f", seconds / 60.0F);
            builder = new StringBuilder();
            builder.append(s);
            builder.append("\n");
            unitRes = R.string.minutes;
        } else {
            if (activity == null) {
                return "no";
            }
            String s = String.format(Resources.getSystem().getConfiguration().locale, "%d", seconds);
            builder = new StringBuilder();
            builder.append(s);
            builder.append("\n");
            unitRes = R.string.seconds;
        }
        // The unit label comes from the activity's string resources and follows the number and the
        // line break.
        return builder.append(activity.getString(unitRes)).toString();
    }

/**
 * True when the first twelve pending values add up to zero in absolute value, which means each is
 * zero. Each of them must be numeric text; slot 12 is skipped.
 */
public boolean isAllZero() {
    int sum = 0;
        for (int i=0; i < getDataValues().length-1; i++){
            sum = sum + Math.abs(Integer.parseInt( getDataValues()[i]));
        }
        return ( sum==0 )? true : false;
}

/**
 * Whether a back step exists. For pageType 0 the current data local id must be above 0. For
 * pageType 2 the mood local id must be above the smallest mood id of the linked data row. A null
 * id, a -1 minimum or any other pageType gives false.
 */
public boolean canGoPrevious(int pageType) {
    String temp = null;
    if (pageType == 0) { // для data
        temp = dataRows.get(dataRows.size() -1)[0];
        if ( temp == null ) { // data empty
            return false;
        }
        Log.d(LIFETAG, "s:?????????? "+ temp);
        return !((Integer.parseInt(temp) <=0));
    }
    if (pageType == 2) { // для mood
        temp = moodRows.get(moodRows.size() -1)[0]; // локальный ид в спинере
        if (temp != null) {
            if ( getMinMoodLocalId(context) == -1 ) {
                return false;
            }
            return !((Integer.parseInt(temp) <= getMinMoodLocalId(context))); // false - уже 1ый
        }
    }
    return false;
}
/**
 * Largest userdatas local id of the current user, queried only when the current data row has an
 * id; otherwise -1.
 */
public int getMaxDataLocalId(Context context) {
    SQLiteDatabase db = ((MainActivity) context).getDbHelper().openDatabase();

    String lastDataItemLocalID = dataRows.get(dataRows.size()-1)[0];
    int userdatasMaxLocalID = -1;
    if (lastDataItemLocalID != null) {
        Cursor c = db.query("userdatas", new String[]{"MAX(localid)"}, "userid = ? ", new String[]{_ID} , null, null, null);
        if (c.moveToFirst()) {
            userdatasMaxLocalID = c.getInt(0);
        }
        c.close();
        db.close();
    }
    return userdatasMaxLocalID;
}

/**
 * Mirror of canGoPrevious: true while the current local id is below the stored maximum. For
 * example, id 4 with maximum 6 allows a step and id 6 does not. Null ids, a -1 maximum and other
 * pageTypes give false.
 */
public boolean canGoNext(int pageType) {

    String temp = null;
    if (pageType == 0) { // для data
        temp = dataRows.get(dataRows.size() -1)[0];
        if (temp != null) {
            if ( getMaxDataLocalId(context) == -1 ) {
                return false;
            }
            return !(Integer.parseInt(temp)>=getMaxDataLocalId(context));// true - из предпоследней в последнюю
        }
        return false;
    }
    if (pageType == 2) { // для mood
        temp = moodRows.get(moodRows.size() -1)[0]; // локальный ид в спинере
        if (temp != null) {
            if ( getMaxMoodLocalId(context) == -1 ) {
                return false;
            }
            return !(Integer.parseInt(temp)>=getMaxMoodLocalId(context));// true - из предпоследней в последнюю
        }
    }
    return false;
}

    /**
     * Filled by loadData code -3 and by syncTasks; list positions are the keys getTasksByType
     * hands out and syncTasks writes back to.
     */
    List<TaskRecord> tasks; //список заявленных задач

    /**
     * One flag per tracked value, set by updateFlags wherever the pending change is nonzero.
     */
    boolean[] flags;  //помеченные квантили

    /**
     * Thirteen entries: the pending changes for the twelve values as numeric text, then the
     * userdatas local id they are tied to, or null. loadData may swap in a fixed-size
     * Arrays.asList list, which allows set but not add or remove.
     */
    List<String> pendingValues;

    /**
     * Snapshot of pendingValues taken by saveValuesSnapshot and consumed by restoreSavedValues,
     * which empties it again.
     */
    List<String> savedValues;

    /**
     * Empty data row with a null id, every value "10", and null date, user id and note; cloned
     * wherever a row is reset.
     */
    String[] templateRow;

    /**
     * Data rows: the last is the current record and earlier ones are edits not yet saved.
     */
    List<String[]> dataRows;
    /**
     * Mood rows, with the same rule that the last element is current.
     */
    List<String[]> moodRows;
    public  List<String[]> spareRows = new ArrayList<>();

    /**
     * Mood counterpart of isNewDataItem: set by addMoodRecord and addMoodFromData, cleared by
     * saveMoodRows after an insert.
     */
    private boolean isNewMoodItem;

    /**
     * Sets up the empty state. Each row list starts with one row so the size()-1 lookups find an
     * element. Pending changes are twelve "0" entries and a null link. The mood row copies the
     * template values with a null data link and colour "20".
     */
    private MoodDataStore() {

        dataRows = new ArrayList<>();
        pendingValues = new ArrayList<>();

        flags = new boolean[12]; // 12 показателей
        savedValues = new ArrayList<>(13);

        tasks = new ArrayList<>();
        moodRows = new ArrayList<>();

        _ID = null;
        overrideUserID = null;
        isNewDataItem = false;
        isNewMoodItem = false;
        templateRow = new String[16];
        templateRow[0] = null;
        for(int i=1; i<= 12; i++){
            templateRow[i] = "10";
        }
        for(int i=13; i<=15; i++){
            templateRow[i] = null;
        }
        String[] temp = new String[13];
        for (int i=0; i<12; i++){
            temp[i] = "0";
        }
        temp[12] = null;
        // Replaces the list built above; wrapping it in ArrayList keeps it resizable, unlike a
        // bare Arrays.asList.
        pendingValues = new ArrayList<>(Arrays.asList(temp));

        if(dataRows.size() == 0){
            // The template array itself becomes the first row, while later resets use clones of
            // it.
            dataRows.add(templateRow);
        }
        if (moodRows.size() == 0){
            String[] dateRow = new String[18];
            dateRow[0] = null;
            for (int i=1; i<templateRow.length; i++){
                dateRow[i] = templateRow[i];
            }
            dateRow[16] = null;
            dateRow[17] = "20";
            moodRows.add(dateRow);
        }
    }

    /**
     * Builds the single store on the first call and returns the same object afterwards.
     */
    public static MoodDataStore getInstance(){
        if (instance == null){
            instance = new MoodDataStore();
        }
        return instance;
    }
    /**
     * Inverse of formatDate, using the default locale's date-time style. Any failure, including a
     * null string, gives null instead of an exception.
     */
    public Date parseDate(String dateString){
        DateFormat df = DateFormat.getDateTimeInstance();
        Date result = null;
        try {
            result = df.parse(dateString);
        } catch (Exception e) {
        }
        return result;
    }

    // переход к записи userdatas по дате
    public int[] moveDataToDate(Context context, long dateInMili) {
        // Moves the current data row to the record that matches dateInMili and returns {first id,
        // last id}. Dates at or before the earliest record load the first one (-11). Dates
        // strictly between load the latest record dated at or before them (-111) and put its id in
        // slot 0. Dates at or after the latest load the newest record (-1) in both slots. Example:
        // a range of 1000 to 5000 and a date of 3000 takes the -111 path. A dateInMili of -1 only
        // queries the range.
        MainActivity main = (MainActivity) context;
        main.setWheelBusy(true);
        SQLiteDatabase db = main.getDbHelper().openDatabase();
        int[] localIds = new int[2];
        // In SQLite, a bare column next to MIN or MAX takes its value from the row holding the
        // extreme, so localid here belongs to the earliest-dated record.
        Cursor cursor = db.query("userdatas", new String[]{"MIN(date)", "localid"}, "userid = ? ",
                new String[]{_ID}, null, null, null);
        long minDate;
        if (cursor.moveToFirst()) {
            minDate = cursor.getLong(0);
            localIds[0] = cursor.getInt(1);
        } else {
            minDate = -1L;
        }
        cursor.close();
        Cursor cursorMax = db.query("userdatas", new String[]{"MAX(date)", "localid"}, "userid = ? ",
                new String[]{_ID}, null, null, null);
        long maxDate;
        if (cursorMax.moveToFirst()) {
            maxDate = cursorMax.getLong(0);
            localIds[1] = cursorMax.getInt(1);
        } else {
            maxDate = -1L;
        }
        cursorMax.close();
        if (dateInMili != -1L) {
            if (dateInMili <= minDate) {
                loadData(main, main.getCurrentUserId(), -11, false, 0L);
                // Next is enabled only when a record with a higher local id exists after the
                // loaded one.
                if (!canGoNext(0)) {
                    main.setNextEnabled(false);
                } else {
                    main.setNextEnabled(true);
                }
            } else if (dateInMili > minDate && dateInMili < maxDate) {
                loadData(main, main.getCurrentUserId(), -111, false, dateInMili);
                localIds[0] = Integer.parseInt(dataRows.get(dataRows.size() - 1)[0]);
                if (!canGoNext(0)) {
                    main.setNextEnabled(false);
                } else {
                    main.setNextEnabled(true);
                }
            } else if (dateInMili >= maxDate) {
                loadData(main, main.getCurrentUserId(), -1, false, 0L);
                localIds[0] = Integer.parseInt(dataRows.get(dataRows.size() - 1)[0]);
                localIds[1] = Integer.parseInt(dataRows.get(dataRows.size() - 1)[0]);
                // The newest record was loaded, so there is nothing after it.
                main.setNextEnabled(false);
            }
        }
        db.close();
        main.setWheelBusy(false);
        return localIds;
    }

    // поиск записи userdatas по дате с восстановлением текущего состояния
    public int[] findDataRangeByDate(Context context, long dateInMili) {
        // Same range logic and button updates as moveDataToDate, but the current data row, mood
        // row, tasks and pending values are saved first and put back afterwards, so the caller
        // gets the ids while the shown record stays. Rows are kept as clones. Tasks and pending
        // values are kept by reference, so they return to their old state only when loading
        // replaced those lists rather than editing them.
        MainActivity main = (MainActivity) context;
        main.setWheelBusy(true);
        SQLiteDatabase db = main.getDbHelper().openDatabase();
        int[] localIds = new int[2];
        String[] savedDataRow = getLastDataRow();
        String[] savedMoodRow = getLastMoodRow();
        List<TaskRecord> savedTasks = getTasks();
        List<String> savedPendingValues = getPendingValues();
        Cursor cursor = db.query("userdatas", new String[]{"MIN(date)", "localid"}, "userid = ? ",
                new String[]{_ID}, null, null, null);
        long minDate;
        if (cursor.moveToFirst()) {
            minDate = cursor.getLong(0);
            localIds[0] = cursor.getInt(1);
        } else {
            minDate = -1L;
        }
        cursor.close();
        Cursor cursorMax = db.query("userdatas", new String[]{"MAX(date)", "localid"}, "userid = ? ",
                new String[]{_ID}, null, null, null);
        long maxDate;
        if (cursorMax.moveToFirst()) {
            maxDate = cursorMax.getLong(0);
            localIds[1] = cursorMax.getInt(1);
        } else {
            maxDate = -1L;
        }
        cursorMax.close();
        if (dateInMili != -1L) {
            if (dateInMili <= minDate) {
                loadData(main, main.getCurrentUserId(), -11, false, 0L);
                if (canGoNext(0)) {
                    main.setNextEnabled(true);
                } else {
                    main.setNextEnabled(false);
                }
            } else if (dateInMili > minDate && dateInMili < maxDate) {
                loadData(main, main.getCurrentUserId(), -111, false, dateInMili);
                localIds[0] = Integer.parseInt(dataRows.get(dataRows.size() - 1)[0]);
                if (canGoNext(0)) {
                    main.setNextEnabled(true);
                } else {
                    main.setNextEnabled(false);
                }
            } else if (dateInMili >= maxDate) {
                loadData(main, main.getCurrentUserId(), -1, false, 0L);
                localIds[0] = Integer.parseInt(dataRows.get(dataRows.size() - 1)[0]);
                localIds[1] = Integer.parseInt(dataRows.get(dataRows.size() - 1)[0]);
                main.setNextEnabled(false);
            }
        }
        // Restoring leaves a single data row and a single mood row, so any unsaved history rows
        // are dropped here.
        replaceDataRow(savedDataRow);
        replaceMoodRow(savedMoodRow);
        setTasks(savedTasks);
        setPendingValues(savedPendingValues);
        db.close();
        main.setWheelBusy(false);
        return localIds;
    }

    // первая запись usermood для текущей записи userdatas
    public int[] moveMoodToFirst(Context context) {
        // Loads the first mood row (lowest local id) linked to the current data row. Returns the
        // local ids of that data row's earliest-dated and latest-dated mood rows.
        MainActivity main = (MainActivity) context;
        main.setWheelBusy(true);
        SQLiteDatabase db = main.getDbHelper().openDatabase();
        int[] localIds = new int[2];
        String lastDataItemLocalID = dataRows.get(dataRows.size() - 1)[0];
        Cursor cursor = db.query("usermood", new String[]{"MIN(date)", "localid"},
                "userid = ? AND localuserdatasid = ? ", new String[]{_ID, lastDataItemLocalID}, null, null, null);
        if (cursor.moveToFirst()) {
            localIds[0] = cursor.getInt(1);
        }
        cursor.close();
        Cursor cursorMax = db.query("usermood", new String[]{"MAX(date)", "localid"},
                "userid = ? AND localuserdatasid = ? ", new String[]{_ID, lastDataItemLocalID}, null, null, null);
        if (cursorMax.moveToFirst()) {
            localIds[1] = cursorMax.getInt(1);
        }
        cursorMax.close();
        loadData(main, main.getCurrentUserId(), -22, false, 0L);
        db.close();
        main.setWheelBusy(false);
        return localIds;
    }

    // поиск записи usermood по дате с восстановлением текущей записи
    public int[] findMoodRangeByDate(Context context, long dateInMili) {
        // Mood version of findDataRangeByDate, limited to mood rows of the current data row. At or
        // before the earliest date it loads the first by local id (-22). In between it loads the
        // latest row dated at or before the date (-222). At or after the latest it loads the
        // newest (-2). Only the mood row is saved and restored, so the returned ids are the
        // lasting result.
        MainActivity main = (MainActivity) context;
        main.setWheelBusy(true);
        SQLiteDatabase db = main.getDbHelper().openDatabase();
        int[] localIds = new int[2];
        String[] savedMoodRow = getLastMoodRow();
        String lastDataItemLocalID = dataRows.get(dataRows.size() - 1)[0];
        Cursor cursor = db.query("usermood", new String[]{"MIN(date)", "localid"},
                "userid = ? AND localuserdatasid = ? ", new String[]{_ID, lastDataItemLocalID}, null, null, null);
        long minDate;
        if (cursor.moveToFirst()) {
            minDate = cursor.getLong(0);
            localIds[0] = cursor.getInt(1);
        } else {
            minDate = -1L;
        }
        cursor.close();
        Cursor cursorMax = db.query("usermood", new String[]{"MAX(date)", "localid"},
                "userid = ? AND localuserdatasid = ? ", new String[]{_ID, lastDataItemLocalID}, null, null, null);
        long maxDate;
        if (cursorMax.moveToFirst()) {
            maxDate = cursorMax.getLong(0);
            localIds[1] = cursorMax.getInt(1);
        } else {
            maxDate = -1L;
        }
        cursorMax.close();
        if (dateInMili != -1L) {
            if (dateInMili <= minDate) {
                loadData(main, main.getCurrentUserId(), -22, false, 0L);
                // Unlike the data version, next is enabled here without calling canGoNext.
                main.setNextEnabled(true);
            } else if (dateInMili > minDate && dateInMili < maxDate) {
                loadData(main, main.getCurrentUserId(), -222, false, dateInMili);
                localIds[0] = Integer.parseInt(moodRows.get(moodRows.size() - 1)[0]);
            } else if (dateInMili >= maxDate) {
                loadData(main, main.getCurrentUserId(), -2, false, 0L);
                localIds[0] = Integer.parseInt(moodRows.get(moodRows.size() - 1)[0]);
                localIds[1] = Integer.parseInt(moodRows.get(moodRows.size() - 1)[0]);
            }
        }
        replaceMoodRow(savedMoodRow);
        db.close();
        main.setWheelBusy(false);
        return localIds;
    }

/**
 * Reads rows into the store according to howDataSearch and returns true. Data codes: -1 loads the
 * user and the newest userdatas row, -11 the first row, -111 the latest row dated at or before
 * dateInMili, and 1 the neighbour by local id, where isMinus picks the previous one. Code -3 loads
 * tasks and rebuilds pending values. After any data code, and for mood codes -2, 2, -22 and -222,
 * the matching usermood row is loaded when mode is 0 and no session is active.
 */
public boolean loadData(Context context, String userID, int howDataSearch, boolean isMinus, long dateInMili) {
    MainActivity main = (MainActivity) context;
    // The busy flag stays raised for the whole load and is lowered just before returning.
    main.setWheelBusy(true);
    // The sentinel "-1" means the id given to setOverrideUserID.
    if (userID.equals("-1")){
        userID = overrideUserID;
    }
    SQLiteDatabase db = main.getDbHelper().openDatabase();
    Cursor cursor = null;
    // режимы поиска записи userdatas
    boolean isDataSearch = howDataSearch == -1 || howDataSearch == 1 || howDataSearch == -11 || howDataSearch == -111;
    // режимы поиска записи usermood
    boolean isMoodSearch = isDataSearch || howDataSearch == -2 || howDataSearch == 2
            || howDataSearch == -22 || howDataSearch == -222;

    if (isDataSearch) {
        if (howDataSearch == -1) {
            // users is read with all columns by position. Column 0 becomes _ID, column 3 the user
            // type, and an empty column 5 is stored as null.
            cursor = db.query("users", null, "_id = ? ", new String[]{userID}, null, null, null);
            if (cursor.moveToFirst()) {
                String[] user = new String[7];
                user[0] = String.valueOf(cursor.getLong(0));
                _ID = user[0];
                for (int i = 1; i < 7; i++) {
                    user[i] = cursor.getString(i);
                }
                if (user[5].equals("")) {
                    user[5] = null;
                }
                if (main.userRows.size() > 0) {
                    main.userRows.clear();
                }
                main.userRows.add(user.clone());
                // A user type of 1 turns on the adult texts of WheelYourHappy.
                MainActivity.userType = Integer.valueOf(user[3]);
                if (MainActivity.userType == 1) {
                    WheelYourHappy.enableAdultText();
                }
                cursor.close();
            } else {
                main.showSnack(R.string.mistakereaduser, 8, false);
                cursor.close();
                db.close();
                // Switching to 100 skips every userdatas search branch below.
                howDataSearch = 100;
            }
        }
        if (howDataSearch == -1) {
            // The plain localid query checks that the user has any rows at all, because the MAX
            // aggregate below returns a row even when none exist.
            cursor = db.query("userdatas", new String[]{"localid"},"userid = ? ",
                    new String[]{_ID}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                cursor = db.query("userdatas", new String[]{"MAX(localid)", "userid"}, "userid = ? ",
                        new String[]{_ID}, null, null, null);
                if (cursor.moveToFirst()) {
                    int s1 = cursor.getInt(0); // localID берем userdatas
                    cursor.close();
                    cursor = db.query("userdatas", null, "userid = ? AND localid = ? ",
                            new String[]{_ID, String.valueOf(s1)}, null, null, null);
                } else {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } else if (howDataSearch == -11) {
            cursor = db.query("userdatas", new String[]{"localid"}, "userid = ? ",
                    new String[]{_ID}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                cursor = db.query("userdatas", new String[]{"MIN(localid)", "userid"}, "userid = ? ",
                        new String[]{_ID}, null, null, null);
                if (cursor.moveToFirst()) {
                    int s1 = cursor.getInt(0); // localID берем userdatas
                    cursor.close();
                    cursor = db.query("userdatas", null, "userid = ? AND localid = ? ",
                            new String[]{_ID, String.valueOf(s1)}, null, null, null);
                } else {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } else if (howDataSearch == -111) { // ищем для истории , тек или макс
            cursor = db.query("userdatas", new String[]{"localid"}, "userid = ? ",
                    new String[]{_ID}, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.close();
                // Picks the latest record not after dateInMili; by SQLite's bare-column rule,
                // localid comes from that same row.
                cursor = db.query("userdatas", new String[]{"MAX(date)", "userid", "localid"}, "userid = ? AND date <= ?",
                        new String[]{_ID, String.valueOf(dateInMili)}, null, null, null);

                if (cursor.moveToFirst()) {
                    int s1 = cursor.getInt(2); // localID берем userdatas
                    cursor.close();
                    cursor = db.query("userdatas", null, "userid = ? AND localid = ? ",
                            new String[]{_ID, String.valueOf(s1)}, null, null, null);
                } else {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        } else if (howDataSearch == 1) {
            if (isMinus) {
                // Neighbours are found by local id plus or minus one, so a gap in ids finds no row
                // and the current data row stays as it was.
                int s = Integer.valueOf(dataRows.get(dataRows.size() -1)[0]);
                s = s - 1;
                cursor = db.query("userdatas", null, "userid = ? AND localid = ? ",
                        new String[]{_ID, String.valueOf(s)}, null, null, null);
            } else {
                int s = Integer.valueOf(dataRows.get(dataRows.size() -1)[0]);
                s = s + 1;
                cursor = db.query("userdatas", null, "userid = ? AND localid = ? ",
                        new String[]{_ID, String.valueOf(s)}, null, null, null);
            }
        }
        if (cursor.moveToFirst()) { // нашли запись
            if (!(_ID.equals(main.getOwnerId())) && pendingValues.size() > 0) {//если не хозяин , то пустой штрих для квантилей
                String[] temp = new String[13];
                for (int i=0; i<12;i++){
                    temp[i] = "0";
                }
                temp[12] = null;
                pendingValues = Arrays.asList(temp);
            }
            String[] row = new String[16]; // запись для данных пользователя
            // Columns are read by position: 1 is the local id, 2 to 13 the twelve values, 14 the
            // date in milliseconds, 15 the user id and 16 the note.
            row[0] = String.valueOf(cursor.getInt(1)); // userdatas localid
            for (int i = 1; i < 13; i++) {
                row[i] = String.valueOf(cursor.getString(i + 1));
            }
            int col = 13;
            Date date = new Date(cursor.getLong(col + 1));
            row[col] = formatDate(date);
            for (col = 14; col < 16; col++) {
                if (col == 15 && cursor.getString(col + 1).equals("")) {
                    row[col] = null; // нет notes
                } else {
                    row[col] = String.valueOf(cursor.getString(col + 1));
                }
            }
            if (dataRows.size() > 0) {
                // The loaded row replaces only the last element, so any earlier unsaved rows stay
                // beneath it.
                dataRows.set(dataRows.size()-1, row);
            }else{
                dataRows.add(row);
            }
            cursor.close();
        } else if (howDataSearch == -1) { //нет таких записей
            Log.d(LIFETAG, "movetofirst NO " + "загрузка шаблона userDatas");
            cursor.close();
            main.setWheelBusy(true);

            if (dataRows.size() > 0) {
                // The user has no records, so the current row becomes a fresh template with a null
                // id, which addDataRecord later numbers 0.
                dataRows.set(dataRows.size()-1, templateRow.clone());
            }else{
                dataRows.add(templateRow.clone());
            }
        } else if (howDataSearch == 1 && isMinus) {
            cursor.close();
            Log.d(LIFETAG, "movetofirst NO " + "влево");
        } else if (howDataSearch == 1 && !(isMinus)) {
            cursor.close();
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    } else if (howDataSearch == -3 || howDataSearch == 3) {
        // Tasks are loaded only for the owner, in page mode 0, outside an active session, and only
        // for code -3; code 3 does no work in this branch.
        if (mode == 0 && _ID.equals(main.getOwnerId()) && !MainActivity.isSessionActive() && howDataSearch == -3) {
            String lastDataItemLocalID = dataRows.get((dataRows.size()-1))[0];
            // In history mode, the tasks loaded are those whose start and end data ids surround
            // the shown record and whose state is not -1. Otherwise, all tasks in state 0 or 1 are
            // loaded.
            if (main.isHistoryMode()){
                cursor = db.query("tasks",
                        null,
                        "iduser = ? AND startlocaluserdatasid <= ? AND endlocaluserdatasid >= ? AND stateready != ?",
                        new String[]{_ID, lastDataItemLocalID, lastDataItemLocalID, "-1"},
                        null, null, null);
            }else if (main.isHistoryMode() == false){ //если не в историии
                cursor = db.query("tasks",
                        null,
                        "iduser = ? AND ( stateready = ? OR stateready = ? )",
                        new String[] {_ID,"0","1"},
                        null,null,null);
            } else {
                cursor = null;
            }

            // Pending values restart at zero and are rebuilt from the loaded tasks below.
            String[] temp = new String[13];
            for (int i=0; i<12; i++){
                temp[i]="0";
            }
            temp[12] = null;
            pendingValues = Arrays.asList(temp);

            //очищаем предыдущие задачи
            if(tasks.size()>0){
                // A new list is made instead of clearing the old one, so a list held elsewhere,
                // such as the snapshot in findDataRangeByDate, keeps its tasks.
                tasks = new ArrayList<TaskRecord>();
            }
            while(cursor != null && cursor.moveToNext() ){
                TaskRecord taskRecord = new TaskRecord();
                // tasks columns by position: 1 user, 2 title, 3 and 4 the values, 5 and 6 the
                // dates with -1 meaning none, 7 state, 8 text with "" meaning none, 9 and 10 data
                // ids, and 11 the by-time flag, true only for "1".
                taskRecord.userId = cursor.getString(1);
                taskRecord.title = Integer.valueOf(cursor.getString(2));
                taskRecord.startValue = cursor.getInt(3);
                taskRecord.endValue = cursor.getInt(4);
                if (cursor.getLong(5) == -1L) {
                    taskRecord.startDate = null;
                } else {
                    taskRecord.startDate = new Date(cursor.getLong(5));
                }
                if (cursor.getLong(6) == -1L) {
                    taskRecord.endDate = null;
                } else {
                    taskRecord.endDate = new Date(cursor.getLong(6));
                }
                taskRecord.stateReady = Integer.valueOf(cursor.getString(7));
                if (cursor.getString(8).equals("")) {
                    taskRecord.taskText = null;
                } else {
                    taskRecord.taskText = cursor.getString(8);
                }
                taskRecord.startDataId = String.valueOf(cursor.getInt(9));
                taskRecord.endDataId = String.valueOf(cursor.getInt(10));
                taskRecord.statusByTimeDown = cursor.getString(11).equals("1");

                tasks.add(taskRecord);
            }

            // закрытие курсора
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }

            // заполнение переменной квантилей индивидуально для каждого свойства
            for (int  jj=0 ; jj<12 ; jj++){
                for (TaskRecord taskRecord:tasks){
                    if (taskRecord.title == jj) {
                        if (!dataRows.get(dataRows.size() - 1)[0].equals(taskRecord.endDataId)) {
                            pendingValues.set(jj, String.valueOf(taskRecord.endValue
                                    - Integer.valueOf(dataRows.get(dataRows.size() - 1)[jj + 1])));
                        } else {
                            pendingValues.set(jj, String.valueOf(taskRecord.endValue - taskRecord.startValue));
                        }
                    }
                }
            }
            // Slot 12 ties the pending changes to the current record unless every change is zero.
            if (isAllZero()) {
                pendingValues.set(12, null);
            } else {
                pendingValues.set(12, dataRows.get((dataRows.size()-1))[0]);
            }
        }
    }

    // In modes other than 0 the current mood row is left as it is.
    if (isMoodSearch && mode == 0 && !MainActivity.isSessionActive()) { // только не активный день
        String lastDataItemLocalID = dataRows.get(dataRows.size() - 1)[0];
        // A data row without an id has no moods, so the mood row is reset to template values with
        // a null link and colour "20".
        if (lastDataItemLocalID == null) {
            String[] row = new String[18]; // запись для настроений пользователя
            row[0] = null;  //  mood  localid
            for (int i = 1; i < templateRow.length; i++) {
                row[i] = templateRow[i];
            }
            row[16] = null; // userdatas localid
            row[17] = "20"; // color

            if ( moodRows.size() > 0 ){
                moodRows.set( moodRows.size() - 1  , row);
            }else{
                moodRows.add(row);
            }
        } else {
            // Any data load, and code -2, opens the newest mood row of the current data row.
            if((howDataSearch==-1 || howDataSearch==1 || howDataSearch==-2 || howDataSearch==-11 || howDataSearch==-111)){
                cursor = db.query("usermood", new String[]{" MAX(localid) "},
                        "userid = ? AND localuserdatasid = ? ", new String[]{_ID, lastDataItemLocalID}, null, null, null);
                if (cursor.moveToFirst()) {
                    int s = cursor.getInt(0);
                    cursor.close();
                    cursor = db.query("usermood", null,
                            "userid = ? AND localid = ? AND localuserdatasid = ? ", new String[]{_ID, String.valueOf(s), lastDataItemLocalID}, null, null, null);
                } else {
                    cursor.close();
                }
            }else if(howDataSearch==-22) {
                cursor = db.query("usermood", new String[]{" MIN(localid) "},
                        "userid = ? AND localuserdatasid = ? ", new String[]{_ID, lastDataItemLocalID}, null, null, null);
                if (cursor.moveToFirst()) {
                    int s = cursor.getInt(0);
                    cursor.close();
                    cursor = db.query("usermood", null,
                            "userid = ? AND localid = ? AND localuserdatasid = ? ", new String[]{_ID, String.valueOf(s), lastDataItemLocalID}, null, null, null);
                } else {
                    cursor.close();
                }
            }else if(howDataSearch==-222) {
                cursor = db.query("usermood", new String[]{" MAX(date) ", "userid", "localid"},
                        "userid = ? AND localuserdatasid = ? AND date <= ?",
                        new String[]{_ID, lastDataItemLocalID, String.valueOf(dateInMili)}, null, null, null);
                if (cursor.moveToFirst()) {
                    int s1 = cursor.getInt(2); // localID  usermood
                    cursor.close();
                    cursor = db.query("usermood", null,
                            "userid = ? AND localid = ? AND localuserdatasid = ? ", new String[]{_ID, String.valueOf(s1), lastDataItemLocalID},
                            null, null, null);
                } else {
                    cursor.close();
                }
            }else if (howDataSearch == 2 && isMinus){
                int s = Integer.parseInt(moodRows.get(moodRows.size() - 1)[0]);
                s = s - 1;
                cursor = db.query("usermood", null,
                        "userid = ? AND localid = ? AND localuserdatasid = ? ", new String[]{_ID, String.valueOf(s), lastDataItemLocalID},
                        null, null, null);
            } else if (howDataSearch == 2 && !isMinus){
                int s = Integer.parseInt(moodRows.get(moodRows.size() - 1)[0]);
                s = s + 1;
                cursor = db.query("usermood", null,
                        "userid = ? AND localid = ? AND localuserdatasid = ? ", new String[]{_ID, String.valueOf(s), lastDataItemLocalID},
                        null, null, null);
            }

            if (cursor.moveToFirst()) {
                String[] row = new String[18]; // запись для настроений пользователя
                // Mood columns by position: 1 local id, 2 to 13 the values, 14 the date in
                // milliseconds, 15 user, 16 note, 17 the userdatas local id and 18 the colour.
                row[0] = String.valueOf(cursor.getInt(1));  //  mood  localid
                for (int i = 1; i < 13; i++) {
                    row[i] = String.valueOf(cursor.getString(i + 1));
                }

                int col = 13;
                Date date = new Date(cursor.getLong(col + 1));
                row[col] = formatDate(date);

                for (col = 14; col < 16; col++) {
                    if ( col == 15 && cursor.getString(col + 1).equals("")) {
                        row[col] = null; // нет notes
                    }else{
                        row[col] = cursor.getString(col + 1);
                    }
                }
                row[16] = String.valueOf(cursor.getInt(17)); // userdatas localid
                row[17] = cursor.getString(18); // color
                if ( moodRows.size() > 0 ){
                    moodRows.set( moodRows.size() - 1  , row);
                }else{
                    moodRows.add(row);
                }
            }
            cursor.close();
        }
    }

    // Closes whatever is still open, whichever branch ran.
    if (cursor != null && !cursor.isClosed()) {
        cursor.close();
    }
    if (db.isOpen()) {
        db.close();
    }
    main.setWheelBusy(false);
    return true;
}

    /**
     * Returns the stored array itself, so changes made by the caller alter the shared table; a
     * position outside 0 to 22 throws.
     */
    public static int[] getPresetValues(int pos){
        return arrMoodQ.get(pos);
    }

    private static final String LIFETAG = "TESTUSER: ";

/**
 * Formats in the default locale's date-time style; parseDate and maxDate read the same style, so
 * the date slots have to keep this form.
 */
public String formatDate(Date date) {
    return DateFormat.getDateTimeInstance().format(date);
}

/**
 * Slot length-3 is index 13, the date. It is null after resetDataTime or updateDataValues until
 * stampDataNow sets it.
 */
public boolean isDataDateEmpty() {

     String s = getLastDataRow()[getLastDataRow().length-3];
     return s == null;
}

/**
 * Slot length-5 of an 18-slot mood row is also index 13, the date.
 */
public boolean isMoodDateEmpty() {

    String s = getLastMoodRow()[getLastMoodRow().length-5];
    return s == null;
}

/**
 * Returns the live list, not a copy.
 */
public List<TaskRecord> getTasks() {
    return tasks;
}

public boolean[] getFlags() {
    return (flags);
}

/**
 * Drops the newest unsaved data row. With one row left, that row becomes an empty template
 * instead, so this method does not empty the list. Needs setContextAndMode first.
 */
public void undoLastChange() {
        if (mode == 0) {
            ((MainActivity) context).setWheelBusy(true);
        }
        if (dataRows.size() == 1) {
            dataRows.set(0, templateRow.clone());

        } else {
            dataRows.remove(dataRows.size() - 1); // последнюю удаляем
            if (mode == 0 && ((MainActivity) context).getCurrentUserId().equals(((MainActivity) context).getOwnerId())) {
                // For the owner, a pending link that is already set is moved to the id of the row
                // that is now current.
                updatePendingValue();
            }
        }
    if (mode == 0) {
        ((MainActivity) context).setWheelBusy(false);
    }

}

/**
 * With one mood row left, it is replaced by a clone of itself and its content stays; otherwise the
 * newest row is removed.
 */
public void discardLastMood() {
    if (moodRows.size() == 1) {
            moodRows.set(0, (moodRows.get(moodRows.size() - 1)).clone());

    } else {
            moodRows.remove(moodRows.size() - 1);
    }
}

    /**
     * Puts back the snapshot from saveValuesSnapshot slot by slot, then empties it so the next
     * snapshot adds fresh entries. The snapshot has to be at least as long as pendingValues.
     */
    public void restoreSavedValues() {
    ((MainActivity) context).setWheelBusy(true);
    for(int i=0; i<pendingValues.size();i++) {
            pendingValues.set(i,savedValues.get(i));
    }
      savedValues.clear();
      ((MainActivity) context).setWheelBusy(false);
    }

    /**
     * Leaves a clone of row as the only data row, dropping any unsaved history.
     */
    public void replaceDataRow(String[] row) {
    if (dataRows.size()>0){
        dataRows.clear();
    }
    dataRows.add( row.clone() );
}
    /**
     * Leaves row as the only mood row. The array is stored as given, not cloned, so later changes
     * the caller makes to it show here.
     */
    public void replaceMoodRow(String[] row) {
        if (moodRows.size()>0){
            moodRows.clear();
        }
        moodRows.add(row );
    }

    /**
     * Must run before the methods that use the stored context. A newPageType of 0 is the mode that
     * raises the busy flag and updates owner pending values.
     */
    public void setContextAndMode( Context newContext, int newPageType) {
        context = newContext;
        mode = newPageType;
    }

/**
 * Sets the current data row's date to now and keeps the id, values, user and note; the row is
 * replaced by a new array rather than edited in place.
 */
public void stampDataNow() {
    if (mode == 0) {
        ((MainActivity) context).setWheelBusy(true);
    }
    String[] row = new String[16];
    // length-3 is 13, so slots 0 to 12 are copied.
    int sup = dataRows.get((dataRows.size()-1) ).length - 3;
    for (int i = 0; i < sup; i++) {
        row[i] = String.valueOf(dataRows.get((dataRows.size()-1) )[i]);
    }
    //data
    row[13] = formatDate(Calendar.getInstance().getTime());
    //userid
    row[14] = dataRows.get((dataRows.size()-1))[14];
    // note
    row[15] = dataRows.get((dataRows.size()-1))[15] ;
    dataRows.set((dataRows.size()-1), row.clone()); //замена последней

    if (mode == 0 && ((MainActivity) context).getCurrentUserId().equals(((MainActivity) context).getOwnerId())) {
        updatePendingValue();
    }
    if (mode == 0) {
        ((MainActivity) context).setWheelBusy(false);
    }
}

/**
 * Appends a copy of the current data row as a new unsaved record with id +1 (for example "7"
 * becomes "8"), the same values and date, the current user if none was set, and no note. When the
 * current row had no id, the copy becomes record 0 and replaces the first row instead, and
 * isNewDataItem tells saveDataRows to insert it.
 */
public void addDataRecord() {

        if (mode == 0 && context instanceof MainActivity) {
            ((MainActivity)context).setWheelBusy(true);
        }
        String[] row = dataRows.get((dataRows.size()-1)).clone();//берем последнюю
        isNewDataItem = false;
        if( row[0]==null ){ isNewDataItem=true; }

        if (isNewDataItem == true) {
            row[0] = String.valueOf(0);
        }else{
            row[0] = String.valueOf(Integer.valueOf(row[0])+1);
        }
        int sup = dataRows.get((dataRows.size()-1)).length-3;
        for (int i=1; i < sup; i++) {
            row[i] = String.valueOf( dataRows.get((dataRows.size()-1))[i] );
        }
        //date
        row[13] = dataRows.get((dataRows.size()-1))[13];
        //userid
        if( row[14]==null ){
            row[14] = _ID;
        }else{
            row[14] = dataRows.get((dataRows.size()-1))[14] ;
        }
        //note
        row[15] = null;
        if ( isNewDataItem == true) {
            dataRows.set(0, row.clone()); //первый
        }else{
            dataRows.add(row.clone()); // новая строка
        }

        // quantils
        if (mode == 0 && ((MainActivity) context).getCurrentUserId().equals(((MainActivity) context).getOwnerId())) {
            updatePendingValue();
        }

        if (mode == 0) {
            ((MainActivity)context).setWheelBusy(false);
        }
}
    /**
     * Formatted date of the current data row, or null when it has not been stamped.
     */
    public String getLastDataDate() {
        return dataRows.get(dataRows.size() - 1)[13];
}
    public String getLastMoodDate() {
        return moodRows.get(moodRows.size() - 1)[13];
    }
    /**
     * Copies pendingValues into savedValues, adding slots on the first call and overwriting them
     * on later calls.
     */
    public void saveValuesSnapshot()  {
        ((MainActivity) context).setWheelBusy(true);

        if (savedValues.size() == 0){ //заполняем в первый раз
            for (int i=0; i<pendingValues.size(); i++){
                savedValues.add(i,pendingValues.get(i));
            }
        }else{
            for (int i=0; i<pendingValues.size(); i++){
                savedValues.set(i,pendingValues.get(i));
            }
        }

        ((MainActivity) context).setWheelBusy(false);

    }

    /**
     * Sets the current mood row's date to now. Slots 0 to 12 are copied (length-5 of 18), and the
     * user, note, data link and colour are kept.
     */
    public void stampMoodNow() {
        String[] row = new String[18];

        int sup = moodRows.get((moodRows.size()-1)).length - 5;
        for (int i = 0; i < sup; i++) {
            row[i] = String.valueOf( moodRows.get((moodRows.size()-1))[i] );
        }
        //date
        row[13] = formatDate(Calendar.getInstance().getTime());
        //userID
        row[14] = moodRows.get((moodRows.size()-1))[14];
        row[15] = moodRows.get((moodRows.size()-1))[15];
        //userdata localid
        row[16] = moodRows.get((moodRows.size()-1))[16];
        //color
        row[17] = moodRows.get((moodRows.size()-1))[17];

        moodRows.set((moodRows.size()-1), row.clone());
    }

/**
 * Appends a copy of the current mood row with id +1, or with id 0 replacing the first row when it
 * had no id. The note is cleared and the colour kept.
 */
public void addMoodRecord() {
    String[] row = moodRows.get((moodRows.size()-1)).clone() ; //последняя строка
    isNewMoodItem = false;
    if(row[0]==null){
        isNewMoodItem = true;
    }

    if (isNewMoodItem == true) {
        row[0] = String.valueOf(0);
    }else{
        row[0] = String.valueOf(Integer.valueOf(row[0])+1);
    }

    //date
    row[13] = moodRows.get((moodRows.size()-1))[13];
    //userID
    if( row[14]==null ){
        row[14] = _ID;
    }else{
        row[14] = moodRows.get((moodRows.size()-1))[14] ;
    }
    //note
    row[15] = null;
    //userdata localid
    row[16] = String.valueOf( dataRows.get((dataRows.size()-1))[0] );

    if ( isNewMoodItem == true) {
        moodRows.set(0, row.clone()); //первый
    }else{
        moodRows.add(row.clone()); //новая запись
    }
}

/**
 * Clears only the date of the current data row, so isDataDateEmpty becomes true until the next
 * stamp.
 */
public void resetDataTime() {
    if (mode == 0) {
        ((MainActivity) context).setWheelBusy(true);
    }
    String[] row = new String[16];
    int sup =  dataRows.get((dataRows.size()-1)).length - 3;
    for (int i = 0; i < sup; i++) {
        row[i] = String.valueOf( dataRows.get((dataRows.size()-1))[i] );
    }
    //date
    row[13] = null;
    //userID
    row[14] = dataRows.get((dataRows.size()-1))[14];
    //note
    row[15] = dataRows.get((dataRows.size()-1))[15];

    dataRows.set((dataRows.size()-1), row.clone()); //замена последней
    if (mode == 0) {
        ((MainActivity) context).setWheelBusy(false);
    }

}

/**
 * Starts a new mood row from the current data row's twelve values, with id +1 (or 0 replacing the
 * first row), no note, the current data row's id as the link and the default colour "20".
 */
public void addMoodFromData() {

    String[] reference = (dataRows.get(dataRows.size()-1)).clone(); //последний юзердатас
    String[] mood = (moodRows.get(moodRows.size()-1)).clone();

    isNewMoodItem = false;
    if( mood[0]==null ){
        isNewMoodItem = true;
    }
    if (isNewMoodItem == true) {
        mood[0] = String.valueOf(0);
    }else{
        mood[0] = String.valueOf(Integer.valueOf(mood[0])+1);
    }

    int sup = (moodRows.get(moodRows.size()-1)).length - 5;
    for (int i = 1; i < sup; i++) {
        mood[i] = reference[i];
    }
    //date
    mood[13] = (moodRows.get(moodRows.size()-1))[13];
    //userID
    if ( mood[14]== null ){
        mood[14] = _ID ;
    }else{
        mood[14] = (moodRows.get(moodRows.size()-1))[14];
    }
    //note
    mood[15] = null;
    //userdata localid
    mood[16] = String.valueOf(dataRows.get(dataRows.size() - 1)[0]);
    //color
    mood[17] = "20";

    if ( isNewMoodItem == true ){
        moodRows.set(0 ,mood.clone());
    }else{
        moodRows.add(mood.clone()); //новая строка
    }

}

/**
 * Clears only the date of the current mood row and keeps every other slot.
 */
public void resetMoodTime() {
    String[] row = new String[18];
    int sup = (moodRows.get(moodRows.size() - 1)).length - 5;
    for (int i = 0; i < sup; i++) {
        row[i] = String.valueOf( moodRows.get(moodRows.size()-1)[i] );
    }
    //date
    row[13] = null;
    //userID
    row[14] = moodRows.get(moodRows.size() - 1)[14];
    //note
    row[15] = moodRows.get(moodRows.size() - 1)[15] ;
    //userdata localid
    row[16] = moodRows.get(moodRows.size() - 1)[16];
    //color
    row[17] = moodRows.get(moodRows.size() - 1)[17];

    moodRows.set( moodRows.size() - 1, row.clone());
    }

    /**
     * Copies pendingValues into a 13-slot array and leaves null in any slot the list does not
     * fill; a list longer than 13 entries would not fit.
     */
    public String[] getDataValues() {
        String[] s = new String[13];
        for (int i=0; i<pendingValues.size();i++){
            s[i] = pendingValues.get(i);
        }
        return s;
    }

    /**
     * Returns copies of the matching tasks, keyed by their index in tasks so callers can write
     * them back. Types 0 and 1 keep states 0 and 1; type 2 also keeps state 2; any other type
     * returns an empty map. selectTitle 100 for types 0 and 1, or 200 for type 2, matches every
     * title; any other value matches only that title.
     */
    public Map<Integer,TaskRecord> getTasksByType(int selectTitle, int selectType) {
         Map<Integer,TaskRecord> tasksByType = new HashMap<>();
        if (tasks.size() > 0){
        for (int j=0; j<tasks.size();j++){
          if (
                   ((selectType == 0  || selectType == 1) &&
                   (selectTitle == 100
                           ? (tasks.get(j).getStateReady()==0 ||
                              tasks.get(j).getStateReady()==1)
                           : (tasks.get(j).getTitle()==selectTitle &&
                              (tasks.get(j).getStateReady()==0 ||
                               tasks.get(j).getStateReady()==1)))
          ) ||
                   ((selectType == 2) &&
                   (selectTitle == 200
                           ? (tasks.get(j).getStateReady()==0 ||
                              tasks.get(j).getStateReady()==1 ||
                              tasks.get(j).getStateReady()==2)
                           : (tasks.get(j).getTitle()==selectTitle &&
                              (tasks.get(j).getStateReady()==0 ||
                               tasks.get(j).getStateReady()==1 ||
                               tasks.get(j).getStateReady()==2)))
          )
          ){
              tasksByType.put( j , tasks.get(j).copy() );
          }

        }
        }
        //открытые задачи
        return tasksByType;
    }

    /**
     * Writes the first length-1 entries of newDataValues into value slots 1 onward, so a 13-entry
     * array from getDataIntValues fills all twelve. The id, user and note are kept and the date is
     * cleared, so a stamp is needed before saving.
     */
    public void updateDataValues(int[] newDataValues) {
        if (mode == 0) {
            ((MainActivity) context).setWheelBusy(true);
        }
         //переписываем локальные данные
        String[] reference = new String[16];
        reference[0] = dataRows.get((dataRows.size()-1))[0]; // перенос id
        // новые данные
        for (int i=0; i < newDataValues.length-1; i++) {
            reference[i+1] =  String.valueOf(newDataValues[i]);
        }
        //date
        reference[13] = null;
        //userID
        reference[14] = dataRows.get((dataRows.size()-1))[14] ;

        //note
        reference[15] = dataRows.get((dataRows.size()-1))[15];

        dataRows.set((dataRows.size()-1), reference.clone());
        if (mode == 0 && ((MainActivity) context).getCurrentUserId().equals(((MainActivity) context).getOwnerId())) {
            updatePendingValue();
        }
        if (mode == 0) {
            ((MainActivity) context).setWheelBusy(false);
        }
    }

/**
 * Expects the getMoodIntValues layout: twelve values, a spare slot 12 that is skipped, and the
 * colour at 13. The date is cleared, and the id, user, note and data link are kept.
 */
public void updateMoodValues(int[] newArrValues) {
    String[] reference = new String[18];
    //id
    reference[0] = (moodRows.get(moodRows.size()-1))[0];

    for (int i = 0; i < newArrValues.length-2; i++) {
             reference[i+1] = String.valueOf(newArrValues[i]);
    }
    //date
    reference[13] = null;
    //userID
    reference[14] = moodRows.get(moodRows.size()-1)[14];
    //note
    reference[15] = moodRows.get(moodRows.size()-1)[15] ;
    //userdata localid
    reference[16] = (moodRows.get(moodRows.size()-1))[16] ;
    //color
    reference[17] = String.valueOf(newArrValues[13]);

    moodRows.set((moodRows.size()-1), reference.clone() );
}

/**
 * Returns a clone, so editing it does not change the stored row.
 */
public String[] getLastDataRow() {
        return dataRows.get((dataRows.size()-1)).clone() ;
}
    /**
     * Ties the pending changes to the current data row by writing its id into the last pending
     * slot.
     */
    public void saveLastDataId( ) {
            ((MainActivity) context).setWheelBusy( true );
            pendingValues.set(pendingValues.size() - 1, dataRows.get((dataRows.size()-1))[ 0 ] );
        ((MainActivity) context).setWheelBusy( false );

    }
    public String[] getLastMoodRow() {
        return moodRows.get((moodRows.size() - 1)).clone();
    }
    /**
     * Removes that link, so isLastValueEmpty becomes true.
     */
    public void clearLastSavedValue( ) {
        ((MainActivity) context).setWheelBusy( true );

        pendingValues.set(pendingValues.size() - 1, null );

        ((MainActivity) context).setWheelBusy( false );
    }
    /**
     * Stores the list as given; the other methods index it as 13 slots.
     */
    public void setPendingValues(List<String> pendingValues) {
        this.pendingValues = pendingValues;
    }

/**
 * Pending values 0 to 11 as floats, with slot 12 set to 0; each of them has to parse as an
 * integer.
 */
public float[] getDataValuesFloat() {
        float[] result = new float[13];
        for (int i = 0; i < getDataValues().length-1; i++) {
            result[i] = Integer.parseInt(getDataValues()[i]);
        }
        result[12] = 0;
        return result;
    }
    /**
     * Replaces the live list; the lookups here read its last element.
     */
    public void setDataRows(List<String[]> dataRows) {
        this.dataRows = dataRows;
    }

/**
 * Current data row values 1 to 12 as floats at positions 0 to 11, with 12 set to 0.
 */
public float[] getDataValuesFloatOffset() {
        float[] result = new float[13];
        for (int i = 1; i < getLastDataRow().length - 3; i++) {
            result[i - 1] = Integer.parseInt(getLastDataRow()[i]);
        }
        result[12] = 0;
        return result;
    }
public void setMoodRows(List<String[]> moodRows) {
        this.moodRows = moodRows;
    }

/**
 * Mood values at 0 to 11, position 12 set to 0, and the colour from slot 17 at position 13.
 */
public float[] getMoodValuesFloat() {
        float[] result = new float[14];
        for (int i = 1; i < getLastMoodRow().length - 5; i++) {
            result[i - 1] = Integer.parseInt(getLastMoodRow()[i]);
        }
        result[12] = 0;
        result[13] = Integer.parseInt(getLastMoodRow()[17]); // поле для цвета квантилей
        return result;
    }
/**
 * Replaces the note of the current data row; slots 0 to 14 are copied first (length-1 is 15).
 */
public void setDataNote(String newNote) {
        if (mode == 0) {
            ((MainActivity) context).setWheelBusy(true);
        }
    String[] row = new String[16];
    int sup = dataRows.get((dataRows.size()-1)).length - 1;
    for (int i = 0; i < sup; i++) {
        row[i] = String.valueOf( dataRows.get((dataRows.size()-1))[i] );
    }
    // note
    row[15] = newNote;

    dataRows.set((dataRows.size()-1), row.clone()); //замена последней
    if (mode == 0) {
        ((MainActivity) context).setWheelBusy(false);
    }
}

/**
 * Returns the later of two formatDate strings, the non-null one when only one is set, and the
 * first when both are equal. Returns null when both are null or either fails to parse. Example: a
 * string for 10:00 and one for 09:00 on the same day returns the 10:00 string.
 */
public String maxDate(String strDate1, String strDate2) {
        if ( (strDate1 == null) && (strDate2 != null) ) {
            return strDate2;
        } else if((strDate1 != null) && (strDate2 == null)) {
            return  strDate1;
        }else if ( (strDate1 == null ) && (strDate2 == null) ) {
            return null;
        }

        try {
            final Date date1 = DateFormat.getDateTimeInstance().parse(strDate1);
            final Date date2 = DateFormat.getDateTimeInstance().parse(strDate2);

            if (!date1.before(date2)){
                return strDate1;
            }else
                return strDate2;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

/**
 * Replaces the mood note. Slots 0 to 16 are copied first, then 16 and 17 are set again from the
 * current row.
 */
public void setMoodNote(String newNote) {
    String[] row = new String[18];
    int sup = moodRows.get((moodRows.size()-1)).length - 1;
    for (int i = 0; i < sup; i++) {
        row[i] = String.valueOf( moodRows.get((moodRows.size()-1))[i] );
    }
    // note
    row[15] = newNote;
    //userdata localid
    row[16] = moodRows.get((moodRows.size()-1))[16];
    //color
    row[17] = moodRows.get((moodRows.size()-1))[17];

    moodRows.set((moodRows.size()-1), row.clone());

}



/**
 * Integer form of getDataValuesFloat: pending values 0 to 11 parsed, with slot 12 set to 0.
 */
public int[] getDataIntValues() {
        int[] result = new int[13];
        for (int i = 0; i < getDataValues().length-1; i++) {
            result[i] = Integer.parseInt(getDataValues()[i]);
        }
        result[12] = 0;
        return result;
    }


/**
 * Stores the list as given, with no copy.
 */
public void setTasks(List<TaskRecord> tasks) {
        this.tasks = tasks;
    }

/**
 * Integer form of getDataValuesFloatOffset: row slots 1 to 12 at positions 0 to 11, with 12 set to
 * 0.
 */
public int[] getDataIntValuesOffset(){
        int[] result = new int[13];
        for (int i = 1; i < getLastDataRow().length - 3; i++) {
            result[i-1] = Integer.parseInt( getLastDataRow()[i] );
        }
        result[12] = 0;
        return result;
    }
    /**
     * Integer form of getMoodValuesFloat, with the colour at position 13; this is the layout
     * updateMoodValues reads back.
     */
    public int[] getMoodIntValues() {
        int[] result = new int[14];
        for (int i = 1; i < getLastMoodRow().length - 5; i++) {
            result[i - 1] = Integer.parseInt(getLastMoodRow()[i]);
        }
        result[12] = 0;
        result[13] = Integer.parseInt(getLastMoodRow()[17]);
        return result;
    }
/**
 * Sets flags[i] for each of the twelve pending values, true wherever the value is nonzero.
 */
public void updateFlags() {
    int[] dataValues = getDataIntValues();
    for (int i = 0; i < dataValues.length-1; i++) {
            flags[i] = dataValues[i] != 0;
    }
}

//подсчитать отслеживаемые квантили
    public String[] getDataStats() {
        // Returns the mean of twelve sums (stored value plus pending change) with one decimal, and
        // a score of 100 minus the rounded total of each |mean - sum| times 0.8. Example: eleven
        // values of 10 with no change and one of 10 with change 12 give sums 22 and eleven 10s,
        // mean 11, a weighted total of 8.8 + 8.8 = 17.6, and a score of 100 - 18 = 82.
        String[] meter = new String[2];
        float[] result = new float[2];
        float sumCounter2Weeks = 0;

        for (int i = 1; i < getLastDataRow().length - 3; i++) {
                sumCounter2Weeks += Integer.parseInt(getLastDataRow()[i]) + Integer.parseInt(getDataValues()[i - 1]);
        }

        // length-4 is 12, the number of values.
        result[0] = sumCounter2Weeks / (getLastDataRow().length - 4);
        float deutaCounter12Days = 0;

        for (int i = 1; i < getLastDataRow().length - 3; i++) {
                deutaCounter12Days += Math.abs((result[0] - (Integer.parseInt(getLastDataRow()[i]) + Integer.parseInt(getDataValues()[i - 1]))) *8/10);
        }

        result[1] = 100 - Math.round(deutaCounter12Days);

        meter[0] = String.format(Resources.getSystem().getConfiguration().locale,"%.1f", result[0]);
        meter[1] = String.format(Resources.getSystem().getConfiguration().locale,"%d", (int)result[1]);

        return meter;
    }
    //обновить pendingValues
public void setPendingIntValues(int[] iVal) {
        ((MainActivity) context).setWheelBusy(true);
        // Sets pending entries 0 to length-2 from iVal, so a 13-slot array updates the twelve
        // values and leaves the link in slot 12 alone.
        for(int i=0;i <iVal.length-1;i++){
            pendingValues.set(i,String.valueOf(iVal[i]));
        }
        ((MainActivity) context).setWheelBusy(false);
    }

    /**
     * Like getDataStats, but without pending changes and with each deviation weighted by
     * 100/12/10, about 0.833. Example: eleven 10s and one 22 give a mean of 11 and a score of 100
     * - round(18.33) = 82.
     */
    public String[] getDataStatsRounded() {
        String[] meter = new String[2];
        float[] result = new float[2];
        float sumDataDayInTwoWeeks = 0;

        for (int i = 1; i < getLastDataRow().length - 3; i++) {
            sumDataDayInTwoWeeks += Integer.parseInt(getLastDataRow()[i]);
        }
        result[0] = sumDataDayInTwoWeeks / (getLastDataRow().length - 4);
        float deutaCounter12Days = 0;
        for (int i = 1; i < getLastDataRow().length - 3; i++) {
            deutaCounter12Days += Math.abs( (result[0] - (Integer.parseInt(getLastDataRow()[i]))) * (100.0 / 12 ) /10);
        }
        result[1] = 100 - Math.round(deutaCounter12Days);

        meter[0] = String.format(Resources.getSystem().getConfiguration().locale, "%.1f", result[0]);
        meter[1] = String.format(Resources.getSystem().getConfiguration().locale, "%d", (int) result[1]);

        return meter;
    }

/**
 * Turns pending changes into tasks for one value (choice 0 to 11) or for all twelve otherwise. A
 * nonzero change updates the matching open task, or creates one: startValue is the stored value,
 * endValue is that plus the change (10 and 3 give 13), and the current data row is the end link. A
 * zero change cancels matching open tasks with state -1. Open tasks come from
 * getTasksByType(choice, 0), so a choice of 100 fetches every title.
 */
public void syncTasks(Context context, int choice) {

    Map<Integer,TaskRecord> openTasks = getTasksByType(choice,0);

    int[] currentDataValues = getDataIntValues();
    int[] storedValues = getDataIntValuesOffset();
    int start = 0;
    // cap starts at 12, one past the last value index.
    int cap = currentDataValues.length-1;

    if (choice>-1 && choice<12){
        start = choice;
        cap = choice+1;
    }else{
        start = 0;
    }
    for (int k = start; k < cap ; k++ ){

        if ( currentDataValues[k] != 0 ) {

            final int kk = k;
            //проверяем обновление задачи
            TaskRecord task = null;
            if (openTasks.size()>0){
                for (int i : openTasks.keySet()){
                    if (openTasks.get(i).getTitle() == kk){
                        task = openTasks.get(i);
                        int startValue = storedValues[kk];
                        task.setStartValue(startValue);
                        int  endValue = startValue + currentDataValues[kk];
                        task.setEndValue(endValue);
                        // The end link moves to the current record each time the task is updated.
                        task.setEndDataId( Integer.valueOf( dataRows.get(( dataRows.size() - 1 ) )[0]) );

                        // openTasks holds copies keyed by list index, so the copy is written back
                        // into tasks.
                        tasks.set(i, task);
                        saveTask(context, task, i, false);
                    break;
                    }
                }
            }
            if (task == null){
                //добавляем новую задачу
                TaskRecord taskRecord = new TaskRecord(kk , 0);
                taskRecord.setTitle(kk);
                int startValue = storedValues[kk];
                taskRecord.setStartValue(startValue);
                int  endValue = startValue + currentDataValues[kk];
                taskRecord.setEndValue(endValue);
                taskRecord.setUserId(_ID);
                int x = Integer.valueOf(dataRows.get((dataRows.size()-1))[0]) ; //id
                taskRecord.setStartDataId(x);
                taskRecord.setEndDataId(Integer.valueOf(dataRows.get((dataRows.size()-1))[0]));
                tasks.add(tasks.size(),taskRecord);
                saveTask(context, taskRecord, 100, true); // вставка =true
                openTasks.put(tasks.size() - 1, taskRecord);
            }
        } else if (openTasks.size()>0){
            for (int i : openTasks.keySet()){
                    if (openTasks.get(i).getTitle() == k){
                        TaskRecord task = openTasks.get(i);
                        task.setStateReady(-1);
                        // Writing the copy back puts this exact object in tasks, so the
                        // tasks.remove that saveTask runs later finds it when the owner is shown
                        // outside history mode.
                        tasks.set(i, task);
                        //ситуация когда статус ready=-1
                        saveTask(context, task, i, false);
                    }
            }
        }
    }
}
    /**
     * Mood version of getDataStatsRounded over the current mood row's twelve values; length-6 is
     * 12.
     */
    public String[] getMoodStats() {
        String[] meter = new String[2];
        float[] result = new float[2];
        float sumMoodValues2Weeks = 0;

        for (int i=1; i < getLastMoodRow().length - 5 ; i++){
            sumMoodValues2Weeks += Integer.parseInt(getLastMoodRow()[i]);
        }
        result[0] = sumMoodValues2Weeks/(getLastMoodRow().length - 6);
        float deutaCounter2Weeks = 0;
        for (int i=1; i < getLastMoodRow().length - 5 ; i++){
            deutaCounter2Weeks += Math.abs( (result[0] - ( Integer.parseInt(getLastMoodRow()[i])) ) * (100.0 / 12 ) /10);
        }
        result[1] = 100 - Math.round(deutaCounter2Weeks);

        meter[0] = String.format(Resources.getSystem().getConfiguration().locale, "%.1f", result[0]);
        meter[1] = String.format(Resources.getSystem().getConfiguration().locale, "%d", (int) result[1]);

        return meter;
    }
/**
 * Moves the pending link to the current data row's id only when a link is already set, so pending
 * values without a link stay unlinked.
 */
public void updatePendingValue() {
        ((MainActivity) context).setWheelBusy(true);
        if (pendingValues.get(pendingValues.size()-1) != null) {
            pendingValues.set(pendingValues.size()-1,dataRows.get( (dataRows.size()-1) )[0]);
        }
    ((MainActivity) context).setWheelBusy(false);

}

    /**
     * Posts the write so it runs later on the calling thread and the caller does not wait. Only
     * tasks of the owner are written, with null dates stored as -1 and null text as "". A new task
     * is inserted. An existing task updates every row of that user and title whose state is 0 or
     * 1. A task in state -1 or 2 is then removed from tasks when the owner is shown outside
     * history mode.
     */
    public void saveTask(final Context c, final TaskRecord task, final int itemIndex, final boolean isNew) {
        // new Handler() binds to the calling thread's Looper, so the calling thread needs one, as
        // the main thread has.
        final Handler handler = new Handler();
        handler.post( new Runnable() {
            @Override
            public void run() {

        if (task.userId.equals(((MainActivity) c).getOwnerId())) { //если обновляется задача для хозяина
            SQLiteDatabase db = ((MainActivity) c).getDbHelper().openDatabase();
            ContentValues values = new ContentValues();
            values.put("iduser", task.userId);
            values.put("title", String.valueOf(task.title));
            values.put("startvalue", String.valueOf(task.startValue));
            values.put("endvalue", String.valueOf(task.endValue));
            if (task.startDate == null){
            values.put("startdate", "-1");
            }else{
            values.put("startdate", String.valueOf(task.startDate.getTime()));
            }
            if ( task.endDate == null ){
            values.put("enddate", "-1");
            }else{
            values.put("enddate", String.valueOf(task.endDate.getTime()));
            }
            values.put("stateready", String.valueOf(task.stateReady));
            if (task.taskText == null){
                values.put("tasktext", "");
            }else{
                values.put("tasktext", task.taskText);
            }
            values.put("startlocaluserdatasid", task.startDataId);
            values.put("endlocaluserdatasid", task.endDataId);
            if ( task.statusByTimeDown == true ){
                values.put("isstatusbytimedown", String.valueOf(1));
            }else{
                values.put("isstatusbytimedown", String.valueOf(0));
            }

            if (isNew) {
                db.insert("tasks", null, values);
            } else {
                // Rows are matched by title among open rows, not by a row id, so a stored row
                // already in state -1 or 2 is not changed.
                db.update("tasks", values, "iduser = ? AND title = ? AND ( stateready = ? OR stateready = ? )",
                        new String[]{task.userId,
                                String.valueOf(task.title),
                                "0", "1"});
            }
            if ( ((task.stateReady == -1) || (task.stateReady == 2)) && (((MainActivity) c).getCurrentUserId().equals(((MainActivity) c).getOwnerId())) && (!((MainActivity) c).isHistoryMode())) {
                tasks.remove(task);
            }
            db.close();
        }
            }
        });
    }

/**
 * Returns the latest end date, formatted, among tasks that have both a start and an end date, or
 * null when none has both.
 */
public String getLatestDate( Map<Integer ,TaskRecord> tasksByType ){

      Date date = null;
    for (Integer j : tasksByType.keySet()){

        if((date == null && tasksByType.get(j).getEndDate() != null && tasksByType.get(j).getStartDate() != null )||
                (date!=null && tasksByType.get(j).getEndDate() != null && tasksByType.get(j).getStartDate() != null &&
                        date.before( tasksByType.get(j).getEndDate()) ) ) {
            date = tasksByType.get(j).getEndDate();
        }

    }
    String finalStringDate = null;
    if(date != null) {

        DateFormat d = DateFormat.getDateTimeInstance();
        finalStringDate = d.format(date);
    }

    return finalStringDate;
}

    /**
     * Writes the current data row to userdatas. A single row marked new is inserted. A single
     * existing row updates the record with the same user and local id. With unsaved history, the
     * current row is inserted and the earlier rows are removed: after addDataRecord from record 7,
     * the list [7, 8] becomes [8] with 8 stored.
     */
    public void saveDataRows(Context context) {
        SQLiteDatabase db = ((MainActivity) context).getDbHelper().openDatabase();
        ContentValues values = new ContentValues();

        values.put("localid", dataRows.get((dataRows.size()-1))[0]);
        values.put("d0", dataRows.get((dataRows.size()-1))[1]);
        values.put("d1", dataRows.get((dataRows.size()-1))[2]);
        values.put("d2", dataRows.get((dataRows.size()-1))[3]);
        values.put("d3", dataRows.get((dataRows.size()-1))[4]);
        values.put("d4", dataRows.get((dataRows.size()-1))[5]);
        values.put("d5", dataRows.get((dataRows.size()-1))[6]);
        values.put("d6", dataRows.get((dataRows.size()-1))[7]);
        values.put("d7", dataRows.get((dataRows.size()-1))[8]);
        values.put("d8", dataRows.get((dataRows.size()-1))[9]);
        values.put("d9", dataRows.get((dataRows.size()-1))[10]);
        values.put("d10", dataRows.get((dataRows.size()-1))[11]);
        values.put("d11", dataRows.get((dataRows.size()-1))[12]);
        // The date slot has to hold text parseDate can read, for example from stampDataNow,
        // because the parsed Date is dereferenced; it is stored as milliseconds.
        values.put("date", String.valueOf( parseDate(dataRows.get((dataRows.size()-1))[13]).getTime() ) );
        values.put("userid", dataRows.get((dataRows.size()-1))[14]);
       String note = dataRows.get((dataRows.size()-1))[15];
        // Notes are stored as "" when absent, and loadData turns "" back into null.
        if (note == null) {
            note = "";
            values.put("note", note);
        }else{
            values.put("note", dataRows.get((dataRows.size()-1))[15]);
        }

        if (dataRows.size() == 1 && isNewDataItem) {
            db.insert("userdatas", null, values);
            isNewDataItem = false;
        }
        else if (dataRows.size() == 1 && !isNewDataItem) {
            db.update("userdatas", values, "userid = ? AND localid = ?", new String[]{ dataRows.get((dataRows.size()-1))[14] ,
                    dataRows.get((dataRows.size()-1))[0]});
        }
        else if (dataRows.size() > 1 && !isNewDataItem) {
            db.insert("userdatas", null, values);
            for (int i=dataRows.size()-2; i>=0;i--){
                dataRows.remove(i);
            }
        }
        db.close();
    }
    public List<String> getPendingValues() {
        return pendingValues;
    }


    /**
     * Mood version of saveDataRows, using isNewMoodItem and also storing the data link and the
     * colour.
     */
    public void saveMoodRows(Context context) {
        SQLiteDatabase db = ((MainActivity) context).getDbHelper().openDatabase();

        ContentValues values = new ContentValues();

        values.put("localid", moodRows.get((moodRows.size()-1))[0]);
        values.put("m0", moodRows.get((moodRows.size()-1))[1]);
        values.put("m1", moodRows.get((moodRows.size()-1))[2]);
        values.put("m2", moodRows.get((moodRows.size()-1))[3]);
        values.put("m3", moodRows.get((moodRows.size()-1))[4]);
        values.put("m4", moodRows.get((moodRows.size()-1))[5]);
        values.put("m5", moodRows.get((moodRows.size()-1))[6]);
        values.put("m6", moodRows.get((moodRows.size()-1))[7]);
        values.put("m7", moodRows.get((moodRows.size()-1))[8]);
        values.put("m8", moodRows.get((moodRows.size()-1))[9]);
        values.put("m9", moodRows.get((moodRows.size()-1))[10]);
        values.put("m10", moodRows.get((moodRows.size()-1))[11]);
        values.put("m11", moodRows.get((moodRows.size()-1))[12]);
        values.put("date", String.valueOf( parseDate(moodRows.get((moodRows.size()-1))[13]).getTime() ) );
        values.put("userid", moodRows.get((moodRows.size()-1))[14]);

        String note = moodRows.get((moodRows.size()-1))[15];
        if (note == null) {
            note = "";
            values.put("note", note);
        }else{
            values.put("note", moodRows.get((moodRows.size()-1))[15]);
        }
        values.put("localuserdatasid", moodRows.get((moodRows.size()-1))[16]);
        values.put("color", moodRows.get((moodRows.size()-1))[17]);


        if (moodRows.size() == 1 && isNewMoodItem) {
            db.insert("usermood", null, values);
            isNewMoodItem = false;
        }
        else if (moodRows.size() == 1 && !isNewMoodItem) {
            db.update("usermood", values, "userid = ? AND localid = ?", new String[]{ moodRows.get((moodRows.size()-1))[14],
                    moodRows.get((moodRows.size()-1))[0]});
        }
        else if (moodRows.size() > 1 && !isNewMoodItem) {
            db.insert("usermood", null, values);
            for (int i=moodRows.size()-2; i>=0;i--){
                moodRows.remove(i);
            }
        }
        db.close();
    }
/**
 * Returns the live list, so changes made through it affect the store directly.
 */
public List<String[]> getDataRows() {
        return dataRows;
    }
/**
 * Returns the live mood list, with the same sharing as getDataRows.
 */
public List<String[]> getMoodRows() {
        return moodRows;
    }
}
