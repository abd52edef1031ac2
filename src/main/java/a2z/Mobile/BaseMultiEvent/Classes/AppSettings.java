/*
 * Holds the event app's settings as one shared AppSettings object loaded from two tables of the
 * app's database. getAppSettings reads every name/value pair from AppSettings and image names from
 * Interface, then copies them into the singleton. Each call to it runs all those queries again,
 * while get loads only the first time. Boolean settings are parsed from text, and the splash
 * duration is converted from seconds to milliseconds. doIntegrityCheckForEventId repeats the
 * event-id lookup but lets database errors reach the caller.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import net.sqlcipher.database.SQLiteException;

/**
 * The IMAGE_TYPE_ constants are InterfaceName keys in the Interface table, and the other String
 * constants are MyName keys in the AppSettings table, all used by getAppSettings.
 */
public class AppSettings {
	public static final String IMAGE_TYPE_SPLASH = "Splash";
	public static final String IMAGE_TYPE_BANNER = "Banner";
    public static final String IMAGE_TYPE_MASTHEAD = "Masthead";
	public static final String IMAGE_TYPE_BACKGROUND = "Welcome";
	public static final String TWITTER_VALUE = "EventTwitterHashTag";
	public static final String TITLE_TEXT = "TitleText";
	public static final String GOOGLE_ANALYTICS_UA_CODE = "GoogleAnalyticsID";
	public static final String DBGUID = "DBGUID";
	public static final String EXTERNAL_EVENT_ID = "ExternalEventId";
	public static final String CHIRPE_EVENT_ID = "EventId";
	public static final String EVENT_DESCRIPTION = "EventDescription";
	public static final String NAV_TEXT_COLOR = "ClientLabelTextColor";
	public static final String APP_NAME = "AppName";
	public static final String THEME_COLOR = "ThemeColor";
	public static final String AD_ENABLED = "EnableAds";
	public static final String PRIVATE_EVENT = "PrivateEvent";
	public static final String LIVE_FEED_URL = "LiveTwitterUrl";
	public static final String SESSION_QNA_URL = "SessionQAUrl";
    public static final String SPLASH_SCREEN_DURATION = "SplashScreenDuration";
	public static final String IS_365_EVENT = "Is365Event";
	public static final String OPEN_NAV_DRAWER = "OpenNavDrawer";
    public static final String HOME_OPEN_NAV_DRAWER = "HomeOpenNavDrawer";

	private String splashImage;
	private String twitterHashTag;
	private String googleAnalyticsUACode;
	private String bannerImage;
	private String backgroundImage;
	private String MastheadImage;
	private String appName;
	private String dbguid;
	private String externalEventId;
	private String chirpeEventId;
	private String eventDescription;
	private String navTextColor;
	private String themeColor;
	private String sessionQnAUrl;
	private String liveFeedUrl;
	private String titleText;
    private long splashScreenDuration;
	private boolean isPrivateEvent = false;
	private boolean isAdEnabled = false;
	private boolean is365Event = false;
	private boolean openNavDrawer = false;
    private boolean homeOpenNavDrawer = false;
	
	private static DataHandler mDataHandler;

	private static AppSettings singleton = null;

	/**
	 * Private so instances come only from get or getAppSettings, which share the static singleton.
	 */
	private AppSettings() {}

	/**
	 * Builds and loads the settings only when none exist yet; later calls return the cached object
	 * without touching the database, unlike getAppSettings which always reloads.
	 */
	public static AppSettings get() {
		if (singleton == null)
			singleton = getAppSettings();
		return singleton;
	}
	
	

	public String getSplashImage() {
		return splashImage;
	}

	public void setSplashImage(String splashImage) {
		this.splashImage = splashImage;
	}


	public String getBannerImage() {
		return bannerImage;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}

    public String getMastheadImage() {
        return MastheadImage;
    }

