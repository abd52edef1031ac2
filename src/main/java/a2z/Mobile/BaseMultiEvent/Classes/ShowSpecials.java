/*
 * Reads show-special rows from the ShowSpecials table of the app's database into objects that can
 * be passed between Android components as Parcelables. getShowSpecials can narrow the rows to
 * those whose title, exhibitor name or body contains a search term, and it sorts them by the
 * column the caller names. The Parcel is read back by position, so writeToParcel and the private
 * Parcel constructor must keep the seven fields in the same order.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ShowSpecials implements Parcelable {

    public static final String SHOWSPECIALS_TABLE_NAME = "ShowSpecials";

    public static final String SSID_COLUMN_NAME = "SSID";
    public static final String BOOTHID_COLUMN_NAME = "BoothID";
    public static final String BOOTHLABEL_COLUMN_NAME = "BoothLabel";
    public static final String EXHIBITORNAME_COLUMN_NAME = "ExhibitorName";
    public static final String SSTITLE_COLUMN_NAME = "SSTitle";
    public static final String SSBODY_COLUMN_NAME = "SSBody";
    public static final String SSDATE_COLUMN_NAME = "SSDate";

    /**
     * Columns requested by the query; the same constants are passed to getColumnIndex when each
     * row is copied.
     */
    public static final String[] SHOWSPECIALS_ALL_COLUMNS = new String[] {
            SSID_COLUMN_NAME,
            BOOTHID_COLUMN_NAME,
            BOOTHLABEL_COLUMN_NAME,
            EXHIBITORNAME_COLUMN_NAME,
            SSTITLE_COLUMN_NAME,
            SSBODY_COLUMN_NAME,
            SSDATE_COLUMN_NAME};


    /**
     * Required by Parcelable; Android calls it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ShowSpecials> CREATOR = new Parcelable.Creator<ShowSpecials>() {
        public ShowSpecials createFromParcel(Parcel in) {
            return new ShowSpecials(in);
        }

        public ShowSpecials[] newArray(int size) {
            return new ShowSpecials[size];
        }
    };

    private int SSID;
    private int BoothID;
    private String BoothLabel;
    private String ExhibitorName;
    private String SSTitle;
    private String SSBody;
    private String SSDate;


    public int getSSID() { return SSID; }
    public int getBoothID() { return BoothID; }
    public String getBoothLabel() { return BoothLabel; }
    public String getExhibitorName() { return ExhibitorName; }
    public String getSSTitle() { return SSTitle; }
    public String getSSBody() { return SSBody; }
    public String getSSDate() { return SSDate; }

    public ShowSpecials(int ssid, int boothId, String boothLabel, String exhibitorName, String SSTitle, String SSBody, String SSDate){
        SSID = ssid;
        BoothID = boothId;
        BoothLabel = boothLabel;
        ExhibitorName = exhibitorName;
        this.SSTitle = SSTitle;
        this.SSBody = SSBody;
        this.SSDate = SSDate;
    }

    /**
     * Returns an empty list when the data handler gives no database. A null or empty searchTerm
     * sends no where clause and returns every row; orderByColumn becomes the ORDER BY text, and
     * null leaves the row order to the database.
     */
    public static List<ShowSpecials> getShowSpecials(@Nullable String searchTerm, @ShowSpecials.SortByColumn String orderByColumn){
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        SQLiteDatabase objDb = objDataHandler.getMyDatabase();
        ArrayList<ShowSpecials> showSpecials = new ArrayList<ShowSpecials>();
        String whereClause = null;
        String[] whereArgs = null;
        if(objDb != null) {
            if(!TextUtils.isEmpty(searchTerm)) {
                // substring match; the wildcards go into the bound argument
                whereClause = String.format("%s LIKE ? OR %s LIKE ? OR %s LIKE ?",
                        SSTITLE_COLUMN_NAME, EXHIBITORNAME_COLUMN_NAME, SSBODY_COLUMN_NAME);
                // For "sale" each of the three placeholders is bound to "%sale%", matching any row
                // where one of the columns contains it; a % or _ inside the term acts as a
                // wildcard too.
                String likeTerm = "%" + searchTerm + "%";
                whereArgs = new String[]{likeTerm, likeTerm, likeTerm};
            }

            Cursor cur = objDb.query(SHOWSPECIALS_TABLE_NAME, SHOWSPECIALS_ALL_COLUMNS, whereClause,
                    whereArgs, null, null, orderByColumn);
            // An empty result makes moveToFirst false, which skips the loop so the empty list is
            // returned.
            if(cur.moveToFirst()) {
                do {
                    showSpecials.add(new ShowSpecials(cur.getInt(cur.getColumnIndex(SSID_COLUMN_NAME)),
                            cur.getInt(cur.getColumnIndex(BOOTHID_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(BOOTHLABEL_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(EXHIBITORNAME_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(SSTITLE_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(SSBODY_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(SSDATE_COLUMN_NAME))));

                }while (cur.moveToNext());
            }
            // Every row has already been copied out, so the cursor can be closed before returning.
            cur.close();
        }
        return showSpecials;
    }
    /***********************************************
     * For Parcelable support
     */
    @Override
    public int describeContents() {
        // Nothing in the Parcel is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two ints, then five strings; the private constructor must read them in this same
        // order.
        dest.writeInt(SSID);
        dest.writeInt(BoothID);
        dest.writeString(BoothLabel);
        dest.writeString(ExhibitorName);
        dest.writeString(SSTitle);
        dest.writeString(SSBody);
        dest.writeString(SSDate);
    }

    private ShowSpecials(Parcel in) {
        SSID = in.readInt();
        BoothID = in.readInt();
        BoothLabel = in.readString();
        ExhibitorName = in.readString();
        SSTitle = in.readString();
        SSBody = in.readString();
        SSDate = in.readString();
    }

    /**
     * Memberless marker for the orderByColumn parameter; it does not check the value passed.
     */
    public @interface SortByColumn {}
}
