/*
 * Keeps a local queue of analytics events in the SQLite table AnalyticsEvent and hands them back
 * as AnalyticsEvent objects. A single shared instance from getAnalyticsDataSource opens a writable
 * database through SQLiteHelper when it is built. createAnalyticsEvent inserts a row filled from
 * config values and AppSettings, then reads it back so the caller gets the generated id. Callers
 * fill in the activity fields and persist them with updateAnalyticsEvent. getQueuedAnalytics
 * returns every row whose IsUploaded flag is still 0.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsDataSource {
    private static final String LOG_TAG = "AnalyticsDataSource";

    // Database tables
    public static final String TABLE_ANALYTICS = "AnalyticsEvent";
    public static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_ANALYTICS;
    /**
     * ActivityValue is declared not null, which is why createAnalyticsEvent inserts an empty
     * string for it instead of leaving it unset.
     */
    public static final String TABLE_CREATE = "create table " + TABLE_ANALYTICS + "(" +
            "id integer primary key autoincrement, " +
            "ActivityId integer, " +
            "ActivityName text, " +
            "ActivityValue text not null," +
            "ActivityCategoryId integer, " +
            "ActivityCategoryName text, " +
            "CurrentPage text, " +
            "Referrer text, " +
            "UserId text, " +
            "SessionId text, " +
            "EventId text, " +
            "ApplicationId text, " +
            "TimeStamp text, " +
            "IsUploaded integer);";

    // Columns
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ACTIVITY_ID = "ActivityId";
    public static final String COLUMN_ACTIVITY_NAME = "ActivityName";
    public static final String COLUMN_ACTIVITY_VALUE = "ActivityValue";
    public static final String COLUMN_ACTIVITY_CATEGORY_ID = "ActivityCategoryId";
    public static final String COLUMN_ACTIVITY_CATEGORY_NAME = "ActivityCategoryName";
    public static final String COLUMN_CURRENT = "CurrentPage";
    public static final String COLUMN_REFERRER = "Referrer";
    public static final String COLUMN_USER_ID = "UserId";
    public static final String COLUMN_SESSION_ID = "SessionId";
    public static final String COLUMN_EVENT_ID = "EventId";
    public static final String COLUMN_APPLICATION_ID = "ApplicationId";
    public static final String COLUMN_TIME_STAMP = "TimeStamp";
    public static final String COLUMN_IS_UPLOADED = "IsUploaded";

    // Private instance used for singleton
    private static AnalyticsDataSource mInstance;

    // Private variables used to manage object
    private SQLiteDatabase db;
    private SQLiteHelper dbHelper;
    /**
     * Projection for every query here; cursorToAnalyticsEvent reads columns by name, so the order
     * of this array does not matter, but a column left out would make getColumnIndex return -1.
     */
    private String[] allColumns = { COLUMN_ID,
            COLUMN_ACTIVITY_ID,
            COLUMN_ACTIVITY_NAME,
            COLUMN_ACTIVITY_VALUE,
            COLUMN_ACTIVITY_CATEGORY_ID,
            COLUMN_ACTIVITY_CATEGORY_NAME,
            COLUMN_CURRENT,
            COLUMN_REFERRER,
            COLUMN_USER_ID,
            COLUMN_SESSION_ID,
            COLUMN_EVENT_ID,
            COLUMN_APPLICATION_ID,
            COLUMN_TIME_STAMP,
            COLUMN_IS_UPLOADED };

    /**
     * An SQLException from open is only logged, so the instance can exist with db still null; of
     * the methods here, only the ContentValues overload of updateAnalyticsEvent opens the database
     * again in that case.
     */
    public AnalyticsDataSource(Context context) {
        dbHelper = SQLiteHelper.getHelper(context);

        if(db == null) {
            try {
                open();
            }
            catch (SQLException e) {
                if(e!=null)
                    Log.i(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * Lazily creates the shared instance; only the Context passed on the first call is used, and
     * later contexts are ignored.
     */
    public static AnalyticsDataSource getAnalyticsDataSource(Context context) {
        if(mInstance == null) {
            mInstance = new AnalyticsDataSource(context);
        }

        return mInstance;
    }

    public void open() throws SQLException {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper, which comes from SQLiteHelper.getHelper and so may be shared with
     * other users of that helper.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts a new queued row stamped with the current time and the user, session, event and
     * application ids, then re-queries it by its new row id so the returned object carries the id
     * needed by updateAnalyticsEvent(AnalyticsEvent).
     */
    public AnalyticsEvent createAnalyticsEvent(Context context) {
        //Get date for time stamp
        Date date = new Date();

        //Get client timestamp. this time stamp, as it is date.getTime, is relative to 1970-1-1 GMT00:00:00
        CFunctions.setConfig(context, "analyticsTimeStamp", date.getTime()+"");

        //Get UTC time stamp.
        String pattern = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // The pattern has no zone field, so setting GMT here is what makes the stored TimeStamp a
        // UTC wall-clock time rather than device-local time.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String utcTimeStamp = sdf.format(date).toString();

        //Get UserId and sessionId
        String userId = CFunctions.getConfig(context, "analyticsUserId");
        String sessionId = CFunctions.getConfig(context, "analyticsSessionId");
        // AppSettings.getAppSettings re-reads every setting from the database on each call, so
        // each created event triggers a fresh settings load; both ids are URL-encoded with
        // Uri.encode before storage.
        String applicationId = Uri.encode(AppSettings.getAppSettings().getDbguid());
        String eventId = Uri.encode(AppSettings.getAppSettings().getExternalEventId());

        ContentValues values = new ContentValues();

        // ActivityName and ActivityCategoryName are not put, so they stay NULL in the new row
        // until an update sets them.
        values.put(COLUMN_ACTIVITY_ID, 0);
        values.put(COLUMN_ACTIVITY_VALUE, "");
        values.put(COLUMN_ACTIVITY_CATEGORY_ID, 0);
        values.put(COLUMN_CURRENT, "");
        values.put(COLUMN_REFERRER, "");
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_SESSION_ID, sessionId);
        values.put(COLUMN_EVENT_ID, eventId);
        values.put(COLUMN_APPLICATION_ID, applicationId);
        values.put(COLUMN_TIME_STAMP, utcTimeStamp);
        // ContentValues stores the boolean false as 0, matching the IsUploaded = 0 filter in
        // getQueuedAnalytics.
        values.put(COLUMN_IS_UPLOADED, false);

        long insertId = db.insert(TABLE_ANALYTICS, null, values);
        Cursor cursor = db.query(TABLE_ANALYTICS, allColumns, COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        AnalyticsEvent newEvent = cursorToAnalyticsEvent(cursor);
        cursor.close();
        return newEvent;
    }

    /**
     * Overwrites every column of the row whose id matches the event, so any field left unset on
     * the object replaces the stored value; the id is a long, so the concatenated where clause
     * contains only digits.
     */
    public void updateAnalyticsEvent(AnalyticsEvent event) {
        long id = event.getId();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ACTIVITY_ID, event.getActivityId());
        values.put(COLUMN_ACTIVITY_NAME, event.getActivityName());
        values.put(COLUMN_ACTIVITY_VALUE, event.getActivityValue());
        values.put(COLUMN_ACTIVITY_CATEGORY_ID, event.getActivityCategoryId());
        values.put(COLUMN_ACTIVITY_CATEGORY_NAME, event.getActivityCategoryName());
        values.put(COLUMN_CURRENT, event.getCurrentPage());
        values.put(COLUMN_REFERRER, event.getReferrer());
        values.put(COLUMN_EVENT_ID, event.getEventId());
        values.put(COLUMN_APPLICATION_ID, event.getApplicationId());
        values.put(COLUMN_USER_ID, event.getUserId());
        values.put(COLUMN_SESSION_ID, event.getSessionId());
        values.put(COLUMN_TIME_STAMP, event.getTimeStamp());
        values.put(COLUMN_IS_UPLOADED, event.isUploaded());

        updateAnalyticsEvent(values, COLUMN_ID + " = " + id, null);
    }

    /**
     * Any exception, including one from reopening the database, is logged and swallowed, so
     * callers get no signal that the update failed.
     */
    public void updateAnalyticsEvent(ContentValues values, String where, String[] whereArgs) {
        try {
            if (db == null)
                open();
            db.update(TABLE_ANALYTICS, values, where, whereArgs);
        } catch (Exception e) {
            Log.e(AnalyticsDataSource.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Expects the cursor to already be on a row; IsUploaded maps to true only when the stored
     * integer is exactly 1.
     */
    private AnalyticsEvent cursorToAnalyticsEvent(Cursor cursor) {
        AnalyticsEvent event = new AnalyticsEvent();

        event.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
        event.setActivityId(cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVITY_ID)));
        event.setActivityName(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_NAME)));
        event.setActivityValue(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_VALUE)));
        event.setActivityCategoryId(cursor.getInt(cursor.getColumnIndex(COLUMN_ACTIVITY_CATEGORY_ID)));
        event.setActivityCategoryName(cursor.getString(cursor.getColumnIndex(COLUMN_ACTIVITY_CATEGORY_NAME)));
        event.setCurrentPage(cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT)));
        event.setReferrer(cursor.getString(cursor.getColumnIndex(COLUMN_REFERRER)));
        event.setEventId(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_ID)));
        event.setApplicationId(cursor.getString(cursor.getColumnIndex(COLUMN_APPLICATION_ID)));
        event.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
        event.setSessionId(cursor.getString(cursor.getColumnIndex(COLUMN_SESSION_ID)));
        event.setTimeStamp(cursor.getString(cursor.getColumnIndex(COLUMN_TIME_STAMP)));
        event.setUploaded(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_UPLOADED)) == 1 ? true : false);

        return event;
    }

    /**
     * The array is sized by the row count and each event is stored at its cursor position, so
     * positions 0 to count-1 fill every slot; with no queued rows the result is an empty array,
     * not null.
     */
    public AnalyticsEvent[] getQueuedAnalytics() {
        Cursor cursor = db.query(TABLE_ANALYTICS, allColumns, COLUMN_IS_UPLOADED + " = 0", null,
                null, null, null);
        AnalyticsEvent[] analyticsArray = new AnalyticsEvent[cursor.getCount()];

        if(cursor != null && cursor.moveToFirst()) {
            do {
                AnalyticsEvent event = cursorToAnalyticsEvent(cursor);
                analyticsArray[cursor.getPosition()] = event;
            }
            while(cursor.moveToNext());
        }
        cursor.close();

        return analyticsArray;
    }
}