    public void setMastheadImage(String mastheadImage) {
        MastheadImage = mastheadImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getGoogleAnalyticsUACode() {
		return googleAnalyticsUACode;
	}

	public void setGoogleAnalyticsUACode(String googleAnalyticsUACode) {
		this.googleAnalyticsUACode = googleAnalyticsUACode;
	}

	/**
	 * Lowercases and turns hyphens into underscores, e.g. "My-Event" becomes "my_event"; null and
	 * the empty string are returned unchanged.
	 */
	public static String toAndroidSafeName(String name) {
		if(name!= null && !name.equals(""))
			return name.toLowerCase().replace("-", "_");
		else
			return name;
		
	}



	public String getTwitterHashTag() {
		return twitterHashTag;
	}

	public void setTwitterHashTag(String twitterHashTag) {
		this.twitterHashTag = twitterHashTag;
	}

	public String getDbguid() {
		return dbguid;
	}

	public void setDbguid(String dbguid) {
		this.dbguid = dbguid;
	}
	
	public String getExternalEventId() {
        return externalEventId;
    }

    public void setExternalEventId(String externalEventId) {
        this.externalEventId = externalEventId;
    }

    public String getChirpeEventId() {
		return chirpeEventId;
	}

	public void setChirpeEventId(String chirpeEventId) {
        this.chirpeEventId = chirpeEventId;
    }

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public String getNavTextColor() {
		return navTextColor;
	}

	public void setNavTextColor(String navTextColor) {
		this.navTextColor = navTextColor;
	}

	public String getAppName() {
		return appName;
	}
	
	public String getLiveFeedUrl() {
		return liveFeedUrl;
	}

	public String getSessionQnAUrl() {
		return sessionQnAUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isPrivateEvent() {
		return isPrivateEvent;
	}

	public void setPrivateEvent(boolean isPrivateEvent) {
		this.isPrivateEvent = isPrivateEvent;
	}

	/**
	 * Parses the stored text with Color.parseColor, e.g. "#FF0000"; any exception from parsing,
	 * including one for an unset value, falls back to the theme_primary color resource.
	 */
	public int getThemeColor(Context context) {
        int intThemeColor;
		try
		{
			intThemeColor = Color.parseColor(themeColor);
		}
		catch (Exception e)
		{
			intThemeColor = context.getApplicationContext().getResources().getColor(R.color.theme_primary);
		}
        return intThemeColor ;
	}

    public String getThemeColorStr() { return themeColor; }

    public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setThemeColorStr(String themeColor) {
		this.themeColor = themeColor;
	}

	public boolean isAdEnabled() {
		return isAdEnabled;
	}

	public void setAdEnabled(boolean isAdEnabled) {
		this.isAdEnabled = isAdEnabled;
	}

	public void setLiveFeedUrl(String liveFeedUrl) {
		this.liveFeedUrl = liveFeedUrl;
	}

	public void setSessionQnAUrl(String sessionQnAUrl) {
		this.sessionQnAUrl = sessionQnAUrl;
	}

    public long getSplashScreenDuration() {
        return splashScreenDuration;
    }

    private void setIs365Event(boolean blnIs365Event)
    {
        is365Event = blnIs365Event;
    }

    public boolean getIs365Event()
    {
        return is365Event;
    }

    private void setOpenNavDrawer(boolean blnOpenNavDrawer)
    {
        openNavDrawer = blnOpenNavDrawer;
    }

    public boolean getOpenNavDrawer()
    {
        return openNavDrawer;
    }

    public boolean isHomeOpenNavDrawer() {
        return homeOpenNavDrawer;
    }

    /**
     * Returns this so the call can be chained.
     */
    public AppSettings setHomeOpenNavDrawer(boolean homeOpenNavDrawer) {
        this.homeOpenNavDrawer = homeOpenNavDrawer;return this;
    }

    public void setSplashScreenDuration(long splashScreenDuration) {
        this.splashScreenDuration = splashScreenDuration;
    }

    /**
     * Looks up one value by MyName in the AppSettings table and returns "" when there is no row,
     * the value is NULL, the cursor is null or an SQLiteException occurs, so callers always get a
     * non-null String.
     */
    public static String getStringFromDB(String strName) {
        DataHandler dataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        String strReturn = "";
        Cursor myCursor = null;
        try {
            String strSQL = "SELECT MyValue FROM AppSettings";
            // Escape single quotes so the name stays a literal
            String strWhereClause = " WHERE MyName='" + String.valueOf(strName).replace("'", "''") + "'";
            strSQL += strWhereClause;
            myCursor = dataHandler.executeSql(strSQL);
            if(null != myCursor)
            {
                if(myCursor.moveToFirst()) {
                    // Every matching row is read, so when several rows share a name the last one
                    // returned wins.
                    do {
                        strReturn = myCursor.getString(myCursor.getColumnIndex("MyValue"));
                        if(null == strReturn)
                            strReturn = "";
                    } while(myCursor.moveToNext());
                }
                myCursor.close();
            }
        }
        catch (SQLiteException ex) {
            if(null != myCursor)
                myCursor.close();
        }
        return strReturn;
    }

    /**
     * Returns the InterfaceImageName for one InterfaceName, or "" if no row matches or the query
     * fails; unlike getStringFromDB, a NULL column value is passed back as null.
     */
    public static String getImageFromDB(String strType)
    {
        String strReturn = "";
        DataHandler dataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try
        {
            String strSQL = "SELECT InterfaceImageName FROM Interface";
            // Escape single quotes so the type stays a literal
            String strWhereClause = " WHERE InterfaceName='" + String.valueOf(strType).replace("'", "''") + "'";
            strSQL += strWhereClause;
            try
            {
                Cursor myCursor = dataHandler.executeSql(strSQL);
                if(null != myCursor)
                {
                    if(myCursor.moveToFirst()) {
                        do {
                            // As with getStringFromDB, the last matching row wins when there are
                            // several.
                            strReturn = myCursor.getString(myCursor.getColumnIndex("InterfaceImageName"));
                        } while(myCursor.moveToNext());
                    }
                    myCursor.close();
                }
            }
            catch (SQLiteException ex) {
                ex.printStackTrace();
            }

        }
        catch (SQLiteException ex) {
        	
        }

        return strReturn;
    }

	/**
	 * Reuses the existing singleton if present, otherwise creates it, and overwrites all of its
	 * fields from the database on every call.
	 */
	public static AppSettings getAppSettings() {
        if (singleton == null)
            singleton = new AppSettings();
        String strSplashImageName = AppSettings.getImageFromDB(IMAGE_TYPE_SPLASH);
        String strBannerImageName = AppSettings.getImageFromDB(IMAGE_TYPE_BANNER);
        String strMastheadImage = AppSettings.getImageFromDB(IMAGE_TYPE_MASTHEAD);
        String strBackgroundImageName = AppSettings.getImageFromDB(IMAGE_TYPE_BACKGROUND);
		String strTwitterValue = AppSettings.getStringFromDB(AppSettings.TWITTER_VALUE);
		String strGoogleAnalyticsUACode = AppSettings.getStringFromDB(AppSettings.GOOGLE_ANALYTICS_UA_CODE);
		String strDBGuid = AppSettings.getStringFromDB(AppSettings.DBGUID);
        String strExternalEventId = AppSettings.getStringFromDB(AppSettings.EXTERNAL_EVENT_ID);
        String strEventId = AppSettings.getStringFromDB(AppSettings.CHIRPE_EVENT_ID);
        String strEventDescription = AppSettings.getStringFromDB(AppSettings.EVENT_DESCRIPTION);
        String strNavTextColor = AppSettings.getStringFromDB(AppSettings.NAV_TEXT_COLOR);
        String strAppName = AppSettings.getStringFromDB(AppSettings.APP_NAME);
        String strThemeColor = AppSettings.getStringFromDB(AppSettings.THEME_COLOR);
		String strTitleText = AppSettings.getStringFromDB(AppSettings.TITLE_TEXT);
        String strEnabledAds = AppSettings.getStringFromDB(AppSettings.AD_ENABLED);
        String strPrivateEvent = AppSettings.getStringFromDB(AppSettings.PRIVATE_EVENT);
        String strLiveFeedUrl = AppSettings.getStringFromDB(AppSettings.LIVE_FEED_URL);
        String strSessionQnAUrl = AppSettings.getStringFromDB(AppSettings.SESSION_QNA_URL);
        String strSplashScreenDuration = AppSettings.getStringFromDB(AppSettings.SPLASH_SCREEN_DURATION);
        String strIs365Event = AppSettings.getStringFromDB(AppSettings.IS_365_EVENT);
        String strOpenNavDrawer = AppSettings.getStringFromDB(AppSettings.OPEN_NAV_DRAWER);
        String strHomeOpenNavDrawer = AppSettings.getStringFromDB(AppSettings.HOME_OPEN_NAV_DRAWER);
        // getImageFromDB can return null for a NULL column, so these three image names are turned
        // into "" before being stored.
        if(null == strSplashImageName) { strSplashImageName = ""; }
        singleton.setSplashImage(strSplashImageName);
        if(null == strBackgroundImageName) { strBackgroundImageName = ""; }
        singleton.setBackgroundImage(strBackgroundImageName);
        if(null == strBannerImageName) { strBannerImageName = ""; }
        singleton.setBannerImage(strBannerImageName);
        singleton.setMastheadImage(strMastheadImage);
        singleton.setTwitterHashTag(strTwitterValue);
        singleton.setGoogleAnalyticsUACode(strGoogleAnalyticsUACode);
        singleton.setDbguid(strDBGuid);
        singleton.setExternalEventId(strExternalEventId);
        singleton.setChirpeEventId(strEventId);
        singleton.setEventDescription(strEventDescription);
        singleton.setNavTextColor(strNavTextColor);
        singleton.setAppName(strAppName);
        singleton.setThemeColorStr(strThemeColor);
        singleton.setTitleText(strTitleText);
        // getStringFromDB returns "" rather than null, so toLowerCase gets a string here;
        // Boolean.parseBoolean yields true only for "true", so a missing setting reads as false.
        singleton.setAdEnabled(Boolean.parseBoolean(strEnabledAds.toLowerCase()));
        singleton.setPrivateEvent(Boolean.parseBoolean(strPrivateEvent.toLowerCase()));
        singleton.setLiveFeedUrl(strLiveFeedUrl);
        singleton.setSessionQnAUrl(strSessionQnAUrl);
        singleton.setIs365Event(Boolean.parseBoolean(strIs365Event.toLowerCase()));
        singleton.setOpenNavDrawer(Boolean.parseBoolean(strOpenNavDrawer.toLowerCase()));
        singleton.setHomeOpenNavDrawer(Boolean.parseBoolean(strHomeOpenNavDrawer.toLowerCase()));
        // A missing setting reads as "", which Double.parseDouble
        // rejects with NumberFormatException, so this row has to exist.
        singleton.setSplashScreenDuration((long) (Double.parseDouble(strSplashScreenDuration) * 1000));
		return singleton;
	}
	
	/**
	 * Runs the same event-id lookup as getStringFromDB(CHIRPE_EVENT_ID) but closes the cursor and
	 * rethrows SQLiteException, so callers can tell an unreadable database from an empty value.
	 */
	public static String doIntegrityCheckForEventId() throws SQLiteException
	{
		DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        String strReturn = "";
		Cursor myCursor = null;
        try {
			String strSQL = "SELECT MyValue FROM AppSettings";
			// The key is the fixed constant "EventId", so no quote escaping is applied here.
			String strWhereClause = " WHERE MyName='" + AppSettings.CHIRPE_EVENT_ID + "'";
			strSQL += strWhereClause;
			myCursor = objDataHandler.executeSql(strSQL);
            if(null != myCursor)
            {
                if(myCursor.moveToFirst()) {
                    do {
                        // NULL becomes "", and with several matching rows the last one wins.
                        strReturn = myCursor.getString(myCursor.getColumnIndex("MyValue"));
                        if(null == strReturn)
                            strReturn = "";
                    } while(myCursor.moveToNext());
                }
                myCursor.close();
            }
		}
		catch (SQLiteException ex) {
            if(null != myCursor)
                myCursor.close();
			throw ex;
		}
        return strReturn;
    }
}
