/*
 * Lists one booth's media assets from the MediaLibrary table, with title, link and thumbnail,
 * optionally only the videos.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One media asset of an exhibitor (table MediaLibrary): its link and thumbnail.
 */
public class MediaLibrary {

    // Properties
    private String _Title;
    private String _ExternalAssetURL;
    private String _ExternalAssetImgURL;

    public String Title() { return this._Title; }
    public String ExternalAssetURL() { return this._ExternalAssetURL; }
    public String ExternalAssetImgURL() { return this._ExternalAssetImgURL; }

    /**
     * The booth's assets in table order; with videosOnly only those of AssetType 'Video'.
     */
    public static ArrayList<MediaLibrary> getListByBoothID(int boothID, boolean videosOnly) {
        ArrayList<MediaLibrary> list = new ArrayList<MediaLibrary>();
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // The video filter is a fixed literal, so only the booth id is bound. SQLite's "="
            // compares text case-sensitively by default, so only AssetType exactly 'Video' passes.
            // MediaID fixes the order.
            Cursor cur = db.rawQuery("SELECT Title, ExternalAssetURL, ExternalAssetImgURL FROM MediaLibrary WHERE BoothID = ?"
                    + (videosOnly ? " AND AssetType = 'Video'" : "") + " ORDER BY MediaID", new String[]{String.valueOf(boothID)});
            while (cur.moveToNext()) {
                MediaLibrary m = new MediaLibrary();
                // NULL titles and links become ""; an unopenable database gives an empty list.
                m._Title = Exhibitor.text(cur, "Title");
                m._ExternalAssetURL = Exhibitor.text(cur, "ExternalAssetURL");
                m._ExternalAssetImgURL = Exhibitor.text(cur, "ExternalAssetImgURL");
                list.add(m);
            }
            cur.close();
        }
        return list;
    }
}
