/*
 * Loads press-release rows from the PressRelease table of the app's database into objects that can
 * travel between Android components as Parcelables. getPressReleases can keep only rows whose
 * title, exhibitor name or body contains a search term, and it sorts them by the column the caller
 * passes. A Parcel is read back by position, so writeToParcel and the private Parcel constructor
 * must handle the seven fields in the same order.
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

public class PressRelease implements Parcelable {

    public static final String PRESSRELEASE_TABLE_NAME = "PressRelease";

    public static final String PRID_COLUMN_NAME = "PRID";
    public static final String BOOTHID_COLUMN_NAME = "BoothID";
    public static final String BOOTHLABEL_COLUMN_NAME = "BoothLabel";
    public static final String EXHIBITORNAME_COLUMN_NAME = "ExhibitorName";
    public static final String PRTITLE_COLUMN_NAME = "PRTitle";
    public static final String PRBODY_COLUMN_NAME = "PRBody";
    public static final String PRDATE_COLUMN_NAME = "PRDate";

    /**
     * Projection for the query; the same names are looked up with getColumnIndex when each row is
     * read.
     */
    public static final String[] PRESSRELEASE_ALL_COLUMNS = new String[] {
            PRID_COLUMN_NAME,
            BOOTHID_COLUMN_NAME,
            BOOTHLABEL_COLUMN_NAME,
            EXHIBITORNAME_COLUMN_NAME,
            PRTITLE_COLUMN_NAME,
            PRBODY_COLUMN_NAME,
            PRDATE_COLUMN_NAME};


    /**
     * Android uses this creator to rebuild single instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<PressRelease> CREATOR = new Parcelable.Creator<PressRelease>() {
        public PressRelease createFromParcel(Parcel in) {
            return new PressRelease(in);
        }

        public PressRelease[] newArray(int size) {
            return new PressRelease[size];
        }
    };

    private int PRID;
    private int BoothID;
    private String BoothLabel;
    private String ExhibitorName;
    private String PRTitle;
    private String PRBody;
    private String PRDate;


    public int getPRID() { return PRID; }
    public int getBoothID() { return BoothID; }
    public String getBoothLabel() { return BoothLabel; }
    public String getExhibitorName() { return ExhibitorName; }
    public String getPRTitle() { return PRTitle; }
    public String getPRBody() { return PRBody; }
    public String getPRDate() { return PRDate; }

    public PressRelease(int prid, int boothId, String boothLabel, String exhibitorName, String prTitle, String prBody, String prDate){
        PRID = prid;
        BoothID = boothId;
        BoothLabel = boothLabel;
        ExhibitorName = exhibitorName;
        PRTitle = prTitle;
        PRBody = prBody;
        PRDate = prDate;
    }

    /**
     * With no database the result is an empty list. A null or empty searchTerm leaves the where
     * clause null, so every row is returned; orderByColumn is used as the ORDER BY text, and null
     * leaves the order to the database.
     */
    public static List<PressRelease> getPressReleases(@Nullable String searchTerm, @PressRelease.SortByColumn String orderByColumn){
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        SQLiteDatabase objDb = objDataHandler.getMyDatabase();
        ArrayList<PressRelease> pressReleases = new ArrayList<PressRelease>();
        String whereClause = null;
        String[] whereArgs = null;
        if(objDb != null) {
            if(!TextUtils.isEmpty(searchTerm)) {
                // substring match; the wildcards go into the bound argument
                whereClause = String.format("%s LIKE ? OR %s LIKE ? OR %s LIKE ?",
                        PRTITLE_COLUMN_NAME, EXHIBITORNAME_COLUMN_NAME, PRBODY_COLUMN_NAME);
                // For "solar" the bound value is "%solar%", so a row matches if any of the three
                // columns contains it; a % or _ inside the term also acts as a wildcard.
                String likeTerm = "%" + searchTerm + "%";
                whereArgs = new String[]{likeTerm, likeTerm, likeTerm};
            }

            Cursor cur = objDb.query(PRESSRELEASE_TABLE_NAME, PRESSRELEASE_ALL_COLUMNS, whereClause,
                    whereArgs, null, null, orderByColumn);
            // moveToFirst is false for an empty result, which skips the loop and returns the empty
            // list.
            if(cur.moveToFirst()) {
                do {
                    pressReleases.add(new PressRelease(cur.getInt(cur.getColumnIndex(PRID_COLUMN_NAME)),
                            cur.getInt(cur.getColumnIndex(BOOTHID_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(BOOTHLABEL_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(EXHIBITORNAME_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(PRTITLE_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(PRBODY_COLUMN_NAME)),
                            cur.getString(cur.getColumnIndex(PRDATE_COLUMN_NAME))));

                }while (cur.moveToNext());
            }
            // Closed only after every row has been copied into objects, which keep no reference to
            // the cursor.
            cur.close();
        }
        return pressReleases;
    }
    /***********************************************
     * For Parcelable support
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Two ints, then five strings; the private constructor reads them back in this exact
        // order.
        dest.writeInt(PRID);
        dest.writeInt(BoothID);
        dest.writeString(BoothLabel);
        dest.writeString(ExhibitorName);
        dest.writeString(PRTitle);
        dest.writeString(PRBody);
        dest.writeString(PRDate);
    }

    private PressRelease(Parcel in) {
        PRID = in.readInt();
        BoothID = in.readInt();
        BoothLabel = in.readString();
        ExhibitorName = in.readString();
        PRTitle = in.readString();
        PRBody = in.readString();
        PRDate = in.readString();
    }

    /**
     * Marker with no members that tags the orderByColumn parameter; it places no check on the
     * value passed.
     */
    public @interface SortByColumn {}
}
