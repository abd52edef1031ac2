/*
 * Keeps a plain SQLite database with one table, Analytics. Each row holds an activity id, value,
 * referrer, booth, company and session ids, and an IsSynced flag. Callers use only insert, update
 * and executeSql, and each of these opens the writable database on demand.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own database of the legacy per-action log (table Analytics), which
 * AnalyticsController uploads.
 */
public class AnalyticsDataHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "analytics.db";
    private static final int DATABASE_VERSION = 1;

    public AnalyticsDataHandler(Context context) {
        // A null context falls back to the application object, so the helper can be built where no
        // activity is at hand.
        super(context != null ? context : A2zApplication.getApp(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Analytics (LogID INTEGER PRIMARY KEY AUTOINCREMENT, ActivityID INTEGER, Value TEXT, "
                + "Referrer TEXT, BoothID INTEGER, CoID INTEGER, SessionID INTEGER, IsSynced INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and builds it again, so every stored row, synced or not, is
        // gone once DATABASE_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS Analytics");
        onCreate(db);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * The SQL runs with no bind arguments, and the caller must close the returned cursor.
     */
    public Cursor executeSql(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }
}
