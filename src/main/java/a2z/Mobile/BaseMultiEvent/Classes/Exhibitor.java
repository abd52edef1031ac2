/*
 * Reads exhibitors, with their booth label, map and category names, from the event database, and
 * writes the user's per-booth marks back. Every read goes through query, which turns rows of
 * SELECT_EXHIBITOR, plus a caller's WHERE and order, into new objects. Writes go through setColumn
 * or a direct update keyed on BoothID, so they reach every Exhibitor row with that booth. Each
 * call takes the database from the app's data handler. When it cannot be opened, reads return
 * empty lists and writes do nothing.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One exhibitor at one booth: a row of the Exhibitor table with its booth's label and map. The
 * expo plan (IsFavorite), the visited mark and the note are kept on the device in the same row.
 */
public class Exhibitor {

    /**
     * Category is a correlated subquery over the booth's category links. It gives the category
     * name when SubProdCatID is 0 and the subcategory name otherwise, joined with ", ". A booth
     * with no links gives NULL, which is read as "". The LEFT JOIN keeps exhibitors without a
     * Booth row. The trailing space lets callers append WHERE directly.
     */
    private static final String SELECT_EXHIBITOR = "SELECT e.BoothID, e.CoID, e.ExhibitorName, e.Profile, e.Phone, e.Email, e.Url, e.LogoUrl, e.IsFavorite, e.IsVisited, e.SavedNote, b.BoothLabel, b.MapID, "
            + "(SELECT GROUP_CONCAT(CASE WHEN c.SubProdCatID = 0 THEN c.ProdCatName ELSE c.SubProdCatName END, ', ') FROM BoothCategory bc JOIN ExhibitorCategory c ON c.ProdCatID = bc.ProdCatID AND c.SubProdCatID = bc.SubProdCatID WHERE bc.BoothID = e.BoothID) AS Category "
            + "FROM Exhibitor e LEFT JOIN Booth b ON b.BoothID = e.BoothID ";
    /**
     * The same pattern is bound to all three placeholders. With an empty keyword the pattern is
     * "%%", which matches any non-NULL text. SQLite's default LIKE ignores case for ASCII letters.
     */
    private static final String KEYWORD_FILTER = "(e.ExhibitorName LIKE ? OR e.Profile LIKE ? OR b.BoothLabel LIKE ?)";
    private static final String ORDER = " ORDER BY e.ExhibitorName, b.BoothLabel";

    // Properties
    private Integer _BoothID;
    private int _CoID;
    private int _MapID;
    private String _ExhibitorName;
    private String _Profile;
    private String _BoothLabel;
    private String _Phone;
    private String _Email;
    private String _Url;
    private String _Category;
    private String _LogoUrl;
    private String _SavedNote;
    private boolean _IsFavorite;
    public boolean _IsVisited;

    public Exhibitor() {
        this._BoothID = 0;
        this._CoID = 0;
        this._MapID = 0;
        this._ExhibitorName = "";
        this._Profile = "";
        this._BoothLabel = "";
        this._Phone = "";
        this._Email = "";
        this._Url = "";
        this._Category = "";
        this._LogoUrl = "";
        this._SavedNote = "";
        this._IsFavorite = false;
        this._IsVisited = false;
    }

    /**
     * Loads the exhibitor at boothID. When there is none, BoothID() is 0 and the texts are "".
     */
    public Exhibitor(Integer boothID) {
        this();
        // When several Exhibitor rows share this booth id, only the first row returned is copied;
        // when there are none, the defaults from this() stay.
        ArrayList<Exhibitor> list = query(SELECT_EXHIBITOR + "WHERE e.BoothID = ?", new String[]{String.valueOf(boothID)});
        if (list.size() > 0) {
            Exhibitor e = list.get(0);
            this._BoothID = e._BoothID;
            this._CoID = e._CoID;
            this._MapID = e._MapID;
            this._ExhibitorName = e._ExhibitorName;
            this._Profile = e._Profile;
            this._BoothLabel = e._BoothLabel;
            this._Phone = e._Phone;
            this._Email = e._Email;
            this._Url = e._Url;
            this._Category = e._Category;
            this._LogoUrl = e._LogoUrl;
            this._SavedNote = e._SavedNote;
            this._IsFavorite = e._IsFavorite;
            this._IsVisited = e._IsVisited;
        }
    }

    public Integer BoothID() { return this._BoothID; }
    public int CoID() { return this._CoID; }
    public String ExhibitorName() { return this._ExhibitorName; }
    public String Profile() { return this._Profile; }
    public String BoothLabel() { return this._BoothLabel; }
    public String Phone() { return this._Phone; }
    public String Email() { return this._Email; }
    public String Url() { return this._Url; }
    public String Category() { return this._Category; }
    public String LogoUrl() { return this._LogoUrl; }
    public String SavedNote() { return this._SavedNote; }
    public int MapID() { return this._MapID; }
    /** The booth that "Map it" highlights: the exhibitor's own booth. */
    public int MapItBoothID() { return this._BoothID; }
    public boolean IsFavorite() { return this._IsFavorite; }
    public boolean IsVisited() { return this._IsVisited; }

    // Exhibitors whose name, profile or booth label contain the keyword; null or "" lists all
    public static ArrayList<Exhibitor> getList(String keyword) {
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        return query(SELECT_EXHIBITOR + "WHERE " + KEYWORD_FILTER + ORDER, new String[]{like, like, like});
    }

