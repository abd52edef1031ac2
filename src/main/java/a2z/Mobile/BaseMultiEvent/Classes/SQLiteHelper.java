/*
 * Opens the device's own analytics_events.db, whose table definition and drop statement come from
 * AnalyticsDataSource. getHelper is synchronized and keeps one helper per process, built on the
 * application context so that no Activity is held. Moving to a new DATABASE_VERSION drops and
 * recreates the table, so any queued events are lost.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own database of queued analytics events (table AnalyticsEvent).
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "analytics_events.db";
    /**
     * Raising this number makes the framework call onUpgrade on an existing file.
     */
    private static final int DATABASE_VERSION = 2;

    private static SQLiteHelper mInstance;

    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SQLiteHelper getHelper(Context context) {
        if (mInstance == null) {
            // The application context lives as long as the process, so the static instance never
            // holds on to a finished Activity.
            mInstance = new SQLiteHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AnalyticsDataSource.TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before onCreate runs, because the create statement would otherwise
        // meet the existing table.
        db.execSQL(AnalyticsDataSource.TABLE_DROP);
        onCreate(db);
    }
}
