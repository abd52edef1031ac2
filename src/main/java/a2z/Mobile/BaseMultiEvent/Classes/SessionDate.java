package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One day of the schedule: the sessions' DateSortID and its date text.
 */
public class SessionDate {

    // Properties
    private int _SessionDateID;
    private String _Name;

    public int SessionDateID() { return this._SessionDateID; }
    public String Name() { return this._Name; }

    // The days that have sessions, in order (meetings, SessionID 0, are left out)
    public static List<SessionDate> getList() {
        List<SessionDate> list = new ArrayList<SessionDate>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            Cursor cur = db.rawQuery("SELECT DateSortID, MIN(SessionDate) AS SessionDate FROM Session WHERE SessionID <> 0 GROUP BY DateSortID ORDER BY DateSortID", null);
            while (cur.moveToNext()) {
                SessionDate d = new SessionDate();
                d._SessionDateID = cur.getInt(cur.getColumnIndex("DateSortID"));
                d._Name = Exhibitor.text(cur, "SessionDate");
                list.add(d);
            }
            cur.close();
        }
        return list;
    }
}
