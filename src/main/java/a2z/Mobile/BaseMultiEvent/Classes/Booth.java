/*
 * Reads floor-plan booths from the SQLCipher event database. Each booth is a rectangle in map
 * pixels, joined to the exhibitor with the same BoothID for its name and IsFavorite flag. getList
 * builds one Booth per row of a map, load refreshes an existing booth, and getBoothByCoord finds
 * which rectangle holds a point. All three give an empty list, unchanged fields or 0 when no
 * database is open.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One booth rectangle on a floor-plan map (table Booth, corners in map pixels), with the name and
 * expo-plan mark of the exhibitor standing in it.
 */
public class Booth {

    /**
     * The LEFT JOIN keeps booths that have no exhibitor. A booth shared by two exhibitors yields
     * one row per exhibitor. The trailing space lets a WHERE clause be appended directly.
     */
    private static final String SELECT_BOOTH = "SELECT b.BoothID, b.MapID, b.BoothLabel, b.CoordLX, b.CoordLY, b.CoordRX, b.CoordRY, e.ExhibitorName, e.IsFavorite "
            + "FROM Booth b LEFT JOIN Exhibitor e ON e.BoothID = b.BoothID ";

    // Properties
    private int _BoothID;
    private int _MapID;
    private String _BoothLabel;
    private String _CompanyName;
    private int _CoordLX;
    private int _CoordLY;
    private int _CoordRX;
    private int _CoordRY;
    private boolean _IsFavorite;

    /**
     * The label and company name start as empty strings, not null, so a booth that never finds its
     * row still gives text.
     */
    public Booth() {
        this._BoothLabel = "";
        this._CompanyName = "";
    }

    public int BoothID() { return this._BoothID; }
    public int MapID() { return this._MapID; }
    public String BoothLabel() { return this._BoothLabel; }
    public String CompanyName() { return this._CompanyName; }
    public int CoordLX() { return this._CoordLX; }
    public int CoordLY() { return this._CoordLY; }
    public int CoordRX() { return this._CoordRX; }
    public int CoordRY() { return this._CoordRY; }
    public boolean IsFavorite() { return this._IsFavorite; }

    // The booths of one map
    public static ArrayList<Booth> getList(int mapID) {
        ArrayList<Booth> list = new ArrayList<Booth>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // Labels sort as text, so "10" comes before "9".
            Cursor cur = db.rawQuery(SELECT_BOOTH + "WHERE b.MapID = ? ORDER BY b.BoothLabel", new String[]{String.valueOf(mapID)});
            while (cur.moveToNext()) {
                Booth b = new Booth();
                b.read(cur);
                list.add(b);
            }
            cur.close();
        }
        return list;
    }

    // Re-reads this booth, so a changed expo plan shows
    public void load() {
        // This reloads by the booth's own id, which is 0 on a booth that was never read.
        load(this._BoothID);
    }

    public void load(int boothID) {
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            Cursor cur = db.rawQuery(SELECT_BOOTH + "WHERE b.BoothID = ?", new String[]{String.valueOf(boothID)});
            // With no matching row, every field keeps its previous value.
            if (cur.moveToFirst()) {
                read(cur);
            }
            cur.close();
        }
    }

    /**
     * The id of the booth on the map whose rectangle holds the map point (x, y), or 0 if none does.
     */
    public static int getBoothByCoord(int mapID, float x, float y) {
        int boothID = 0;
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // The bounds are inclusive on all four sides. For a booth with LX=100, RX=140, LY=50
            // and RY=80, the point (120.5, 60) matches and (141, 60) does not. When rectangles
            // overlap, LIMIT 1 takes one of them, in no set order.
            Cursor cur = db.rawQuery("SELECT BoothID FROM Booth WHERE MapID = ? AND CoordLX <= ? AND ? <= CoordRX AND CoordLY <= ? AND ? <= CoordRY LIMIT 1",
                    new String[]{String.valueOf(mapID), String.valueOf(x), String.valueOf(x), String.valueOf(y), String.valueOf(y)});
            if (cur.moveToFirst()) {
                boothID = cur.getInt(0);
            }
            cur.close();
        }
        return boothID;
    }

    /**
     * Columns are found by name, so the order of the SELECT list does not matter, but its column
     * names do. Any nonzero IsFavorite reads as true.
     */
    private void read(Cursor cur) {
        this._BoothID = cur.getInt(cur.getColumnIndex("BoothID"));
        this._MapID = cur.getInt(cur.getColumnIndex("MapID"));
        this._BoothLabel = Exhibitor.text(cur, "BoothLabel");
        this._CompanyName = Exhibitor.text(cur, "ExhibitorName");
        this._CoordLX = cur.getInt(cur.getColumnIndex("CoordLX"));
        this._CoordLY = cur.getInt(cur.getColumnIndex("CoordLY"));
        this._CoordRX = cur.getInt(cur.getColumnIndex("CoordRX"));
        this._CoordRY = cur.getInt(cur.getColumnIndex("CoordRY"));
        this._IsFavorite = cur.getInt(cur.getColumnIndex("IsFavorite")) != 0;
    }
}
