package ru.elravio.lifebalance12;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives access to the prebuilt rotary.db shipped in assets; this class creates no schema.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    private static String dbName = "rotary.db";
    private static String dbPath;
    private static String filesPath;
    private static String logTag = "*********************";

    public DatabaseHelper(Context context) {
        super(context, dbName, null, 1);
        this.context = context;
        // The paths are static, so the last helper constructed sets them for every instance.
        dbPath = context.getFilesDir().getPath() + dbName;
        filesPath = context.getFilesDir().getPath();
    }

    /**
     * Empty, since the tables come from the asset copy rather than from SQL here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    void copyDatabaseIfMissing() {
            try {
                File dbFile = new File(dbPath);
                // An existing file is never overwritten, so a changed asset does not replace a
                // database already on the device.
                if (!dbFile.exists()) {
                    this.getReadableDatabase();

                    // Open your local db as the input stream
                    InputStream myInput = context.getAssets().open(dbName);
                    // Open the target file as the output stream
                    OutputStream myOutput = new FileOutputStream(dbPath);
                    // transfer bytes from the inputfile to the outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = myInput.read(buffer)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                    // Close the streams
                    myOutput.flush();
                    myOutput.close();
                    myInput.close();
                }
                Log.d(logTag, "  DB_NAME  " + dbName + "   DB_PATH_TEST     " + filesPath + "   DB_PATH   " + dbPath);
            } catch(IOException ex){
                // A partial copy is deleted so that the next start copies again. Failures are
                // otherwise only logged; the caller gets no signal, and openDatabase may then fail.
                new File(dbPath).delete();
                Log.d("DatabaseHelper", ex.getMessage() != null ? ex.getMessage()
                         : "Database not accessible at the moment. Please reload the app");
        }
    }

    /**
     * Opens read-write without the create flag, so the file must already exist.
     */
    public SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
