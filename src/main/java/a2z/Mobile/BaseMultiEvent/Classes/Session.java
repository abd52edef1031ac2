/*
 * Loads conference sessions from a local table named Session into Session objects, and keeps the
 * user's itinerary of favourite sessions in step with a remote service. The static loaders build
 * SQL text, run it through the application's DataHandler and copy each row into a new Session.
 * Columns that are NULL or not selected fall back to empty strings, zero or false. Two flags form
 * the sync state: IsFavoriteonDevice is the user's local choice and IsFavorite records what the
 * server holds. syncItinerary pushes rows where the two flags differ, then downloads the server's
 * favourites and registrations. Each database method gets a handler at its start and closes it at
 * its end.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the loaders, only addToItinerary, removeFromItinerary and saveNote change a field
 * after construction, and each writes the database row before setting the field.
 */
public class Session {

    // Properties
    private Integer _SessionID;
    /**
     * Filled only by the single-session constructor; every list loader leaves 0, because none of
     * their queries select MapID.
     */
    private int _MapID;
    private String _Number;
    /**
     * The single-session constructor decodes HTML entities here, while the list loaders store the
     * raw column text, so the same session can show different titles depending on how it was
     * loaded.
     */
    private String _Title;
    /**
     * Decoded the same way as the title, and only by the single-session constructor.
     */
    private String _Description;
    private String _RoomNumber;
    private String _Date;
    private String _StartTime;
    private String _EndTime;
    private String _SavedNote;
    /**
     * Mirrors the IsFavoriteonDevice column, the local choice, not the IsFavorite column that
     * tracks the server.
     */
    private boolean _IsFavorite;
    /**
     * Filled only by getList, getItinerary, getListByTrack and getListBySessionDate, whose queries
     * select IsRegistered; the other loaders leave it false.
     */
    private boolean isRegistered;
    /**
     * Read only by the single-session constructor, getItinerary and getSessionListWithSavedNotes;
     * other queries omit the column, so the field stays 0.
     */
    private int _SessionRoomX;
    private int _SessionRoomY;
    /**
     * Set to true only when the column holds exactly 1; any other stored value leaves it false.
     */
    private boolean _IsQAEnabled;

    // Table
    public static final String SESSION_ROOM_X_COLUMN_NAME = "SessionRoomX";
    public static final String SESSION_ROOM_Y_COLUMN_NAME = "SessionRoomY";
    public static final String IS_QA_ENABLED_COLUMN_NAME = "IsQAEnabled";
    public static final String MAP_ID_COLUMN_NAME = "MapID";
    public static final String SESSION_ID_COLUMN_NAME = "SessionID";
    public static final String SAVED_NOTE_COLUMN_NAME = "SavedNote";
    public static final String COLUMN_NAME_IS_REGISTERED = "IsRegistered";

    /**
     * Non-null defaults that the list loaders depend on: each of them starts from this
     * constructor, so any column a query does not select reads as empty text, 0 or false.
     */
    public Session() {
        this._SessionID = 0;
        this._MapID = 0;
        this._Number = "";
        this._Title = "";
        this._Description = "";
        this._RoomNumber = "";
        this._Date = "";
        this._StartTime = "";
        this._EndTime = "";
        this._SavedNote = "";
        this._IsFavorite = false;
        this.isRegistered = false;
        this._SessionRoomX = 0;
        this._SessionRoomY = 0;
        this._IsQAEnabled = false;
    }

    /**
     * Can be null for an object built by the single-session constructor when no row matched,
     * because that constructor does not start from these defaults.
     */
    public Integer SessionID() {
        return this._SessionID;
    }

    public String Number() {
        return this._Number;
    }

    public String Title() {
        return this._Title;
    }

    public String Description() {
        return this._Description;
    }

    public String RoomNumber() {
        return this._RoomNumber;
    }

    public String Date() {
        return this._Date;
    }

    public String StartTime() {
        return this._StartTime;
    }

    public String EndTime() {
        return this._EndTime;
    }

    /**
     * True when the local IsFavoriteonDevice flag is set, even if the change has not yet reached
     * the server.
     */
    public boolean IsFavorite() {
        return this._IsFavorite;
    }

    public boolean isRegistered() {
        return this.isRegistered;
    }

    public String SavedNote() {
        return this._SavedNote;
    }

    public int MapID() {
        return this._MapID;
    }

    public int SessionRoomX() {
        return this._SessionRoomX;
    }

    public int SessionRoomY() {
        return this._SessionRoomY;
    }

    public boolean IsQaEnabled() {
        return this._IsQAEnabled;
    }

    // Constructor
    public Session(Integer sessionID) {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Loads one session by ID. This constructor does not chain to the no-argument one, so if
        // no row matches, the strings and SessionID stay null rather than empty. Only isRegistered
        // is never read here.
        Cursor myCursor;
        // The ID is joined into the SQL as text, so a null sessionID throws before the query runs.
        myCursor = objDataHandler.executeSql("SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, SavedNote, MapID, SessionRoomX, SessionRoomY, IsQAEnabled from Session WHERE SessionID=" + sessionID.toString());
        // If several rows share the ID, each pass overwrites the fields, so the last row wins.
        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {

                if (myCursor.getInt(myCursor.getColumnIndex("SessionID")) != 0) {
                    this._SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));
                } else {
                    this._SessionID = 0;
                }

                if (myCursor.getString(myCursor.getColumnIndex("SessionNumber")) != null) {
                    this._Number = myCursor.getString(myCursor.getColumnIndex("SessionNumber"));
                } else {
                    this._Number = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Title")) != null) {
                    // Html.fromHtml turns stored markup into plain text, for example "Q&amp;A"
                    // becomes "Q&A".
                    this._Title = Html.fromHtml(myCursor.getString(myCursor.getColumnIndex("Title"))).toString();
                } else {
                    this._Title = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Description")) != null) {
                    // HTML parsing folds line breaks into spaces, so real newlines are first
                    // swapped for the marker "/#n" and restored afterwards. Example:
                    // "Intro\nPanel" becomes "Intro/#nPanel", passes through unchanged, and comes
                    // back as "Intro\nPanel".
                    this._Description = Html.fromHtml(myCursor.getString(myCursor.getColumnIndex("Description")).replace("\n", "/#n")).toString().replace("/#n", "\n");
                } else {
                    this._Description = "";
                }