    // Exhibitors filed under a category (any of its subcategories included)
    public static ArrayList<Exhibitor> getListByProductCategory(int prodCatID, String keyword) {
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        // The IN subquery lists each Exhibitor row at most once, even when the booth has several
        // links to the category; a join would repeat it.
        return query(SELECT_EXHIBITOR + "WHERE e.BoothID IN (SELECT BoothID FROM BoothCategory WHERE ProdCatID = ?) AND " + KEYWORD_FILTER + ORDER,
                new String[]{String.valueOf(prodCatID), like, like, like});
    }

    public static ArrayList<Exhibitor> getListBySubProductCategory(int subProdCatID, String keyword) {
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        // Only SubProdCatID is compared, so a subcategory id matches in whichever category it
        // appears.
        return query(SELECT_EXHIBITOR + "WHERE e.BoothID IN (SELECT BoothID FROM BoothCategory WHERE SubProdCatID = ?) AND " + KEYWORD_FILTER + ORDER,
                new String[]{String.valueOf(subProdCatID), like, like, like});
    }

    public static List<String> getBrands(Integer boothID) {
        List<String> brands = new ArrayList<String>();
        // An unopenable database yields an empty list; NULL brand names come back as "".
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            Cursor cur = db.rawQuery("SELECT BrandName FROM Brand WHERE BoothID = ? ORDER BY BrandName", new String[]{String.valueOf(boothID)});
            while (cur.moveToNext()) {
                brands.add(text(cur, "BrandName"));
            }
            cur.close();
        }
        return brands;
    }

    public static void visitBooth(String boothID) {
        // Static, so no Exhibitor object in memory is updated; callers holding one must refresh it
        // themselves.
        setColumn("IsVisited", 1, boothID);
    }

    public static void unVisitBooth(String boothID) {
        setColumn("IsVisited", 0, boothID);
    }

    /**
     * Deletes the meeting stored in the itinerary (a Session row with SessionID 0) that has the
     * given title, date and start time.
     */
    public static void DeleteMeeting(String[] titleDateStartTime) {
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // The array must hold exactly the title, date and start time, in that order, to fill
            // the three placeholders. Only rows with SessionID 0 are deleted, so real sessions
            // with the same title stay.
            db.delete("Session", "SessionID = 0 AND Title = ? AND SessionDate = ? AND StartTime = ?", titleDateStartTime);
        }
    }

    public void addToExpoPlan() {
        // The in-memory flag is set even when the database could not be opened, because setColumn
        // then writes nothing.
        setColumn("IsFavorite", 1, this._BoothID.toString());
        this._IsFavorite = true;
    }

    /**
     * A logged-in user's removal also goes to the back end, on the queue the syncs run on, so the
     * next sync does not bring the booth back.
     */
    public void removeFromExpoPlan() {
        setColumn("IsFavorite", 0, this._BoothID.toString());
        this._IsFavorite = false;
        Context context = A2zApplication.getApp();
        if (CFunctions.isUserLoggedIn(context)) {
            // The request path is the service URL followed by /removeFromExpoPlan/, the service
            // session id, the contact id and the booth id.
            final String url = CFunctions.getConfig(context, "a2zExpoServiceUrl") + "/removeFromExpoPlan/"
                    + CFunctions.getConfig(context, "ServiceSessionID") + "/" + CFunctions.getContactId(context)
                    + "/" + this._BoothID;
            // SERIAL_EXECUTOR runs one task at a time in submission order, off the calling thread.
            // A failed request is only logged, and the local removal stays.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        CFunctions.getRecords(url);
                    } catch (Exception e) {
                        Log.e("Exhibitor", "Expo plan removal failed", e);
                    }
                }
            });
        }
    }

    public void saveNote(String note) {
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("SavedNote", note);
            // The note goes to every row of this booth; the field in memory is updated even when
            // the database is unavailable.
            db.update("Exhibitor", values, "BoothID = ?", new String[]{this._BoothID.toString()});
        }
        this._SavedNote = note;
    }

    private static void setColumn(String column, int value, String boothID) {
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            // An update that matches no row changes nothing and raises no error.
            db.update("Exhibitor", values, "BoothID = ?", new String[]{boothID});
        }
    }

    private static ArrayList<Exhibitor> query(String sql, String[] args) {
        ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db == null) {
            return list;
        }
        Cursor cur = db.rawQuery(sql, args);
        while (cur.moveToNext()) {
            Exhibitor e = new Exhibitor();
            // Columns are found by name, which works because every caller's SQL begins with
            // SELECT_EXHIBITOR and so carries all these columns.
            e._BoothID = cur.getInt(cur.getColumnIndex("BoothID"));
            e._CoID = cur.getInt(cur.getColumnIndex("CoID"));
            e._MapID = cur.getInt(cur.getColumnIndex("MapID"));
            e._ExhibitorName = text(cur, "ExhibitorName");
            e._Profile = text(cur, "Profile");
            e._BoothLabel = text(cur, "BoothLabel");
            e._Phone = text(cur, "Phone");
            e._Email = text(cur, "Email");
            e._Url = text(cur, "Url");
            e._Category = text(cur, "Category");
            e._LogoUrl = text(cur, "LogoUrl");
            e._SavedNote = text(cur, "SavedNote");
            // Flags are stored as integers; any nonzero value counts as set.
            e._IsFavorite = cur.getInt(cur.getColumnIndex("IsFavorite")) != 0;
            e._IsVisited = cur.getInt(cur.getColumnIndex("IsVisited")) != 0;
            list.add(e);
        }
        cur.close();
        return list;
    }

    /** A column's text, with NULL read as "". */
    static String text(Cursor cur, String column) {
        // Package-private so the other table classes here share the same NULL handling.
        String value = cur.getString(cur.getColumnIndex(column));
        return value == null || value.isEmpty() ? "" : value;
    }
}
