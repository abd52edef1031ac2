/*
 * Lists one session's handouts from the Handout table as title and URL pairs, sorted by title.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One file handed out at a session (table Handout).
 */
public class Handout {

    // Properties
    private String _HandoutTitle;
    private String _HandoutURL;

    public String getHandoutTitle() { return this._HandoutTitle; }
    public String getHandoutURL() { return this._HandoutURL; }

    public static ArrayList<Handout> getListBySession(Integer sessionID) {
        ArrayList<Handout> list = new ArrayList<Handout>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // The list is empty when the database cannot be opened or the session has no handouts.
            // A null sessionID is bound as the text "null".
            Cursor cur = db.rawQuery("SELECT HandoutTitle, HandoutURL FROM Handout WHERE SessionID = ? ORDER BY HandoutTitle",
                    new String[]{String.valueOf(sessionID)});
            while (cur.moveToNext()) {
                Handout h = new Handout();
                // NULL titles or URLs become "", so callers never get null strings.
                h._HandoutTitle = Exhibitor.text(cur, "HandoutTitle");
                h._HandoutURL = Exhibitor.text(cur, "HandoutURL");
                list.add(h);
            }
            cur.close();
        }
        return list;
    }
}