                if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                    this._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                } else {
                    this._RoomNumber = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("SessionDate")) != null) {
                    this._Date = myCursor.getString(myCursor.getColumnIndex("SessionDate"));
                } else {
                    this._Date = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("StartTime")) != null) {
                    this._StartTime = myCursor.getString(myCursor.getColumnIndex("StartTime"));
                } else {
                    this._StartTime = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("EndTime")) != null) {
                    this._EndTime = myCursor.getString(myCursor.getColumnIndex("EndTime"));
                } else {
                    this._EndTime = "";
                }

                // Any non-zero value counts as a favourite, so 1 and 2 both give true.
                if (myCursor.getInt(myCursor.getColumnIndex("IsFavoriteonDevice")) == 0) {
                    this._IsFavorite = false;
                } else {
                    this._IsFavorite = true;
                }

                // getColumnIndex returns -1 for a column the SELECT did not name, and the check
                // keeps the default in that case. This query names every column, so the guards
                // matter only in the list loaders that repeat this block.
                if ((myCursor.getColumnIndex("SavedNote") != -1) && (myCursor.getString(myCursor.getColumnIndex("SavedNote")) != null)) {
                    this._SavedNote = myCursor.getString(myCursor.getColumnIndex("SavedNote"));
                } else {
                    this._SavedNote = "";
                }

                if (myCursor.getColumnIndex("MapID") != -1) {
                    this._MapID = myCursor.getInt(myCursor.getColumnIndex("MapID"));
                } else {
                    this._MapID = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME) != -1) {
                    this._SessionRoomX = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME));
                } else {
                    this._SessionRoomX = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME) != -1) {
                    this._SessionRoomY = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME));
                } else {
                    this._SessionRoomY = 0;
                }

                // Only the value 1 sets true. Any other value leaves the field at Java's default
                // of false, since nothing in this constructor assigned it earlier.
                if (myCursor.getColumnIndex("IsQAEnabled") != -1) {
                    if (myCursor.getInt(myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME)) == 1) {
                        this._IsQAEnabled = true;
                    }
                } else {
                    this._IsQAEnabled = false;
                }

            } while (myCursor.moveToNext());

        myCursor.close();

        // Close the database
        objDataHandler.close();
    }

    // 'GetListBySpeaker' returns List of Sessions for a given Speaker
    public static ArrayList<Session> getListBySpeaker(Integer speakerID) {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        Session objSession;
        // Reads from the SessionSpeaker table instead of Session, so only the ID, title and room
        // are filled. The title comes from its SessionTitle column.
        ArrayList<Session> lstSessionList = new ArrayList<Session>();

        // Rows are sorted by title, then room. The speaker ID is joined in as text, so a null ID
        // throws here.
        myCursor = objDataHandler.executeSql("SELECT SessionID, SessionTitle, RoomNumber  from SessionSpeaker WHERE SpeakerID=" + speakerID.toString() + " ORDER BY SessionTitle, RoomNumber");
        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {
                // Each row starts from the no-argument defaults, so dates, times, flags and notes
                // stay empty or false.
                objSession = new Session();
                objSession._SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));

                if (myCursor.getString(myCursor.getColumnIndex("SessionTitle")) != null) {
                    objSession._Title = myCursor.getString(myCursor.getColumnIndex("SessionTitle"));
                } else {
                    objSession._Title = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                    objSession._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                } else {
                    objSession._RoomNumber = "";
                }

                // Add the custom object to the local object
                lstSessionList.add(objSession);

            } while (myCursor.moveToNext());

        myCursor.close();

        objDataHandler.close();

        // Return the array
        return lstSessionList;
    }

    // Returns list of Sessions by keyword
    public static ArrayList<Session> getList(String keyword) {
        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        Session objSession;
        // Searches the Session table when a keyword is given, otherwise lists every session with a
        // non-zero ID, in date then time order.
        ArrayList<Session> lstSessionList = new ArrayList<Session>();

        // Escape quotes so the keyword stays inside the SQL string literals
        keyword = keyword.replace("'", "''");

        String strSQL = "";
        // compareTo against "" returns the keyword's length, so the branch is taken for any
        // non-empty keyword; "ai" gives 2.
        if (keyword.compareTo("") > 0) {
            // This SELECT omits SavedNote, MapID, SessionRoomX and SessionRoomY, so the guarded
            // reads below always fall back to "" and 0.
            strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, IsQAEnabled FROM Session ";
            // The keyword matches if it appears anywhere in any of the four columns. A % or _
            // inside it still acts as a LIKE wildcard, because only quotes are escaped.
            strSQL += " WHERE SessionNumber LIKE '%" + keyword + "%' ";
            strSQL += " OR Title LIKE '%" + keyword + "%' ";
            strSQL += " OR Description LIKE '%" + keyword + "%' ";
            strSQL += " OR RoomNumber LIKE '%" + keyword + "%' ";
            // DateSortID and TimeSortID are used only for ordering, so the list follows the
            // schedule rather than the title or number.
            strSQL += " ORDER BY DateSortID, TimeSortID";
        } else {
            // With no keyword, the row with SessionID 0 is left out; the keyword branch has no
            // such filter.
            strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, IsQAEnabled FROM Session WHERE SessionID <> 0 ORDER BY DateSortID, TimeSortID";
        }
        myCursor = objDataHandler.executeSql(strSQL);
        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {
                objSession = new Session();
                objSession._SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));

                if (myCursor.getString(myCursor.getColumnIndex("SessionNumber")) != null) {
                    objSession._Number = myCursor.getString(myCursor.getColumnIndex("SessionNumber"));
                } else {
                    objSession._Number = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Title")) != null) {
                    objSession._Title = myCursor.getString(myCursor.getColumnIndex("Title"));
                } else {
                    objSession._Title = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Description")) != null) {
                    objSession._Description = myCursor.getString(myCursor.getColumnIndex("Description"));
                } else {
                    objSession._Description = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                    objSession._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                } else {
                    objSession._RoomNumber = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("SessionDate")) != null) {
                    objSession._Date = myCursor.getString(myCursor.getColumnIndex("SessionDate"));
                } else {
                    objSession._Date = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("StartTime")) != null) {
                    objSession._StartTime = myCursor.getString(myCursor.getColumnIndex("StartTime"));
                } else {
                    objSession._StartTime = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("EndTime")) != null) {
                    objSession._EndTime = myCursor.getString(myCursor.getColumnIndex("EndTime"));
                } else {
                    objSession._EndTime = "";
                }
                if (myCursor.getInt(myCursor.getColumnIndex("IsFavoriteonDevice")) == 0) {
                    objSession._IsFavorite = false;
                } else {
                    objSession._IsFavorite = true;
                }
                // IsRegistered is selected here, so this loader, unlike the single-session
                // constructor, fills isRegistered.
                if (myCursor.getInt(myCursor.getColumnIndex("IsRegistered")) == 0) {
                    objSession.isRegistered = false;
                } else {
                    objSession.isRegistered = true;
                }

                // SavedNote is not in this SELECT, so getColumnIndex gives -1 and the note is
                // always "".
                if ((myCursor.getColumnIndex("SavedNote") != -1) && (myCursor.getString(myCursor.getColumnIndex("SavedNote")) != null)) {
                    objSession._SavedNote = myCursor.getString(myCursor.getColumnIndex("SavedNote"));
                } else {
                    objSession._SavedNote = "";
                }

                if (myCursor.getColumnIndex("MapID") != -1) {
                    objSession._MapID = myCursor.getInt(myCursor.getColumnIndex("MapID"));
                } else {
                    objSession._MapID = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME) != -1) {
                    objSession._SessionRoomX = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME));
                } else {
                    objSession._SessionRoomX = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME) != -1) {
                    objSession._SessionRoomY = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME));
                } else {
                    objSession._SessionRoomY = 0;
                }

                if (myCursor.getColumnIndex("IsQAEnabled") != -1) {
                    // As in the constructor, only exactly 1 turns Q&A on; the field otherwise
                    // keeps the false set by the no-argument constructor.
                    if (myCursor.getInt(myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME)) == 1) {
                        objSession._IsQAEnabled = true;
                    }

                } else {
                    objSession._IsQAEnabled = false;
                }

                // Add the custom object to the local object
                lstSessionList.add(objSession);

            } while (myCursor.moveToNext());
        myCursor.close();

        objDataHandler.close();

        // Return the array
        return lstSessionList;
    }

    // Get Itinerary
    public static ArrayList<Session> getItinerary() {
        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        Session objSession;
        ArrayList<Session> lstSessionList = new ArrayList<Session>();

        // Returns the locally chosen favourites, including rows that are still waiting to be
        // pushed to the server. The row with SessionID 0 is always included, favourited or not,
        // and callers get it in date and time order with the others.
        String strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, SessionRoomX, SessionRoomY, IsQAEnabled, SavedNote FROM Session WHERE IsFavoriteonDevice=1 OR SessionID=0 ORDER BY DateSortID, TimeSortID";

        myCursor = objDataHandler.executeSql(strSQL);
        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {
                objSession = new Session();
                objSession._SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));

                if (myCursor.getString(myCursor.getColumnIndex("SessionNumber")) != null) {
                    objSession._Number = myCursor.getString(myCursor.getColumnIndex("SessionNumber"));
                } else {
                    objSession._Number = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Title")) != null) {
                    objSession._Title = myCursor.getString(myCursor.getColumnIndex("Title"));
                } else {
                    objSession._Title = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Description")) != null) {
                    objSession._Description = myCursor.getString(myCursor.getColumnIndex("Description"));
                } else {
                    objSession._Description = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                    objSession._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                } else {
                    objSession._RoomNumber = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("SessionDate")) != null) {
                    objSession._Date = myCursor.getString(myCursor.getColumnIndex("SessionDate"));
                } else {
                    objSession._Date = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("StartTime")) != null) {
                    objSession._StartTime = myCursor.getString(myCursor.getColumnIndex("StartTime"));
                } else {
                    objSession._StartTime = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("EndTime")) != null) {
                    objSession._EndTime = myCursor.getString(myCursor.getColumnIndex("EndTime"));
                } else {
                    objSession._EndTime = "";
                }
                if (myCursor.getInt(myCursor.getColumnIndex("IsFavoriteonDevice")) == 0) {
                    objSession._IsFavorite = false;
                } else {
                    objSession._IsFavorite = true;
                }
                if (myCursor.getInt(myCursor.getColumnIndex("IsRegistered")) == 0) {
                    objSession.isRegistered = false;
                } else {
                    objSession.isRegistered = true;
                }

                if ((myCursor.getColumnIndex("SavedNote") != -1) && (myCursor.getString(myCursor.getColumnIndex("SavedNote")) != null)) {
                    objSession._SavedNote = myCursor.getString(myCursor.getColumnIndex("SavedNote"));
                } else {
                    objSession._SavedNote = "";
                }

                // MapID is not among the selected columns, so this read always yields 0 here.
                if (myCursor.getColumnIndex(MAP_ID_COLUMN_NAME) != -1) {
                    objSession._MapID = myCursor.getInt(myCursor.getColumnIndex(MAP_ID_COLUMN_NAME));
                } else {
                    objSession._MapID = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME) != -1) {
                    objSession._SessionRoomX = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME));
                } else {
                    objSession._SessionRoomX = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME) != -1) {
                    objSession._SessionRoomY = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME));
                } else {
                    objSession._SessionRoomY = 0;
                }

                if (myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME) != -1) {
                    if (myCursor.getInt(myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME)) == 1) {
                        objSession._IsQAEnabled = true;
                    }

                } else {
                    objSession._IsQAEnabled = false;
                }

                // Add the custom object to the local object
                lstSessionList.add(objSession);

            } while (myCursor.moveToNext());
        myCursor.close();

        objDataHandler.close();

        // Return the array
        return lstSessionList;
    }

    // Returns a collection of Sessions for a given Track
    public static ArrayList<Session> getListByTrack(String keyword, Integer trackID) {
        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        Session objSession;
        ArrayList<Session> lstSessionList = new ArrayList<Session>();

        // Escape quotes so the keyword stays inside the SQL string literals
        keyword = keyword.replace("'", "''");

        String strSQL = "";
        // Any non-empty keyword takes this branch, for the same reason as in getList.
        if (keyword.compareTo("") > 0) {
            strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, IsQAEnabled FROM Session ";
            // The subquery limits results to session IDs listed for the track in the Tracks table.
            // The track ID is joined in as text, so it must not be null.
            strSQL += " WHERE SessionID IN (SELECT SessionID FROM Tracks WHERE TrackID=" + trackID.toString() + ") ";
            // The parentheses keep the OR group under the track filter; without them, a keyword
            // match in any track would pass.
            strSQL += " AND (SessionNumber LIKE '%" + keyword + "%' ";
            strSQL += " OR Title LIKE '%" + keyword + "%' ";
            strSQL += " OR Description LIKE '%" + keyword + "%' ";
            strSQL += " OR RoomNumber LIKE '%" + keyword + "%')";
            strSQL += " ORDER BY DateSortID, TimeSortID";
        } else {
            // With an empty keyword this builds LIKE '%%', which matches any non-null value. So a
            // track's session is returned unless all four searched columns are NULL.
            strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, IsQAEnabled FROM Session ";
            strSQL += " WHERE SessionID IN (SELECT SessionID FROM Tracks WHERE TrackID=" + trackID.toString() + ") ";
            strSQL += " AND (SessionNumber LIKE '%" + keyword + "%' ";
            strSQL += " OR Title LIKE '%" + keyword + "%' ";
            strSQL += " OR Description LIKE '%" + keyword + "%' ";
            strSQL += " OR RoomNumber LIKE '%" + keyword + "%') ";
            strSQL += " ORDER BY DateSortID, TimeSortID";
        }
        myCursor = objDataHandler.executeSql(strSQL);
        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {
                objSession = new Session();
                objSession._SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));

                if (myCursor.getString(myCursor.getColumnIndex("SessionNumber")) != null) {
                    objSession._Number = myCursor.getString(myCursor.getColumnIndex("SessionNumber"));
                } else {
                    objSession._Number = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Title")) != null) {
                    objSession._Title = myCursor.getString(myCursor.getColumnIndex("Title"));
                } else {
                    objSession._Title = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Description")) != null) {
                    objSession._Description = myCursor.getString(myCursor.getColumnIndex("Description"));
                } else {
                    objSession._Description = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                    objSession._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                } else {
                    objSession._RoomNumber = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("SessionDate")) != null) {
                    objSession._Date = myCursor.getString(myCursor.getColumnIndex("SessionDate"));
                } else {
                    objSession._Date = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("StartTime")) != null) {
                    objSession._StartTime = myCursor.getString(myCursor.getColumnIndex("StartTime"));
                } else {
                    objSession._StartTime = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("EndTime")) != null) {
                    objSession._EndTime = myCursor.getString(myCursor.getColumnIndex("EndTime"));
                } else {
                    objSession._EndTime = "";
                }
                if (myCursor.getInt(myCursor.getColumnIndex("IsFavoriteonDevice")) == 0) {
                    objSession._IsFavorite = false;
                } else {
                    objSession._IsFavorite = true;
                }
                if (myCursor.getInt(myCursor.getColumnIndex("IsRegistered")) == 0) {
                    objSession.isRegistered = false;
                } else {
                    objSession.isRegistered = true;
                }

                if ((myCursor.getColumnIndex("SavedNote") != -1) && (myCursor.getString(myCursor.getColumnIndex("SavedNote")) != null)) {
                    objSession._SavedNote = myCursor.getString(myCursor.getColumnIndex("SavedNote"));
                } else {
                    objSession._SavedNote = "";
                }

                if (myCursor.getColumnIndex(Session.MAP_ID_COLUMN_NAME) != -1) {
                    objSession._MapID = myCursor.getInt(myCursor.getColumnIndex(Session.MAP_ID_COLUMN_NAME));
                } else {
                    objSession._MapID = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME) != -1) {
                    objSession._SessionRoomX = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME));
                } else {
                    objSession._SessionRoomX = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME) != -1) {
                    objSession._SessionRoomY = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME));
                } else {
                    objSession._SessionRoomY = 0;
                }

                if (myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME) != -1) {
                    if (myCursor.getInt(myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME)) == 1) {
                        objSession._IsQAEnabled = true;
                    }

                } else {
                    objSession._IsQAEnabled = false;
                }

                // Add the custom object to the local object
                lstSessionList.add(objSession);

            } while (myCursor.moveToNext());
        myCursor.close();

        objDataHandler.close();

        // Return the array
        return lstSessionList;
    }


    // 'GetListBySessionDate' returns List of Sessions for a given SessionDate ID
    public static ArrayList<Session> getListBySessionDate(String keyword, Integer sessionDateID) {


        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        Session objSession;
        // Filters by DateSortID, the same numeric key the other loaders sort on, so sessionDateID
        // must be one of those values rather than a date string.
        ArrayList<Session> lstSessionList = new ArrayList<Session>();

        // Escape quotes so the keyword stays inside the SQL string literals
        keyword = keyword.replace("'", "''");

        String strSQL = "";
        // Unlike the other searches this uses equals, but the result is the same: only the empty
        // string takes the no-keyword branch.
        if (keyword.equals("")) {
            strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, IsQAEnabled FROM Session ";
            // The no-keyword query can return the SessionID 0 row; the loop below drops it.
            strSQL += " WHERE DateSortID=" + sessionDateID.toString();
            strSQL += " ORDER BY DateSortID, TimeSortID";
        } else {
            strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, IsFavorite, IsRegistered, IsQAEnabled FROM Session ";
            strSQL += " WHERE DateSortID=" + sessionDateID.toString();
            // The keyword query excludes SessionID 0 in SQL, so both branches end up without that
            // row.
            strSQL += " AND SessionID <> 0 ";
            strSQL += " AND (SessionNumber LIKE '%" + keyword + "%' ";
            strSQL += " OR Title LIKE '%" + keyword + "%' ";
            strSQL += " OR Description LIKE '%" + keyword + "%' ";
            strSQL += " OR RoomNumber LIKE '%" + keyword + "%') ";
            strSQL += " ORDER BY DateSortID, TimeSortID";
        }

        myCursor = objDataHandler.executeSql(strSQL);

        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {
                objSession = new Session();
                objSession._SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));

                // Rows with ID 0 are built but never added, so they are filtered out here rather
                // than in the query.
                if (objSession._SessionID != 0) {
                    if (myCursor.getString(myCursor.getColumnIndex("SessionNumber")) != null) {
                        objSession._Number = myCursor.getString(myCursor.getColumnIndex("SessionNumber"));
                    } else {
                        objSession._Number = "";
                    }

                    if (myCursor.getString(myCursor.getColumnIndex("Title")) != null) {
                        objSession._Title = myCursor.getString(myCursor.getColumnIndex("Title"));
                    } else {
                        objSession._Title = "";
                    }

                    if (myCursor.getString(myCursor.getColumnIndex("Description")) != null) {
                        objSession._Description = myCursor.getString(myCursor.getColumnIndex("Description"));
                    } else {
                        objSession._Description = "";
                    }

                    if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                        objSession._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                    } else {
                        objSession._RoomNumber = "";
                    }

                    if (myCursor.getString(myCursor.getColumnIndex("SessionDate")) != null) {
                        objSession._Date = myCursor.getString(myCursor.getColumnIndex("SessionDate"));
                    } else {
                        objSession._Date = "";
                    }

                    if (myCursor.getString(myCursor.getColumnIndex("StartTime")) != null) {
                        objSession._StartTime = myCursor.getString(myCursor.getColumnIndex("StartTime"));
                    } else {
                        objSession._StartTime = "";
                    }

                    if (myCursor.getString(myCursor.getColumnIndex("EndTime")) != null) {
                        objSession._EndTime = myCursor.getString(myCursor.getColumnIndex("EndTime"));
                    } else {
                        objSession._EndTime = "";
                    }
                    if (myCursor.getInt(myCursor.getColumnIndex("IsFavoriteonDevice")) == 0) {
                        objSession._IsFavorite = false;
                    } else {
                        objSession._IsFavorite = true;
                    }
                    if (myCursor.getInt(myCursor.getColumnIndex("IsRegistered")) == 0) {
                        objSession.isRegistered = false;
                    } else {
                        objSession.isRegistered = true;
                    }

                    if ((myCursor.getColumnIndex("SavedNote") != -1) && (myCursor.getString(myCursor.getColumnIndex("SavedNote")) != null)) {
                        objSession._SavedNote = myCursor.getString(myCursor.getColumnIndex("SavedNote"));
                    } else {
                        objSession._SavedNote = "";
                    }

                    if (myCursor.getColumnIndex(Session.MAP_ID_COLUMN_NAME) != -1) {
                        objSession._MapID = myCursor.getInt(myCursor.getColumnIndex(Session.MAP_ID_COLUMN_NAME));
                    } else {
                        objSession._MapID = 0;
                    }

                    if (myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME) != -1) {
                        objSession._SessionRoomX = myCursor.getInt(myCursor.getColumnIndex(Session.SESSION_ROOM_X_COLUMN_NAME));
                    } else {
                        objSession._SessionRoomX = 0;
                    }

                    if (myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME) != -1) {
                        objSession._SessionRoomY = myCursor.getInt(myCursor.getColumnIndex(Session.SESSION_ROOM_Y_COLUMN_NAME));
                    } else {
                        objSession._SessionRoomY = 0;
                    }

                    if (myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME) != -1) {
                        if (myCursor.getInt(myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME)) == 1) {
                            objSession._IsQAEnabled = true;
                        }
                    } else {
                        objSession._IsQAEnabled = false;
                    }

                    // Add the custom object to the local object
                    lstSessionList.add(objSession);
                }
            } while (myCursor.moveToNext());

        myCursor.close();

        objDataHandler.close();

        // Return the array
        return lstSessionList;
    }

    // Add Session to Itinerary
    public void addToItinerary() {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            // Sets only the device flag. If IsFavorite is still 0, the row now reads as a pending
            // add, which addToItineraryOnServer sends on the next sync.
            ContentValues values = new ContentValues();
            // SQLite matches column names without regard to case, so IsFavoriteOnDevice writes the
            // same column the queries read as IsFavoriteonDevice.
            values.put("IsFavoriteOnDevice", 1);

            objDataHandler.update("Session", values, "SessionID=?", new String[]{this._SessionID.toString()});
            // Set only after update returns; if update throws, the field keeps its old value. The
            // field changes even when no row had this ID.
            this._IsFavorite = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    // Remove the Session from Itinerary
    public void removeFromItinerary() {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            ContentValues values = new ContentValues();
            // Clears only the device flag. A row that still has IsFavorite 1 becomes a pending
            // removal for removeFromItineraryOnServer; a row the server never knew simply drops
            // out of the itinerary.
            values.put("IsFavoriteOnDevice", 0);

            objDataHandler.update("Session", values, "SessionID=?", new String[]{this._SessionID.toString()});
            this._IsFavorite = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    /**
     * Runs four blocking steps in order on the calling thread, so on Android it must run off the
     * main thread, which rejects network calls. Pushing adds and removals before downloading
     * matters: the download only ever sets flags to 1. If it ran first, a session removed on the
     * device but still on the server would be marked a favourite again before its removal was
     * sent.
     */
    public static void syncItinerary(Context context) {
        // Add favorites to server
        addToItineraryOnServer(context);
        // Remove favorites from server
        removeFromItineraryOnServer(context);
        // Download favorites from Server
        downloadItineraryFromServer(context);
        //Call For registered Sessions
        downloadRegisteredSessionsFromServer(context);
    }

    // Download registered Sessions from server.
    private static void downloadRegisteredSessionsFromServer(Context context) {
        // The external event ID goes into the request path, and the saved service session and
        // contact IDs come from stored configuration.
        AppSettings _settings = A2zApplication.getApp().getAppSettings(false);
        String EventID = _settings.getExternalEventId();

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        String strServiceSession = CFunctions.getConfig(context, "ServiceSessionID");
        String strContactID = CFunctions.getConfig(context, "ContactID");
        try {
            String url = CFunctions.getConfig(context, "a2zExpoServiceUrl");
            // The path places service session, event, "0", "0", "null", "null" and contact in that
            // fixed order; the service reads them by position, so the order must be kept.
            url = url + "/getMyRegisteredSessions/"
                    + strServiceSession + "/" + EventID + "/0/0/null/null/" + strContactID;

            // Each sync step creates its own Apache HttpClient and sends a plain GET; no timeout
            // is set here.
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);

            // Any status other than 200 leaves the database unchanged, and no error is reported to
            // the caller.
            if (response.getStatusLine().getStatusCode() == 200) {

                String responseString = EntityUtils.toString(response.getEntity());
                // The first character of the body is dropped before parsing, so the JSON object
                // must begin at the second character.
                responseString = responseString.substring(1);

                // Expects {"a2zRootNode":{"Data":{"Records":[{"SessionID":...},...]}}}. A missing
                // key throws, and records already written stay written, because each update runs
                // on its own.
                JSONObject jObject = new JSONObject(responseString);
                JSONObject jRootNode = jObject.getJSONObject("a2zRootNode");
                JSONObject jData = jRootNode.getJSONObject("Data");
                JSONArray sessionarray = jData.getJSONArray("Records");
                JSONObject _SessionJsonObject;
                for (int i = 0; i < sessionarray.length(); i++) {
                    _SessionJsonObject = sessionarray.getJSONObject(i);

                    ContentValues values = new ContentValues();
                    values.put("IsFavorite", 1);
                    values.put("IsFavoriteOnDevice", 1);
                    // A registered session is also marked a favourite both locally and as known to
                    // the server, so it shows in getItinerary and is never resent as a pending
                    // add.
                    values.put(COLUMN_NAME_IS_REGISTERED, true);

                    // Record IDs the local table does not contain update no rows and are skipped
                    // silently.
                    objDataHandler.update("Session", values, "SessionID=?", new String[]{_SessionJsonObject.getString("SessionID")});
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    // Returns list of registrated sessions
    public static String getRegisteredSessions(String dbName) {
        // Open the database
        DataHandler objDataHandler = (dbName != null && !dbName.equals("")) ? A2zApplication.getApp().getChirpEDataHandler(dbName) : A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        // Builds a comma-separated list of registered session IDs. Example: rows 12 and 40 give
        // "12,40,", trimmed to "12,40"; no rows give "".
        String strSessionIDs = "";

        String strSQL = "";
        // Reads the named database when dbName is non-empty, otherwise the default one, so
        // registrations can be copied from another event database.
        strSQL = "SELECT SessionID FROM Session WHERE " + Session.COLUMN_NAME_IS_REGISTERED + "=1";
        try {
            myCursor = objDataHandler.executeSql(strSQL);
            if ((myCursor != null) && (myCursor.moveToFirst()))
                do {
                    strSessionIDs += myCursor.getString(myCursor.getColumnIndex("SessionID")) + ",";
                } while (myCursor.moveToNext());
            // Removes only the single trailing comma left by the loop.
            if (strSessionIDs.endsWith(",")) {
                strSessionIDs = strSessionIDs.substring(0, strSessionIDs.length() - 1);
            }
            myCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            objDataHandler.close();
        }
        // Return the array
        return strSessionIDs;
    }

    /**
     * The inverse of getRegisteredSessions: takes "12,40" and sets IsRegistered to 1 on each
     * listed row. It leaves both favourite flags unchanged, unlike the server download.
     */
    public static void addRegisteredSessionToDevice(String mSessionID) {


        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            ContentValues values = new ContentValues();
            values.put("IsRegistered", 1);

            // Each piece is passed as a bound argument exactly as split produced it; IDs without a
            // matching row change nothing.
            for (String sessionid : mSessionID.split(",")) {
                objDataHandler.update("Session", values, "SessionID=?", new String[]{sessionid});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    // Get favorite Sessions from server.
    private static void downloadItineraryFromServer(Context context) {

        // Same request shape and response layout as the registered-sessions download, but against
        // the getMyItinerary endpoint.
        AppSettings _settings = A2zApplication.getApp().getAppSettings(false);
        String EventID = _settings.getExternalEventId();

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        String strServiceSession = CFunctions.getConfig(context, "ServiceSessionID");
        String strContactID = CFunctions.getConfig(context, "ContactID");
        try {
            String url = CFunctions.getConfig(context, "a2zExpoServiceUrl");
            url = url + "/getMyItinerary/"
                    + strServiceSession + "/" + EventID + "/0/0/null/null/" + strContactID;

            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {

                String responseString = EntityUtils.toString(response.getEntity());
                // Drops the first character before parsing, as the other download does.
                responseString = responseString.substring(1);

                JSONObject jObject = new JSONObject(responseString);
                JSONObject jRootNode = jObject.getJSONObject("a2zRootNode");
                JSONObject jData = jRootNode.getJSONObject("Data");
                JSONArray sessionarray = jData.getJSONArray("Records");
                JSONObject _SessionJsonObject;
                for (int i = 0; i < sessionarray.length(); i++) {
                    _SessionJsonObject = sessionarray.getJSONObject(i);

                    // Sets both flags to 1 for each server favourite. Local favourites that the
                    // server does not list are left as they are, so this step adds but never
                    // removes.
                    ContentValues values = new ContentValues();
                    values.put("IsFavorite", 1);
                    values.put("IsFavoriteOnDevice", 1);

                    objDataHandler.update("Session", values, "SessionID=?", new String[]{_SessionJsonObject.getString("SessionID")});

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    // Remove list of Sessions from Itinerary on server
    private static void removeFromItineraryOnServer(Context context) {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Pushes pending removals: rows the server knows as favourites that the user has since
        // cleared on the device.
        String strServiceSession = CFunctions.getConfig(context, "ServiceSessionID");
        String strContactID = CFunctions.getConfig(context, "ContactID");

        String strSessionIDs = "";
        Cursor myCursor = null;
        try {
            // IsFavorite=1 with IsFavoriteonDevice=0 is the pending-removal state that
            // removeFromItinerary creates.
            myCursor = objDataHandler.executeSql("SELECT SessionID FROM Session WHERE IsFavorite=1 AND IsFavoriteonDevice=0");
            if (myCursor != null) {
                if (myCursor.moveToFirst()) {
                    do {
                        strSessionIDs += myCursor.getString(myCursor.getColumnIndex("SessionID")) + ",";
                    } while (myCursor.moveToNext());
                }
                if (strSessionIDs.endsWith(",")) {
                    strSessionIDs = strSessionIDs.substring(0, strSessionIDs.length() - 1);
                }
            }
            // With nothing pending, no request is sent.
            if (strSessionIDs.length() > 0) {
                // Build url
                try {
                    String url = CFunctions.getConfig(context, "a2zExpoServiceUrl");
                    // All pending IDs travel in one GET as a comma-separated path segment, for
                    // example ".../removeFromItinerary/{session}/{contact}/12,40". A long
                    // itinerary therefore makes a long URL.
                    url = url + "/removeFromItinerary/"
                            + strServiceSession + "/" + strContactID + "/" + strSessionIDs;

                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = client.execute(request);
                    // Both flags are cleared only after a 200. On any other status or an
                    // exception, the rows stay pending and are retried on the next sync.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        ContentValues values = new ContentValues();
                        values.put("IsFavorite", 0);
                        values.put("IsFavoriteOnDevice", 0);
                        for (String sessionid : strSessionIDs.split(",")) {
                            objDataHandler.update("Session", values, "SessionID=?", new String[]{sessionid});
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Close the database
                finally {
                    objDataHandler.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            myCursor.close();
            objDataHandler.close();
        }
    }

    // Add Session to Itinerary on server.
    private static void addToItineraryOnServer(Context context) {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        String strServiceSession = CFunctions.getConfig(context, "ServiceSessionID");
        String strContactID = CFunctions.getConfig(context, "ContactID");

        String strSessionIDs = "";
        Cursor myCursor = null;
        try {
            // IsFavorite=0 with IsFavoriteonDevice=1 is the pending-add state that addToItinerary
            // creates.
            myCursor = objDataHandler.executeSql("SELECT SessionID FROM Session WHERE IsFavorite=0 AND IsFavoriteonDevice=1");
            if ((myCursor != null) && (myCursor.moveToFirst()))
                do {
                    strSessionIDs += myCursor.getString(myCursor.getColumnIndex("SessionID")) + ",";
                } while (myCursor.moveToNext());
            if (strSessionIDs.endsWith(",")) {
                strSessionIDs = strSessionIDs.substring(0, strSessionIDs.length() - 1);
            }

            // An empty list sends nothing, so a sync with no local changes makes no add request.
            if (strSessionIDs.length() > 0) {
                // Build url
                try {
                    String url = CFunctions.getConfig(context, "a2zExpoServiceUrl");
                    // Same path layout as the removal call, with all pending IDs joined by commas
                    // in the last segment.
                    url = url + "/addToItinerary/"
                            + strServiceSession + "/" + strContactID + "/" + strSessionIDs;

                    HttpClient client = new DefaultHttpClient();
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = client.execute(request);

                    // On 200, IsFavorite is set to 1, so these rows no longer match the
                    // pending-add query and are not resent. On failure they stay pending.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        ContentValues values = new ContentValues();
                        values.put("IsFavorite", 1);
                        values.put("IsFavoriteOnDevice", 1);
                        for (String sessionid : strSessionIDs.split(",")) {
                            objDataHandler.update("Session", values, "SessionID=?", new String[]{sessionid});
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            myCursor.close();
            objDataHandler.close();
        }
    }

    // Returns list of favourite sessions
    public static String getItinerarySessionId(String dbName) {
        // Open the database
        DataHandler objDataHandler = (dbName != null && !dbName.equals("")) ? A2zApplication.getApp().getChirpEDataHandler(dbName) : A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        // Lists the IDs that are favourites on the device, including pending adds and excluding
        // pending removals, joined and trimmed as in getRegisteredSessions.
        String strSessionIDs = "";

        String strSQL = "";
        // Reads only the device flag, so what the server holds plays no part in the result.
        strSQL = "SELECT SessionID FROM Session WHERE IsFavoriteonDevice=1";
        try {
            myCursor = objDataHandler.executeSql(strSQL);
            if ((myCursor != null) && (myCursor.moveToFirst()))
                do {
                    strSessionIDs += myCursor.getString(myCursor.getColumnIndex("SessionID")) + ",";
                } while (myCursor.moveToNext());
            if (strSessionIDs.endsWith(",")) {
                strSessionIDs = strSessionIDs.substring(0, strSessionIDs.length() - 1);
            }
            myCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            objDataHandler.close();
        }
        // Return the array
        return strSessionIDs;
    }

    /**
     * Takes a comma-separated list like "12,40", the format getItinerarySessionId returns, and
     * sets only the device flag on each row. Rows whose IsFavorite is 0 therefore become pending
     * adds for the next sync.
     */
    public static void addToItinerary(String mSessionID) {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            ContentValues values = new ContentValues();
            values.put("IsFavoriteOnDevice", 1);
            for (String sessionid : mSessionID.split(",")) {
                objDataHandler.update("Session", values, "SessionID=?", new String[]{sessionid});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    /**
     * Clears both flags on every row. Because IsFavorite goes to 0 too, none of these rows reads
     * as a pending removal, so the next sync sends no removal request for them.
     */
    public static void removeAllFromItinerary() {

        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            ContentValues values = new ContentValues();
            values.put("IsFavorite", 0);
            values.put("IsFavoriteOnDevice", 0);

            // A null where clause with no arguments makes the update apply to the whole table.
            objDataHandler.update("Session", values, null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    /**
     * Writes the note to the row first and changes the field only if the update does not throw. An
     * empty note keeps the session out of getSessionListWithSavedNotes, which skips both NULL and
     * empty notes.
     */
    public void saveNote(String savedNote) {
        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            ContentValues values = new ContentValues();
            values.put("SavedNote", savedNote);

            objDataHandler.update("Session", values, "SessionID=?", new String[]{this._SessionID.toString()});
            this._SavedNote = savedNote;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Close the database
        finally {
            objDataHandler.close();
        }
    }

    public static List<Session> getSessionListWithSavedNotes() {
        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);

        // Declare vars
        Cursor myCursor;
        Session objSession;
        List<Session> lstSessionList = new ArrayList<Session>();

        // SQLite reads the postfix "NOT NULL" as IS NOT NULL, so this keeps rows whose note is
        // neither NULL nor empty, sorted by title. MapID is not selected, so it reads as 0.
        String strSQL = "SELECT SessionID, SessionNumber, Title, Description, RoomNumber, SessionDate, StartTime, EndTime, IsFavoriteonDevice, " + SAVED_NOTE_COLUMN_NAME + ", " + SESSION_ROOM_X_COLUMN_NAME + ", " + SESSION_ROOM_Y_COLUMN_NAME + ", " + IS_QA_ENABLED_COLUMN_NAME + " FROM Session WHERE " + SAVED_NOTE_COLUMN_NAME + " NOT NULL AND " + SAVED_NOTE_COLUMN_NAME + "<>'' ORDER BY Title";
        myCursor = objDataHandler.executeSql(strSQL);
        if ((myCursor != null) && (myCursor.moveToFirst()))
            do {
                objSession = new Session();
                objSession._SessionID = myCursor.getInt(myCursor.getColumnIndex(SESSION_ID_COLUMN_NAME));

                if (myCursor.getString(myCursor.getColumnIndex("SessionNumber")) != null) {
                    objSession._Number = myCursor.getString(myCursor.getColumnIndex("SessionNumber"));
                } else {
                    objSession._Number = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Title")) != null) {
                    objSession._Title = myCursor.getString(myCursor.getColumnIndex("Title"));
                } else {
                    objSession._Title = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("Description")) != null) {
                    objSession._Description = myCursor.getString(myCursor.getColumnIndex("Description"));
                } else {
                    objSession._Description = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("RoomNumber")) != null) {
                    objSession._RoomNumber = myCursor.getString(myCursor.getColumnIndex("RoomNumber"));
                } else {
                    objSession._RoomNumber = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("SessionDate")) != null) {
                    objSession._Date = myCursor.getString(myCursor.getColumnIndex("SessionDate"));
                } else {
                    objSession._Date = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("StartTime")) != null) {
                    objSession._StartTime = myCursor.getString(myCursor.getColumnIndex("StartTime"));
                } else {
                    objSession._StartTime = "";
                }

                if (myCursor.getString(myCursor.getColumnIndex("EndTime")) != null) {
                    objSession._EndTime = myCursor.getString(myCursor.getColumnIndex("EndTime"));
                } else {
                    objSession._EndTime = "";
                }

                if (myCursor.getInt(myCursor.getColumnIndex("IsFavoriteonDevice")) == 0) {
                    objSession._IsFavorite = false;
                } else {
                    objSession._IsFavorite = true;
                }

                if ((myCursor.getColumnIndex(SAVED_NOTE_COLUMN_NAME) != -1) && (myCursor.getString(myCursor.getColumnIndex(SAVED_NOTE_COLUMN_NAME)) != null)) {
                    objSession._SavedNote = myCursor.getString(myCursor.getColumnIndex(SAVED_NOTE_COLUMN_NAME));
                } else {
                    objSession._SavedNote = "";
                }

                if (myCursor.getColumnIndex(MAP_ID_COLUMN_NAME) != -1) {
                    objSession._MapID = myCursor.getInt(myCursor.getColumnIndex(MAP_ID_COLUMN_NAME));
                } else {
                    objSession._MapID = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME) != -1) {
                    objSession._SessionRoomX = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_X_COLUMN_NAME));
                } else {
                    objSession._SessionRoomX = 0;
                }

                if (myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME) != -1) {
                    objSession._SessionRoomY = myCursor.getInt(myCursor.getColumnIndex(SESSION_ROOM_Y_COLUMN_NAME));
                } else {
                    objSession._SessionRoomY = 0;
                }

                if (myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME) != -1) {
                    if (myCursor.getInt(myCursor.getColumnIndex(IS_QA_ENABLED_COLUMN_NAME)) == 1) {
                        objSession._IsQAEnabled = true;
                    }

                } else {
                    objSession._IsQAEnabled = false;
                }

                // Add the custom object to the local object
                lstSessionList.add(objSession);

            } while (myCursor.moveToNext());
        myCursor.close();

        objDataHandler.close();

        // Return the array
        return lstSessionList;
    }

    /**
     * Gets the URL of the page for rating a session.
     */
    public static String getRateSessionUrl() {
        // Open the database
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        // Returns the SessionRatingURL value from the AppSettings table, or "" when there is no
        // such row or the query throws.
        Cursor myCursor;
        String rateSessionUrl = "";


        try {
            String strSQL = "SELECT MyValue FROM AppSettings WHERE MyName='SessionRatingURL'";
            myCursor = objDataHandler.executeSql(strSQL);
            if ((myCursor != null) && (myCursor.moveToFirst())) {
                // If several rows carry that name, each pass overwrites the result, so the last
                // row returned wins.
                do {
                    rateSessionUrl = myCursor.getString(myCursor.getColumnIndex("MyValue"));
                } while (myCursor.moveToNext());
            }

            myCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            objDataHandler.close();
        }
        return rateSessionUrl;
    }

    /**
     * Fills the positional placeholders of the Q&A URL template from AppSettings. Example:
     * "x/{0}/{1}/{2}/{3}" with event "evt", session 57 and guid "g" becomes "x/Attendee/evt/57/g".
     */
    public String getSessionQnAURL() {
        String sessionQnAUrl = AppSettings.get().getSessionQnAUrl();
        String finalSessionQnAURL = "";

        try {
            // A null template or a null session ID, which unboxing hits in Integer.toString,
            // throws inside the try, and the method then returns "".
            finalSessionQnAURL = sessionQnAUrl.replace("{0}", "Attendee")
                    .replace("{1}", AppSettings.get().getExternalEventId())
                    .replace("{2}", Integer.toString(this._SessionID))
                    .replace("{3}", AppSettings.get().getDbguid());
        } catch (Exception e) {

        }

        // Returns "" whenever the substitution failed, so callers must treat an empty string as
        // "no Q&A link".
        return finalSessionQnAURL;
    }

}
