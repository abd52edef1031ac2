/*
 * Reads floor-plan maps from the event database: all of them, one by id, or the ids of the maps a
 * booth stands on. Map rows are read through query, which builds new objects and returns an empty
 * list when the database cannot be opened. getMapByMapId turns an empty result into a default Map.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One floor-plan map of the event (table Map); MapW and MapH are the plan's size in pixels.
 */
public class Map {

    // Properties
    private int _MapID;
    private String _Name;
    private int _MapW;
    private int _MapH;

    /**
     * MapID, MapW and MapH default to 0. This object is what getMapByMapId returns for a missing
     * map, so MapID() == 0 means not found.
     */
    public Map() {
        this._Name = "";
    }

    public int MapID() { return this._MapID; }
    public String Name() { return this._Name; }
    public int getMapw() { return this._MapW; }
    public int getMaph() { return this._MapH; }

    // All maps in their sort order
    public static ArrayList<Map> getList() {
        // There are no placeholders, so the args are null. SortOrder sets the order, and Name
        // breaks ties.
        return query("SELECT MapID, Name, MapW, MapH FROM Map ORDER BY SortOrder, Name", null);
    }

    // The map, or an empty one (MapID 0) when there is none
    public static Map getMapByMapId(int mapID) {
        ArrayList<Map> maps = query("SELECT MapID, Name, MapW, MapH FROM Map WHERE MapID = ?", new String[]{String.valueOf(mapID)});
        // Only the first row is used if several share the id.
        return maps.size() > 0 ? maps.get(0) : new Map();
    }

    // The ids of the maps the booth stands on
    public static ArrayList<Integer> getMapIdsByBoothId(int boothID) {
        ArrayList<Integer> mapIDs = new ArrayList<Integer>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // A booth with several Booth rows on the same map gives that map once. Rows on
            // different maps give one id each, in no set order.
            Cursor cur = db.rawQuery("SELECT DISTINCT MapID FROM Booth WHERE BoothID = ?", new String[]{String.valueOf(boothID)});
            while (cur.moveToNext()) {
                // Column 0 is MapID, the only selected column.
                mapIDs.add(cur.getInt(0));
            }
            cur.close();
        }
        return mapIDs;
    }

    private static ArrayList<Map> query(String sql, String[] args) {
        ArrayList<Map> list = new ArrayList<Map>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            Cursor cur = db.rawQuery(sql, args);
            while (cur.moveToNext()) {
                Map m = new Map();
                m._MapID = cur.getInt(cur.getColumnIndex("MapID"));
                m._Name = Exhibitor.text(cur, "Name");
                // Sizes are read as stored; when they are NULL, the Map has sizes of 0 as far as
                // the cursor's getInt returns for NULL.
                m._MapW = cur.getInt(cur.getColumnIndex("MapW"));
                m._MapH = cur.getInt(cur.getColumnIndex("MapH"));
                list.add(m);
            }
            cur.close();
        }
        return list;
    }
}
