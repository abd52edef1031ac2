/*
 * Process-wide Application object that creates and holds services shared by every screen, reached
 * through the static getApp. onCreate stores the instance, loads the SQLCipher native libraries,
 * reads the default preferences, configures the Twitter client and restores a saved access token.
 * It then builds two Gson/Retrofit pairs against one endpoint, one using the array records factory
 * and one the single-record factory. The Volley queue, analytics tracker, app settings and data
 * handler are instead created on their first getter call and cached in fields. It also keeps the
 * current-page and referrer strings that activities read and update while navigating.
 */
package a2z.Mobile.BaseMultiEvent.base;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.DataHandler;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.rest.A2ZRecordsAdapterFactory;
import a2z.Mobile.BaseMultiEvent.rest.A2ZRecordsArrayAdapterFactory;
import a2z.Mobile.BaseMultiEvent.test.ConstantValues;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.sqlcipher.database.SQLiteDatabase;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class A2zApplication extends Application {

    /**
     * Assigned in onCreate, so getApp returns null if called before the application has been
     * created.
     */
    private static A2zApplication sApp;

    private static final String LOG_TAG = "A2zApplication";
    private AppSettings mAppSettings;
    private DataHandler mChirpEDataHandler;
    private Tracker mGaTracker;
    private GoogleAnalytics mGaInstance;
    private TwitterFactory mTwitterFactory;
    private Twitter mTwitter;
    private RequestToken mTwitterRequestToken;
    /**
     * Reset to false on every start, separately from the logged-in preference read in
     * getTwitterRequestToken.
     */
    private boolean isTwitterUserLoggedIn;
    private AccessToken mTwitterAccessToken;
    //preferences to store values
    private SharedPreferences mPrefs;
    private String mCurrentPage;
    private String mReferrer;
    private RequestQueue mVolleyRequestQueue;

    private static boolean isHoneyCombOrAbove;


    public Palette getmEventPalette() {
        return mEventPalette;
    }

    /**
     * Returns this so calls can be chained; BaseActivity reads the palette to choose its color
     * swatch.
     */
    public A2zApplication setmEventPalette(Palette mEventPalette) {
        this.mEventPalette = mEventPalette;
        return this;
    }

    //color theme for events which will define each events color scheme
    private Palette mEventPalette;

    @Override
    public void onCreate() {

        // Runs first so the native libraries are loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this);

        // Stored before the rest of the setup so code run from here that calls getApp sees this
        // instance.
        sApp = this;

        // mPrefs must be set before initTwitter, because initTwitterUser reads the saved token
        // from it.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initTwitter();
        setTwitterUserLoggedIn(false);
        super.onCreate();

        // Two Gson instances are kept: one whose adapter factory handles record arrays and one
        // that handles single records.
        if (gsonArray == null) {
            gsonArray = new GsonBuilder()
                    .registerTypeAdapterFactory(new A2ZRecordsArrayAdapterFactory())
                    .create();
        }

        if (gsonSingle == null) {
            gsonSingle = new GsonBuilder()
                    .registerTypeAdapterFactory(new A2ZRecordsAdapterFactory())
                    .create();
        }

        // Both adapters share the endpoint from the string resource and differ only in the Gson
        // converter they use.
        if (restAdapterArray == null) {
            restAdapterArray = new RestAdapter.Builder()
                    .setEndpoint(getString(R.string.a2zExpoServiceUrl))
                    .setConverter(new GsonConverter(gsonArray))
                    .build();
        }

        if (restAdapterSingle == null) {
            restAdapterSingle = new RestAdapter.Builder()
                    .setEndpoint(getString(R.string.a2zExpoServiceUrl))
                    .setConverter(new GsonConverter(gsonSingle))
                    .build();
        }

    }

    RestAdapter restAdapterArray;
    RestAdapter restAdapterSingle;
    Gson gsonArray;
    Gson gsonSingle;

    public RestAdapter getRestAdapterArray() {
        return restAdapterArray;
    }

    public RestAdapter getRestAdapterSingle() {
        return restAdapterSingle;
    }

    /**
     * Each call builds a new factory and client, replacing mTwitter. Every URL is the host string
     * plus a fixed suffix, e.g. host + "oauth/authorize", so the host resource needs a trailing
     * slash.
     */
    private void initTwitter() {
        ConfigurationBuilder cb = new ConfigurationBuilder();
        Resources res = getResources();

        String twitterHost = res.getString(R.string.twitter_api_host);
        cb.setDebugEnabled(true)
                .setOAuthConsumerKey(res.getString(R.string.a2z_twitter_consumer_key))
                .setOAuthConsumerSecret(res.getString(R.string.a2z_twitter_consumer_secret))
                .setRestBaseURL(twitterHost + "1.1/").setOAuthRequestTokenURL(twitterHost + "oauth/request_token")
                .setOAuthAuthorizationURL(twitterHost + "oauth/authorize").setOAuthAccessTokenURL(twitterHost + "oauth/access_token")
                .setOAuthAuthenticationURL(twitterHost + "oauth/authenticate");

        mTwitterFactory = new TwitterFactory(cb.build());
        mTwitter = mTwitterFactory.getInstance();

        // Applies any saved access token to the newly built client.
        initTwitterUser();
    }


    /**
     * The first token obtained is cached and returned on later calls, so a different callback URL
     * passed later is ignored. When the preferences do not mark the user as logged in, the client
     * is rebuilt first. On a TwitterException the trace is printed and null is returned if no
     * token was cached, so the next call tries again.
     */
    public RequestToken getTwitterRequestToken(String twitterAuthCallbackURL) {
        if (mTwitterRequestToken == null) {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                if (!sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false)) {
                    initTwitter();
                }
                mTwitterRequestToken = mTwitter.getOAuthRequestToken(twitterAuthCallbackURL);

            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return mTwitterRequestToken;
    }

    public TwitterFactory getTwitterFactory() {
        return mTwitterFactory;
    }

    public Twitter getTwitter() {
        return mTwitter;
    }

    public static A2zApplication getApp() {
        return sApp;
    }

    private void initTwitterUser() {
        // A token counts only when the key exists and its stored value differs from "42"; a stored
        // "42" is treated like no token. The secret may come back null if its key is missing.
        if (mPrefs.contains(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN) && !mPrefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "42").equals("42")) {
            String token = mPrefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, null);
            String secret = mPrefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, null);
            mTwitterAccessToken = new AccessToken(token, secret);
            mTwitter.setOAuthAccessToken(mTwitterAccessToken);
        } else {
            mTwitterAccessToken = null;
        }
    }

    /**
     * commit writes synchronously; a null name or value is logged and nothing is saved.
     */
    public void setPreference(String name, String preference){
        if (name != null && preference != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(name, preference);
            editor.commit();
        } else {
            Log.w(LOG_TAG, "Problem saving preference: ");
        }
    }

    /**
     * Depends on getApp, so it needs onCreate to have run; it returns false when there is no
     * active network and true while connected or connecting.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return ((netInfo != null) && netInfo.isConnectedOrConnecting());
    }

    /**
     * Forces a settings reload. A tracker is created only for a non-empty UA code, and each
     * successful call sends an "appstart" event that starts a new session.
     */
    public void initGoogleAnalytics() {
        String googleAnalyticsUACode = this.getAppSettings(true).getGoogleAnalyticsUACode();
        if (googleAnalyticsUACode != null && !googleAnalyticsUACode.equals("")) {
            mGaTracker = GoogleAnalytics.getInstance(this).newTracker(googleAnalyticsUACode);
            ChirpEGoogleAnalytics.setTracker(mGaTracker);
            mGaTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("appstart").setNewSession().build());
        }
    }

    /**
     * If the UA code is empty the tracker stays null, so every call reloads settings and tries
     * again.
     */
    public Tracker getTracker() {
        if (mGaTracker == null) {
            initGoogleAnalytics();
        }
        return mGaTracker;
    }

    public boolean isTwitterUserLoggedIn() {
        return isTwitterUserLoggedIn;
    }

    public void setTwitterUserLoggedIn(boolean isTwitterUserLoggedIn) {
        this.isTwitterUserLoggedIn = isTwitterUserLoggedIn;
    }

    public void initAppSettings() {
        mAppSettings = AppSettings.getAppSettings();
    }

    /**
     * true forces a fresh load; false returns the cached settings, loading them only if none
     * exist.
     */
    public AppSettings getAppSettings(boolean init) {
        if (init || mAppSettings == null) {
            mAppSettings = AppSettings.getAppSettings();
        }
        return mAppSettings;
    }

    /**
     * The handler is replaced when none exists or when dbName is non-null and not a substring of
     * DataHandler.DB_NAME; a null dbName or a matching substring reuses the cached one.
     */
    public DataHandler getChirpEDataHandler(String dbName) {
        if (mChirpEDataHandler == null || (dbName != null && !DataHandler.DB_NAME.contains(dbName))) {
            if (dbName != null) {
                mChirpEDataHandler = new DataHandler(getApplicationContext(), dbName);
            } else {
                mChirpEDataHandler = new DataHandler(getApplicationContext());
            }
        }
        return mChirpEDataHandler;
    }

    public void setChirpEDataSource(DataHandler dataSource) {
        this.mChirpEDataHandler = dataSource;
    }

    public String getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * A null value or one equal to the current referrer is ignored, leaving the previous page in
     * place.
     */
    public void setCurrentPage(String currentPage) {
        if (currentPage != null && !currentPage.equals(getReferrer())) {
            this.mCurrentPage = currentPage;
        }
    }

    public String getReferrer() {
        return mReferrer;
    }

    public void setReferrer(String referrer) {
        this.mReferrer = referrer;
    }


    /**
     * Created on first request and reused; setVolleyRequestQueue can replace it.
     */
    public RequestQueue getVolleyRequestQueue() {
        if (mVolleyRequestQueue == null) {
            mVolleyRequestQueue = Volley.newRequestQueue(this);
        }
        return mVolleyRequestQueue;
    }

    public void setVolleyRequestQueue(RequestQueue volleyRequestQueue) {
        this.mVolleyRequestQueue = volleyRequestQueue;
    }


}
