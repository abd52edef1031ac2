package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * The event database. Without an event id it is the bundled default database (the asset
 * chirpe_data.sqlite, copied into the app's database folder on first use); with one it is the
 * file "<eventId>.sqlite" there. The database opens on demand, so a handler stays usable after
 * close().
 */
public class DataHandler {

    public static final String DEFAULT_DB_NAME = "chirpe_data.sqlite";
    private static final String DB_EXTENSION = ".sqlite";
    private static final String DB_PASSWORD = "";
    private static final byte[] SQLITE_HEADER = "SQLite format 3\0".getBytes();

    /** File name of the database the newest handler works on. */
    public static String DB_NAME = DEFAULT_DB_NAME;

    private final Context mContext;
    private String mDbName;
    private SQLiteDatabase mDatabase;

    public DataHandler(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDbName = DEFAULT_DB_NAME;
        DB_NAME = mDbName;
    }

    public DataHandler(Context context, String eventId) {
        this(context);
        mDbName = eventId + DB_EXTENSION;
        DB_NAME = mDbName;
    }

    /** The open database, opened first if needed; null when it cannot be opened. */
    public synchronized SQLiteDatabase getMyDatabase() {
        try {
            return open();
        } catch (SQLiteException | IOException e) {
            return null;
        }
    }

    private synchronized SQLiteDatabase open() throws IOException {
        if (mDatabase == null || !mDatabase.isOpen()) {
            File file = mContext.getDatabasePath(mDbName);
            if (!file.exists()) {
                copyFromAssets(mContext, mDbName);
            }
            mDatabase = SQLiteDatabase.openDatabase(file.getPath(), DB_PASSWORD, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return mDatabase;
    }

    /**
     * Runs one statement. A query returns its cursor; any other statement is executed and
     * returns null. Errors, a missing database included, throw SQLiteException.
     */
    public synchronized Cursor executeSql(String sql) {
        SQLiteDatabase db;
        try {
            db = open();
        } catch (IOException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
        String verb = sql.trim().split("\\s+", 2)[0].toUpperCase(Locale.US);
        if (verb.equals("SELECT") || verb.equals("PRAGMA") || verb.equals("WITH")) {
            // The rows are read here, under the lock: another thread's close() then cannot pull
            // the database from under a cursor that is still being read.
            Cursor cursor = db.rawQuery(sql, null);
            cursor.getCount();
            return cursor;
        }
        db.execSQL(sql);
        return null;
    }

    public synchronized long insert(String table, ContentValues values) {
        return getOpenDatabase().insert(table, null, values);
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getOpenDatabase().update(table, values, whereClause, whereArgs);
    }

    private SQLiteDatabase getOpenDatabase() {
        SQLiteDatabase db = getMyDatabase();
        if (db == null) {
            throw new SQLiteException("Cannot open database " + mDbName);
        }
        return db;
    }

    /** Closes the database; the next call opens it again. */
    public synchronized void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        mDatabase = null;
    }

    public boolean databaseExists(Context context, String eventId) {
        return context.getDatabasePath(eventId + DB_EXTENSION).exists();
    }

    /**
     * Makes this handler work on the event's local database, copied from the bundled one when
     * the event has none yet. False when the event has no usable local database.
     */
    public synchronized boolean loadDatabaseWithoutNetwork(Context context, String eventId) {
        if (eventId == null || eventId.equals("")) {
            return false;
        }
        close();
        mDbName = eventId + DB_EXTENSION;
        DB_NAME = mDbName;
        try {
            Cursor check = executeSql("SELECT MyValue FROM AppSettings LIMIT 1");
            check.close();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** Copies the bundled database for the named file into the app's database folder. */
    public static void copyDatabase(String fileName) throws IOException {
        copyFromAssets(A2zApplication.getApp(), fileName);
    }

    /**
     * The bundled database of a file: the asset of that name, else the default database when it
     * belongs to that event. Nothing is copied when there is none.
     */
    private static void copyFromAssets(Context context, String fileName) throws IOException {
        String asset = null;
        if (Arrays.asList(context.getAssets().list("")).contains(fileName)) {
            asset = fileName;
        } else if (!fileName.equals(DEFAULT_DB_NAME)
                && fileName.equals(bundledEventId(context) + DB_EXTENSION)) {
            asset = DEFAULT_DB_NAME;
        }
        if (asset != null) {
            InputStream in = context.getAssets().open(asset);
            try {
                writeFile(in, context.getDatabasePath(fileName));
            } finally {
                in.close();
            }
        }
    }

    private static String bundledEventId(Context context) throws IOException {
        File file = context.getDatabasePath(DEFAULT_DB_NAME);
        if (!file.exists()) {
            copyFromAssets(context, DEFAULT_DB_NAME);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), DB_PASSWORD, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.rawQuery("SELECT MyValue FROM AppSettings WHERE MyName = ?", new String[]{AppSettings.CHIRPE_EVENT_ID});
            String eventId = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            return eventId;
        } finally {
            db.close();
        }
    }

    /**
     * Stores a downloaded database as the event's database. The download goes to a side file
     * first and replaces the old database only when it is a whole SQLite file.
     */
    public static boolean createNewDB(InputStream stream, String eventId) {
        Context context = A2zApplication.getApp();
        File target = context.getDatabasePath(eventId + DB_EXTENSION);
        File download = new File(target.getPath() + ".download");
        try {
            writeFile(stream, download);
            byte[] header = new byte[SQLITE_HEADER.length];
            InputStream in = new FileInputStream(download);
            int read;
            try {
                read = in.read(header);
            } finally {
                in.close();
            }
            if (read != header.length || !Arrays.equals(header, SQLITE_HEADER)) {
                download.delete();
                return false;
            }
            A2zApplication.getApp().getChirpEDataHandler(null).close();
            new File(target.getPath() + "-journal").delete();
            return download.renameTo(target);
        } catch (IOException e) {
            download.delete();
            return false;
        }
    }

    /**
     * Puts the app on the event's newly stored database and records when it was synced and the
     * back end's version of it.
     */
    public static void updateDatabase(Context context, String eventId) {
        if (context == null) {
            context = A2zApplication.getApp();
        }
        A2zApplication.getApp().getChirpEDataHandler(null).loadDatabaseWithoutNetwork(context, eventId);
        A2zApplication.getApp().getAppSettings(true);
        String now = String.valueOf(System.currentTimeMillis());
        // the dashboard's last-sync line reads the app-wide value, the event switch the event's
        CFunctions.setConfig(context, "LastSyncTime", now);
        SharedPreferences.Editor eventConfig = CFunctions.getEventConfig(context, eventId).edit()
                .putString("LastSyncTime", now);
        String version = UpdateChecker.getServerVersion(context, eventId);
        if (version != null) {
            eventConfig.putString(UpdateChecker.DB_VERSION_KEY, version);
        }
        eventConfig.commit();
    }

    private static void writeFile(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }
}
