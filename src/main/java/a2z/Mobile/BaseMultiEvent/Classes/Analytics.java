/*
 * Records user-activity events in a local Analytics table and reads back the ones not yet synced.
 * Each static helper builds a fresh instance, fills ActivityID from getActivityID plus the fields
 * that event uses, and calls Save, which inserts because a new instance has LogID 0. getList
 * returns every row with IsSynced 0 as instances carrying their LogID, so calling Save on one of
 * those updates that row instead. All database work goes through an AnalyticsDataHandler opened
 * per call on the static context, and getActivityName maps ids back to names.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.SplashActivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class Analytics {

    /**
     * Captured once, when the class is first loaded, from whatever SplashActivity.context holds at
     * that moment; every Save and getList builds its data handler on it.
     */
    public static Context context = SplashActivity.context;

    /**
     * Row key: 0 marks a record not yet stored, while positive values come from getList and make
     * Save update instead of insert.
     */
    public Integer LogID = 0;
    public Integer ActivityID = 0;
    public String Value = "";
    public String Referrer = "";
    public Integer BoothID = 0;
    public Integer CoID = 0;
    public Integer SessionID = 0;
    /**
     * 0 for new records. getList selects only rows where this is 0 and Save writes it back, so
     * setting it on a loaded record and saving decides whether that row is listed again.
     */
    public Integer IsSynced = 0;

    /**
     * Every field starts at 0 or empty, so Save stores 0 for BoothID, CoID and SessionID on events
     * that don't set them, for example TrackEvent.
     */
    public Analytics(){
        LogID = 0;
        ActivityID = 0;
        Value = "";
        Referrer = "";
        BoothID = 0;
        CoID = 0;
        SessionID = 0;
        IsSynced = 0;
    }

    //Track Global Events
    public static void TrackEvent(String pView, String pReferrer, String pExtrainfo){
        // pView is matched by substring, so "Exhibitor Profile Screen" gives 17 and an unmatched
        // view gives ActivityID 0; pExtrainfo lands in Value.
        Analytics objAnalytics = new Analytics();
        objAnalytics.ActivityID  = getActivityID(pView);
        objAnalytics.Referrer = pReferrer;
        objAnalytics.Value = pExtrainfo;
        objAnalytics.Save();
    }

    //Adding Exhibitor Page
    public static void AddToExpoPlan(int pBoothID, int pCoID, String pReferrer) {
        Analytics objAnalytics = new Analytics();
        objAnalytics.ActivityID  = getActivityID("AddToExpoPlan"); //1
        objAnalytics.Referrer = pReferrer;
        objAnalytics.BoothID = pBoothID;
        objAnalytics.CoID = pCoID;
        objAnalytics.Save();
    }

    //Removing Exhibitor Page
    public static void RemoveFromExpoPlan(int pBoothID, int pCoID, String pReferrer) {
        Analytics objAnalytics = new Analytics();
        objAnalytics.ActivityID  = getActivityID("RemoveFromExpoPlan"); //2
        objAnalytics.Referrer = pReferrer;
        objAnalytics.BoothID = pBoothID;
        objAnalytics.CoID = pCoID;
        objAnalytics.Save();
    }

    //Adding Session Page
    public static void AddToItinerary(Integer pSessionID, String pReferrer) {
        Analytics objAnalytics = new Analytics();
        objAnalytics.ActivityID  = getActivityID("AddToItinerary"); //4
        objAnalytics.Referrer = pReferrer;
        objAnalytics.SessionID = pSessionID;
        objAnalytics.Save();
    }

    //Removing Session Page
    public static void RemoveFromItinerary(Integer pSessionID, String pReferrer) {
        Analytics objAnalytics = new Analytics();
        objAnalytics.ActivityID  = getActivityID("RemoveFromItinerary"); //5
        objAnalytics.Referrer = pReferrer;
        objAnalytics.SessionID = pSessionID;
        objAnalytics.Save();
    }

    /**
     * Maps a name to its numeric id by substring test. The first match wins, so order matters; the
     * "Login" and "Email" tests skip "LoginUsing" names, which yield 55 and 56. Null or unmatched
     * names give 0. Ids are not contiguous.
     */
    public static int getActivityID(String activity){
        int id = 0;
        if(activity != null){
            String name = activity;
            // Example: "Session Details" fails every earlier test and stops at the "Session
            // Detail" test with 20; "Floorplan" is tested before "Map List", so a name holding
            // both gives 37.
            if (name.contains("AddToExpoPlan")) {
                id = 1;
            } else if (name.contains("RemoveFromExpoPlan")) {
                id = 2;
            } else if (name.contains("AddToItinerary")) {
                id = 4;
            } else if (name.contains("RemoveFromItinerary")) {
                id = 5;
            } else if (name.contains("ViewExpoPlan")) {
                id = 7;
            } else if (name.contains("Exhibitor List")) {
                id = 15;
            } else if (name.contains("Exhibitor Search")) {
                id = 16;
            } else if (name.contains("Exhibitor Profile") || name.contains("ExhibitorProfile")) {
                id = 17;
            } else if (name.contains("Session List")) {
                id = 18;
            } else if (name.contains("Session Search")) {
                id = 19;
            } else if (name.contains("Session Detail")) {
                id = 20;
            } else if (name.contains("Speaker List")) {
                id = 21;
            } else if (name.contains("Speaker Search")) {
                id = 22;
            } else if (name.contains("Speaker Profile")) {
                id = 23;
            } else if (name.contains("Video List")) {
                id = 33;
            } else if (name.contains("Video Detail")) {
                id = 35;
            } else if (name.contains("Floorplan")) {
                id = 37;
            } else if (name.contains("Map List")) {
                id = 36;
            } else if (name.contains("Login") && !name.contains("LoginUsing")) {
                id = 38;
            } else if (name.contains("Email") && !name.contains("LoginUsing")) {
                id = 40;
            } else if (name.contains("Call")) {
                id = 41;
            } else if (name.contains("URL Click Thru")) {
                id = 42;
            } else if (name.contains("ViewItinerary")) {
                id = 44;
            } else if (name.contains("Splash")) {
                id = 45;
            } else if (name.contains("Dashboard")) {
                id = 46;
            } else if (name.contains("TrackList")) {
                id = 47;
            } else if (name.contains("Logout")) {
                id = 48;
            } else if (name.contains("Sync")) {
                id = 49;
            } else if (name.contains("TwitterList")) {
                id = 50;
            } else if (name.contains("TwitterDetail")) {
                id = 51;
            } else if (name.contains("BuzzList")) {
                id = 52;
            } else if (name.contains("BuzzDetail")) {
                id = 53;
            } else if (name.contains("LoginUsingBadgeEcode")) {
                id = 55;
            } else if (name.contains("LoginUsingEmailPassword")) {
                id = 56;
            }
        }
        // 0 doubles as the no-match result, which getActivityName turns into "IDNumberNotFound".
        return id;
    }

    /**
     * Reverse lookup by exact id. Unlisted ids, including 33 and 35 from getActivityID, give
     * "IDNumberNotFound". Names for 20 and 23 end in "Details"; "Session Details" maps back to 20
     * through getActivityID.
     */
    public static String getActivityName(int activityID){
        String name = "";
        switch (activityID)
        {
            case 1:
                name = "AddToExpoPlan";
                break;
            case 2:
                name = "RemoveFromExpoPlan";
                break;
            case 4:
                name = "AddToItinerary";
                break;
            case 5:
                name = "RemoveFromItinerary";
                break;
            case 7:
                name = "ViewExpoPlan";
                break;
            case 15:
                name = "Exhibitor List";
                break;
            case  16:
                name = "Exhibitor Search";
                break;
            case 17:
                name = "Exhibitor Profile";
                break;
            case 18:
                name = "Session List";
                break;
            case 19:
                name = "Session Search";
                break;
            case 20:
                name = "Session Details";
                break;
            case 21:
                name = "Speaker List";
                break;
            case 22:
                name = "Speaker Search";
                break;
            case 23:
                name = "Speaker Details";
                break;
            case  36:
                name = "Map List";
                break;
            case  37:
                name = "Floorplan";
                break;
            case 38:
                name = "Login";
                break;
            case 40:
                name = "Email";
                break;
            case 41:
                name = "Call";
                break;
            case 42:
                name = "URL Click Thru";
                break;
            case 44:
                name = "ViewItinerary";
                break;
            case 45:
                name = "Splash";
                break;
            case 46:
                name = "Dashboard";
                break;
            case 47:
                name = "TrackList";
                break;
            case 48:
                name = "Logout";
                break;
            case 49:
                name = "Sync";
                break;
            case 50:
                name = "TwitterList";
                break;
            case 51:
                name = "TwitterDetail";
                break;
            case 52:
                name = "BuzzList";
                break;
            case 53:
                name = "BuzzDetail";
                break;
            case 55:
                name = "LoginUsingBadgeEcode";
                break;
            case 56:
                name = "LoginUsingEmailPassword";
                break;
            default:
                name = "IDNumberNotFound";
                break;

        }
        return name;
    }

    /**
     * Writes every field except LogID as column values; LogID only selects the row to update.
     * Failures are logged and swallowed, so callers get no signal, and the handler is closed in
     * finally on every path.
     */
    public void Save()
    {
        //creating new Database class object
        AnalyticsDataHandler objDataHandler = new AnalyticsDataHandler(context);
        try{
            ContentValues data = new ContentValues();
            data.put("ActivityID", ActivityID);
            data.put("Value", Value);
            data.put("Referrer", Referrer);
            data.put("BoothID", BoothID);
            data.put("CoID", CoID);
            data.put("SessionID", SessionID);
            data.put("IsSynced", IsSynced);

            // Binds the update's "LogID=?" placeholder; LogID 12 becomes {"12"}.
            String[] logIDString = {LogID.toString()};

            //The record exists update it with the passed parameters
            if(LogID > 0){
                try {
                    objDataHandler.update("Analytics", data, "LogID=?", logIDString );
                } catch (Exception e) {
                    //update failed.
                    Log.e("Analytics Save()", "Update failed for record with LogID= " + LogID.toString());
                }
                Log.d("Analytics Save()", "Updated local Analytics Databse Record with LogID= " + LogID.toString());
            }else{
                //new record insert
                try {
                    objDataHandler.insert("Analytics", data);
                }catch (Exception e) {
                    //insert failed
                    Log.e("Analytics Save()", "Insert failed for record with LogID= " + LogID.toString());
                }
                Log.d("Analytics Save()", "Inserted New Activity Record into local Analytics Databse");

            }

        }
        catch(Exception e){
            // Catches failures outside the inner tries, such as while building the ContentValues
            // or the selection array.
            Log.e("SQL call", "Error executing SQL: "+e.getMessage(), e);
        }
        finally{
            //close the database connection
            objDataHandler.close();
        }
    }

    /**
     * Returns unsynced rows in cursor order. The list is empty when the query throws, yields no
     * cursor or matches nothing.
     */
    public static ArrayList<Analytics> getList()
    {
        //Creates object for database access
        AnalyticsDataHandler objDataHandler = new AnalyticsDataHandler(context);
        Cursor myCursor = null;

        ArrayList<Analytics> alist = new ArrayList<>();

        try{
            // An exception is printed and leaves myCursor null, which the check below turns into
            // an empty result.
            myCursor = objDataHandler.executeSql("SELECT * FROM Analytics WHERE IsSynced = 0");
        }catch (Exception e) {
            e.printStackTrace();
        }

        //move the result pointer to first row and store data into arrylist
        if(myCursor != null && myCursor.moveToFirst())
        {
            do
            {
                Analytics analyticsPH = new Analytics();
                // Columns are looked up by name on each row; Value and Referrer come back null for
                // NULL columns, unlike the constructor's empty strings.
                analyticsPH.LogID = myCursor.getInt(myCursor.getColumnIndex("LogID"));
                analyticsPH.ActivityID = myCursor.getInt(myCursor.getColumnIndex("ActivityID"));
                analyticsPH.Value = myCursor.getString(myCursor.getColumnIndex("Value"));
                analyticsPH.BoothID = myCursor.getInt(myCursor.getColumnIndex("BoothID"));
                analyticsPH.CoID = myCursor.getInt(myCursor.getColumnIndex("CoID"));
                analyticsPH.SessionID = myCursor.getInt(myCursor.getColumnIndex("SessionID"));
                analyticsPH.Referrer = myCursor.getString(myCursor.getColumnIndex("Referrer"));
                analyticsPH.IsSynced = myCursor.getInt(myCursor.getColumnIndex("IsSynced"));
                alist.add(analyticsPH);
            }
            while(myCursor.moveToNext());
        }
        // The cursor and then the handler are closed once the rows are copied, so the returned
        // instances hold no database resources.
        if (myCursor != null) {
            myCursor.close();
        }
        objDataHandler.close();
        return alist;
    }

}
