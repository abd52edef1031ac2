/*
 * Reads speakers from the event database, either one by id or as lists found by keyword or by
 * session. Each lookup adds a WHERE clause, and for lists the last-name-then-first-name ORDER BY,
 * to one shared SELECT and runs it through query. query copies each cursor row into a Speaker and
 * returns an empty list when the data handler gives no database. The constructor runs the by-id
 * query and copies the first row's fields into itself. When nothing matches, it keeps its
 * defaults: an id of 0 and "" texts.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One speaker (table Speaker). Texts are never null; an empty one is the literal "".
 */
public class Speaker {

    /**
     * The text ends in a space so a WHERE clause can be appended directly.
     */
    private static final String SELECT_SPEAKER = "SELECT s.SpeakerID, s.Prefix, s.FirstName, s.LastName, s.Suffix, s.Title, s.Company, s.Profile, s.LogoUrl FROM Speaker s ";
    /**
     * Rows are sorted by last name, and by first name within the same last name.
     */
    private static final String ORDER = " ORDER BY s.LastName, s.FirstName";

    // Properties
    private int _SpeakerID;
    private String _Prefix = "";
    private String _FirstName = "";
    private String _LastName = "";
    private String _Suffix = "";
    private String _Title = "";
    private String _Company = "";
    private String _Profile = "";
    private String _LogoUrl = "";

    private Speaker() {
    }

    /**
     * Loads one speaker. When there is none, SpeakerID() is 0 and the texts are "".
     */
    public Speaker(Integer speakerID) {
        // A null speakerID is bound as the text "null". Only the first matching row is copied.
        ArrayList<Speaker> list = query(SELECT_SPEAKER + "WHERE s.SpeakerID = ?", new String[]{String.valueOf(speakerID)});
        if (list.size() > 0) {
            Speaker s = list.get(0);
            this._SpeakerID = s._SpeakerID;
            this._Prefix = s._Prefix;
            this._FirstName = s._FirstName;
            this._LastName = s._LastName;
            this._Suffix = s._Suffix;
            this._Title = s._Title;
            this._Company = s._Company;
            this._Profile = s._Profile;
            this._LogoUrl = s._LogoUrl;
        }
    }

    public int SpeakerID() { return this._SpeakerID; }
    public String Prefix() { return this._Prefix; }
    public String FirstName() { return this._FirstName; }
    public String LastName() { return this._LastName; }
    public String Suffix() { return this._Suffix; }
    public String Title() { return this._Title; }
    public String Company() { return this._Company; }
    public String Profile() { return this._Profile; }
    public String LogoUrl() { return this._LogoUrl; }

    // Speakers whose name, title or company contain the keyword; null or "" lists all
    public static ArrayList<Speaker> getList(String keyword) {
        // The keyword becomes %keyword%, so "" or null gives "%%", which matches any non-NULL
        // column. A % or _ typed into the keyword also acts as a wildcard.
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        return query(SELECT_SPEAKER + "WHERE s.FirstName LIKE ? OR s.LastName LIKE ? OR s.Title LIKE ? OR s.Company LIKE ?" + ORDER,
                new String[]{like, like, like, like});
    }

    // The speakers of one session
    public static ArrayList<Speaker> getListBySession(Integer sessionID) {
        // The IN subquery returns a speaker only once, even if SessionSpeaker links them to the
        // session more than once.
        return query(SELECT_SPEAKER + "WHERE s.SpeakerID IN (SELECT SpeakerID FROM SessionSpeaker WHERE SessionID = ?)" + ORDER,
                new String[]{String.valueOf(sessionID)});
    }

    /**
     * Builds the rows for every list lookup and for the constructor. The private no-argument
     * constructor gives each row "" texts before the columns overwrite them.
     */
    private static ArrayList<Speaker> query(String sql, String[] args) {
        ArrayList<Speaker> list = new ArrayList<Speaker>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            Cursor cur = db.rawQuery(sql, args);
            while (cur.moveToNext()) {
                Speaker s = new Speaker();
                // Columns are found by name, so the order of the SELECT list does not matter.
                s._SpeakerID = cur.getInt(cur.getColumnIndex("SpeakerID"));
                s._Prefix = Exhibitor.text(cur, "Prefix");
                s._FirstName = Exhibitor.text(cur, "FirstName");
                s._LastName = Exhibitor.text(cur, "LastName");
                s._Suffix = Exhibitor.text(cur, "Suffix");
                s._Title = Exhibitor.text(cur, "Title");
                s._Company = Exhibitor.text(cur, "Company");
                s._Profile = Exhibitor.text(cur, "Profile");
                s._LogoUrl = Exhibitor.text(cur, "LogoUrl");
                list.add(s);
            }
            cur.close();
        }
        return list;
    }
}
