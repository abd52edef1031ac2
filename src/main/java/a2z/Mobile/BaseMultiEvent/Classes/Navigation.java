/*
 * Holds one entry of the app's navigation menu and offers static lookups over the menu list that
 * NavigationAdapter.getList() returns. Every search below walks that list from the start, so the
 * first item whose IsDefault() is "1", or whose screen name matches, wins. The default item's
 * screen name is mapped to a full class name through Config.FULL_CLASS_NAME_MAP.
 * getDefault(Context, String) turns that name into a launch Intent, falling back to MainActivity
 * when no item is default or its screen cannot be turned into a class.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.ListAdapters.NavigationAdapter;
import a2z.Mobile.BaseMultiEvent.MapListActivity;
import a2z.Mobile.BaseMultiEvent.activities.MainActivity;
import a2z.Mobile.BaseMultiEvent.constants.Config;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

public class Navigation {
    private Integer _NavID;
    private String _Name;
    private int _ImageResourceID;
    private String _ImageURL;
    private String _ImageName;
    private Integer _SortOrder;
    private String _ScreenName;
    private String _AdditionalInfo;
    private String _FontAwesomeIconName;
    private String _isDefault;

    public boolean imageDownloaded;

    public Integer NavID() { return _NavID; }
    public String Name() { return _Name; }
    public String ScreenName() { return _ScreenName; }
    public String AdditionalInfo() { return _AdditionalInfo; }

    public int imageResID() { return _ImageResourceID; }
    public void UpdateImageResID(int newID) { _ImageResourceID = newID; }

    public String ImageName() { return _ImageName; }

    public String FontAwesomeIconName() { return _FontAwesomeIconName; }

    public String ImageURL() { return _ImageURL; }
    public Integer SortOrder() { return _SortOrder; }
    public String IsDefault() { return _isDefault; }

    /**
     * Sets every field to an empty string or zero, with two exceptions: _ImageURL gets a fixed
     * base address and _isDefault stays null.
     */
    public Navigation() {
        _NavID=0;
        _Name="";
        _ImageResourceID = 0;
        _ImageURL="http://www.host.example/mobileinterface/2131165269/";
        _ImageName="";
        _SortOrder = 0;
        _ScreenName="";
        _AdditionalInfo="";
        _FontAwesomeIconName = "";
        imageDownloaded=false;
    }

    /**
     * Image name, URL, icon name and _isDefault are not set here and stay null.
     */
    public Navigation(Integer navID, String displayName, int resID, int sort){
        _NavID=navID;
        _Name=displayName;
        _ImageResourceID = resID;
        _SortOrder=sort;
        _ScreenName = "";
        _AdditionalInfo="";
        imageDownloaded=false;
    }

    public Navigation(Integer navID, String displayName, int resID, int sort, String screenName, String additionalInfo){
        _NavID=navID;
        _Name=displayName;
        _ImageResourceID = resID;
        _SortOrder=sort;
        _ScreenName = screenName;
        _AdditionalInfo=additionalInfo;
        imageDownloaded=false;
    }

    /**
     * The only constructor that sets _isDefault, which every default-item lookup below compares
     * with "1".
     */
    public Navigation(Integer navID, String displayName, String imageName, int resID, int sort, String screenName, String additionalInfo, String fontAwesomeIconName, String isDefault){
        _NavID=navID;
        _Name=displayName;
        _ImageName=imageName;
        _ImageResourceID = resID;
        _SortOrder=sort;
        _ScreenName = screenName;
        _AdditionalInfo=additionalInfo;
        _FontAwesomeIconName = fontAwesomeIconName;
        imageDownloaded=false;
        _isDefault = isDefault;
    }

    // get the list of menu item
    public static ArrayList<Navigation> getList(){

        return NavigationAdapter.getList();
    }

    /**
     * Returns the class name mapped to the first default item's screen name, or the one mapped to
     * "LiveFeed" when none is default; an unmapped screen name gives null.
     */
    public static  String getDefault(){
        ArrayList<Navigation> list = NavigationAdapter.getList();

        for (Navigation navItem : list) {
            if(navItem.IsDefault().equals("1")){
                return Config.FULL_CLASS_NAME_MAP.get(navItem.ScreenName());
            }
        }

        return Config.FULL_CLASS_NAME_MAP.get("LiveFeed");
    }

    public static Intent getDefault(Context ctx, String referrer) {
        ArrayList<Navigation> list = NavigationAdapter.getList();
        Intent myIntent = null;
        for (Navigation navItem : list) {
            if(navItem.IsDefault().equals("1")){
                try {
                    // With 3 stored maps the map list screen opens; with 1 or 0 the single SVG map
                    // screen opens, and only the list case sends an analytics event.
                    if (navItem.ScreenName().equals("Maps")) {
                        ArrayList<Map> mapList = new ArrayList<Map>();
                        mapList = Map.getList();

                        if (mapList.size() > 1) {
                            ChirpEGoogleAnalytics.sendEvent("", "MAP_LIST", "BaseDrawerActivity", 0, 0, 0, "EventHome");
                            myIntent = new Intent(ctx, MapListActivity.class);
                        } else {
                            myIntent = new Intent(ctx, SVGActivity.class);
                        }
                    } else {
                        // The screen name is turned into a class through the config map. An
                        // unmapped name or unknown class drops to MainActivity in the catch below.
                        Class startUpActivity = Class.forName(Config.FULL_CLASS_NAME_MAP.get(navItem.ScreenName()));
                        myIntent = new Intent(ctx, startUpActivity);
                        // A null or empty AdditionalInfo adds no ContentUrl extra.
                        if (!TextUtils.isEmpty(navItem.AdditionalInfo()))
                            myIntent.putExtra("ContentUrl", navItem.AdditionalInfo());
                    }
                } catch (ClassNotFoundException | NullPointerException e) {
                    e.printStackTrace();
                    myIntent = new Intent(ctx, MainActivity.class);
                }
                // Only the first item marked "1" is used.
                break;
            }
        }
        // Still null only when no item is marked default.
        if(myIntent == null){
            myIntent = new Intent(ctx,MainActivity.class);
        }

        // carry selfNavItemId, title and referrer through to the subsequent pages/code
        myIntent.putExtra("Referrer", referrer);
        // getDefaultItemId rescans the list and returns the index of the same first default item,
        // or 0 if none.
        myIntent.putExtra("selfNavItemId", Navigation.getDefaultItemId());
        myIntent.putExtra("title", AppSettings.get().getTitleText());

        return myIntent;
    }

    /**
     * Same lookup and fallback as getDefault() with no arguments.
     */
    public static String getDefaultName(){
        ArrayList<Navigation> list = NavigationAdapter.getList();
        for (Navigation navItem : list) {
            if(navItem.IsDefault().equals("1")){
                return Config.FULL_CLASS_NAME_MAP.get(navItem.ScreenName());
            }
        }

        return Config.FULL_CLASS_NAME_MAP.get("LiveFeed");
    }

    /**
     * For [A, B marked "1", C] this returns 1; with no default item it returns 0, the same value
     * as when A is the default.
     */
    public static int getDefaultItemId(){
        ArrayList<Navigation> list = NavigationAdapter.getList();
        for (int i = 0 ; i<list.size();i++) {
            if(list.get(i).IsDefault().equals("1")){
                return i;
            }
        }

        return 0;
    }

    // gets the numeric list index of the item
    public static int getItemIdforItem(String screenName){
        ArrayList<Navigation> list = NavigationAdapter.getList();
        for (int i = 0 ; i<list.size();i++) {
            if(list.get(i).ScreenName().equals(screenName)){
                return i;
            }
        }

        return 0;
    }

    // get the name of the item in the menu
    public static String getNameforItem(String screenName){

        ArrayList<Navigation> list = NavigationAdapter.getList();
        for (int i = 0 ; i<list.size();i++) {
            if(list.get(i).ScreenName().equals(screenName)){
                return list.get(i).Name();
            }
        }

        return "Activity";
    }

}
