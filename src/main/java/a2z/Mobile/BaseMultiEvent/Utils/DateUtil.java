package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.DataHandler;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for a new meeting request: the event's first session day, and a default half-hour slot
 * from 10:00 to 10:30 on that day.
 */
public class DateUtil {

    /** The format of Session.SessionDate, as SessionDetailActivity parses it. */
    private static final String SESSION_DATE_FORMAT = "EEE, dd MMM yyyy";
    private static final int DEFAULT_START_HOUR = 10;
    private static final int DEFAULT_LENGTH_MINUTES = 30;

    /**
     * The date of the earliest session of the event, at midnight. Today when the event has no
     * sessions or the date cannot be read.
     */
    public static Date getEventStartDate() {
        Date date = null;
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            Cursor cursor = objDataHandler.executeSql("SELECT SessionDate FROM Session ORDER BY DateSortID, TimeSortID LIMIT 1");
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    date = new SimpleDateFormat(SESSION_DATE_FORMAT, Locale.US).parse(cursor.getString(0), new ParsePosition(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            objDataHandler.close();
        }
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date getDefaultStartTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getEventStartDate());
        cal.set(Calendar.HOUR_OF_DAY, DEFAULT_START_HOUR);
        return cal.getTime();
    }

    public static Date getDefaultEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDefaultStartTime());
        cal.add(Calendar.MINUTE, DEFAULT_LENGTH_MINUTES);
        return cal.getTime();
    }
}
