/*
 * Drives an event dashboard: it builds a menu list from the navigation entries, sends each tapped
 * entry to another screen by its screen name, and switches between events. On creation it loads
 * the current event's local data, and refreshDisplay then fills the list, the banner and
 * background images, the last-sync text and the events button. Each onResume repeats the
 * background refresh (except right after onCreate), logs analytics, checks for a notification
 * target and resumes banner ads. A Timer started in onCreate pushes analytics every two minutes
 * until back is pressed or the activity is destroyed. Config values read through CFunctions, such
 * as currentEventID, ContactID and the 365 event keys, are the shared state that decide which
 * screens, images, menu options and event switches apply.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Map;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.Classes.UpdateChecker;
import a2z.Mobile.BaseMultiEvent.Controllers.AnalyticsController;
import a2z.Mobile.BaseMultiEvent.ListAdapters.NavigationAdapter;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.Utils.MemUtils;
import a2z.Mobile.BaseMultiEvent.Utils.PushNotificationUtil;
import a2z.Mobile.BaseMultiEvent.Views.AdView;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorListActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.BaseMultiEvent.planner.PlannerActivity;
import a2z.Mobile.BaseMultiEvent.products.ProductsListActivity;
import a2z.Mobile.BaseMultiEvent.qrscanner.QRScannerActivity;
import a2z.Mobile.BaseMultiEvent.schedule.ScheduleActivity;
import a2z.Mobile.BaseMultiEvent.schedule.TrackListActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerListActivity;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.DownloadAndSaveFileTask;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;
import a2z.Mobile.BaseMultiEvent.web.ContentPageActivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener of its own navigation list; refreshNavigationList registers it each
 * time the adapter is rebuilt.
 */
public class NavigationActivity extends FragmentActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "NavigationActivity";

	/**
	 * Request code passed when the login screen is started for a result from the options menu.
	 */
	public final static int REQUEST_CODE = 0;

	/**
	 * Static values set in every onCreate; baseContext is later read by the analytics timer task
	 * and the walking-map dialog, which run outside the activity's own methods.
	 */
	public static String PACKAGE_NAME;
	public static Context baseContext;
	/**
	 * Filled by refreshNavigationList; its indexes match the list view positions that onItemClick
	 * receives, so the two must come from the same getList call.
	 */
	private ArrayList<Navigation> navigationList;

	private ImageView mBannerImageView;
	private ImageView mBackgroundImageView;
	private AdView mBannerAdView;

	private Timer syncAnalyticsTimer;

	private View mBannerWrapper;
	
	private String mReferrer;
	
	/**
	 * True only between onCreate and the first onResume, which lets onResume skip the background
	 * refresh that refreshDisplay has already done.
	 */
	private boolean mIsOnCreate;
	private boolean mIsPausing;
	/**
	 * Set from a string resource: "0" means central multi-event mode, and any other value means
	 * single-event.
	 */
	private boolean mIsChirpECentral;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before the first onResume runs, which reads it once and then clears it.
		mIsOnCreate = true;
		
		mIsChirpECentral = getString(R.string.is_single_event).equals("0") ? true : false;
		
		PACKAGE_NAME = getApplicationContext().getPackageName();

		baseContext = getBaseContext();
		
		Intent intent = getIntent();

		// The same check runs again in onResume; launchFromNotification removes the "target" extra
		// after launching, so that second call does not open the buzz list a second time.
		if (intent.hasExtra("target")) 
		{
			launchFromNotification(intent);
		}

		// requestWindowFeature has to be called before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);

		// Loads the data for the stored current event before initImages and refreshDisplay build
		// the list and images.
		A2zApplication.getApp().getChirpEDataHandler(null)
				.loadDatabaseWithoutNetwork(getApplicationContext(),CFunctions.getConfig(getApplicationContext(), "currentEventID"));

		// The image views have to be looked up before refreshDisplay, because refreshBackground
		// reaches displayImage, which draws into them.
		initImages();
		refreshDisplay();

		syncAnalyticsTimer = new Timer();
		TimerTask syncAnalyticsTask = new TimerTask() {

			@Override
			public void run() {
				// Each run creates a new AnalyticsController because one AsyncTask instance can be
				// executed only once.
				AnalyticsController task = new AnalyticsController();
				task.context = baseContext;
				task.execute();

				//----------------- Analytics Track Events
				ChirpEAnalytics.trackQueuedAnalyticsEvents(getApplicationContext());
			}
		};
		// The first run is 10 seconds after creation, then every 2 minutes, on the timer's own
		// thread rather than the UI thread. The timer is cancelled in onBackPressed and
		// onDestroy.
		syncAnalyticsTimer.schedule(syncAnalyticsTask, 10000, 120000);

		// Missing extras make getExtras return null, and a missing CheckForDBUpdate string makes
		// compareTo fail; the catch below absorbs both, so a launch from anywhere other than the
		// splash screen simply skips the update check.
		try {
			Bundle extras = getIntent().getExtras();
			if (extras.getString("Referrer") != null
					&& extras.getString("Referrer").compareTo("Splash") == 0
					&& extras.getString("CheckForDBUpdate").compareTo("true") == 0) {
				// get() waits for the update check to finish before its result is read; a true
				// first element triggers a database sync.
				boolean[] processSuccessful = new UpdateChecker(this)
				.execute().get();
				if (processSuccessful[0] == true) {
					CFunctions.SyncDatabase(this, false, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the views used by the image, background and banner-ad code; the banner ad view may be
	 * absent, which is why other methods null-check it.
	 */
	private void initImages() {
		mBannerWrapper = findViewById(R.id.bannerWrapper);
		mBannerImageView = (ImageView) findViewById(R.id.banner);
		mBackgroundImageView = (ImageView) findViewById(R.id.background);
		mBannerAdView = (AdView) findViewById(R.id.bannerAd);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses ad rotation while the screen is not in the foreground; resumeBannerAds restarts
		// it.
		if (mBannerAdView != null) {
			mBannerAdView.pause();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic analytics push; cancelling a Timer that onBackPressed has already
		// cancelled has no further effect.
		syncAnalyticsTimer.cancel();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Drops the image drawables while the activity is stopped; the next onResume reloads them
		// through refreshBackground because mIsOnCreate is false by then.
		mBannerImageView.setImageDrawable(null);
		mBackgroundImageView.setImageDrawable(null);
		
		mIsPausing = true;
	}

	@Override
	public void onResume() {
		super.onResume();			

		// Records the page the user came from as the app-wide referrer, which the analytics call
		// below reads back through getReferrer2.
		setReferrer(A2zApplication.getApp().getCurrentPage());
		
		// GOOGLE ANALYTICS
        ChirpEGoogleAnalytics.sendEvent("","DASHBOARD", "NavigationActivity", 0, 0, 0, "");

        // Chirpe analytics
        ChirpEAnalytics.trackAnalyticsEvent(this.getApplicationContext(), "Dashboard", this.getReferrer2(), "Dashboard", "Load", "");

        PushNotificationUtil.registerEventForPushNotifications(this);
        
		// Uses the current intent, which onNewIntent may have replaced, so a notification that
		// arrives while the dashboard is open is handled here.
		Intent intent = getIntent();
		launchFromNotification(intent);
		
		// After onCreate, refreshDisplay has already drawn everything, so only later resumes, such
		// as a return from another screen or an event switch, refresh the background, images and
		// sync time.
		if (!mIsOnCreate) {
			refreshBackground();
		}
		
		mIsOnCreate = false;
		
		resumeBannerAds();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent lets onResume's getIntent see the new extras; the list is
		// rebuilt because the current event may have changed.
		setIntent(intent);
		refreshDisplay();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// The row's label becomes the title of the opened screen, while the entry's ScreenName
		// picks the destination.
		TextView nav = (TextView) v.findViewById(R.id.navigation_menuName);
		String navText = nav.getText().toString();

		String screenName = navigationList.get(position).ScreenName();

	    // Each branch is a separate if rather than an else-if; since the names are distinct at
	    // most one matches, and an unknown screen name does nothing.
	    if (screenName.equals("Buzz"))
	        ShowBuzzList(navText);
	    if (screenName.equals("Content"))
        {
	        String title = navigationList.get(position).Name();
	        String info = navigationList.get(position).AdditionalInfo();
	        
	        String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");
	        
	        if (info.contains("a2z://BaseMultiEvent") || info.contains("intent://BaseMultiEvent")
	        		|| info.contains("a2z://Event" + eventId) || info.contains("intent://Event" + eventId)) {
	        	launchScreen(info.replace("Event" + eventId, "BaseMultiEvent").replace("intent:", "a2z:"), nav);
	        } else {
	        	ShowContentPage(title, info);
	        }
        }
	    if (screenName.equals("Documents"))
        {
            openDocument(navigationList.get(position).Name(), navigationList.get(position).AdditionalInfo());
        }
	    if ((screenName.equals("Event Info") || (screenName.equals("EventInfo"))))
	        ShowEventInfo(navText);
	    if (screenName.equals("Exhibitors"))
	        ShowExhibitorList(navText);
	    if (screenName.equals("Login"))
	        ShowLogin(navText);
	    if (screenName.equals("Maps"))
	        ShowMap(navText);
	    if (screenName.equals("MyNotes"))
	    	showMyNotes(navText);
		if (screenName.equals("Planner"))
			ShowPlanner(navText);
		if (screenName.equals("Schedule"))
			ShowSession(navText);
	    if (screenName.equals("Speakers"))
	        ShowSpeakerList(navText);
	    if (screenName.equals("Tracks"))
	        ShowTrackList(navText);
	    if (screenName.equals("Twitter"))
	        ShowTwitterFeed(navText);
	    if (screenName.equals("VideoGallery"))
	    	ShowVideoGallery(navText);
		if (screenName.equals("WalkingMap"))
	        ShowWalkingMap(navText);
		if (screenName.equals("Products"))
			showProductsList(navText);
		if (screenName.equals("Sync"))
	        ShowSync();
		if (screenName.equals("QRReader"))
			showQRScanner(navText);
		if (screenName.equals("Event")) {
			// For an Event entry, AdditionalInfo holds the id of the event to switch to.
			startEvent(navigationList.get(position).AdditionalInfo(), navigationList.get(position).Name(), false);

		}
	}
	
	private void startEvent(String eventId, String eventName, boolean isParent) {
		// The new event id is stored first, so the sync or splash screen started below works on
		// the new event.
		CFunctions.setConfig(getApplicationContext(), "currentEventID", eventId);

		{
            ChirpEGoogleAnalytics.sendEvent("","SYNC", "Dashboard", 0, 0, 0, "Dashboard");

            long newEventSyncTime = 0;
            boolean isEventDBFound = A2zApplication.getApp().getChirpEDataHandler(null)
            		.databaseExists(getApplicationContext(), eventId); 
            SharedPreferences eventPrefs = CFunctions.getEventConfig(this, eventId);
            if (eventPrefs != null) {
                // The stored value must be a decimal millisecond count; the default "0" counts as
                // never synced, and a non-numeric value makes parseLong throw.
                newEventSyncTime = Long.parseLong(eventPrefs.getString("LastSyncTime", "0"));
            }

            // Local data is reused only if the event's database exists and its last sync is later
            // than this fixed millisecond cutoff; otherwise the event needs a network sync, or a
            // network error is shown when offline.
            if (isEventDBFound && newEventSyncTime > 1428353815000L)
            {
            	String contactId = CFunctions.getConfig(this, "ContactID");
            	boolean isLocalDataSynced = CFunctions.isLocalDataSynced(getApplicationContext());
            	// Goes straight to the splash screen when nobody is logged in (ContactID null or
            	// "0"), when local changes are already synced, or when switching to the parent
            	// event; otherwise a logged-in user's data is synced first if possible.
            	if (contactId == null || contactId.equals("0") || isLocalDataSynced || isParent) {

            		startSplashActivity(eventId);
            		
            		// finish() removes this dashboard from the back stack, so back does not return
            		// to the previous event's dashboard.
            		finish();
            	} else {
                	if (CFunctions.IsInternetAvailable(this)) {
                		CFunctions.SyncDatabase(this, false, false);
                	} else{
                		startSplashActivity(eventId);
        	    		
        	    		finish();
                	}
                }
            }
            else
            {
            	if (CFunctions.IsInternetAvailable(this)) {
            		CFunctions.SyncDatabase(this, false, false);
            	} else{
                	CFunctions.ShowNetworkError(this);
                }
            }
        }	
	}
	
	/**
	 * The id is passed to the splash screen as the "eventId" extra, and the banner ad is reset so
	 * the next event's ads are loaded fresh.
	 */
	public void startSplashActivity(String customerID) {
		Intent myIntent = new Intent(this, SplashActivity.class);
		myIntent.putExtra("eventId", customerID);
		
		this.startActivity(myIntent);
		
		if (mBannerAdView != null) {
			mBannerAdView.reset();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare call; clearing it first stops items from piling up.
		// The items are added in the order Sync, Login, Logout, so index 1 is Login and index 2 is
		// Logout.
		menu.clear();
		menu.add("Sync");
		menu.add("Login");
		menu.add("Logout");		  
	
		// ContactID "0" means logged out, so only Login is enabled; any other id enables only
		// Logout.
		if (CFunctions.getConfig(this, "ContactID").compareTo("0") == 0) {
			menu.getItem(1).setEnabled(true);
			menu.getItem(2).setEnabled(false);
		} else {
			menu.getItem(1).setEnabled(false);
			menu.getItem(2).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// handle item selection
		if (item.getTitle().equals("Sync")) {
			if(CFunctions.IsInternetAvailable(this)){
				CFunctions.SyncDatabase(this, true, true);					
				Analytics.TrackEvent("Dashboard", "Dashboard", null);
			}
			else {
				CFunctions.ShowNetworkError(this);
			}					        	        
		} else if (item.getTitle().equals("Login")) {
			if(CFunctions.IsInternetAvailable(this)) {
				Intent myIntent;
				myIntent = new Intent(getBaseContext(), LoginActivity.class);
				myIntent.putExtra("Referrer", "Dashboard");
				try {
					// invalidateOptionsMenu exists only from Honeycomb on; older versions rebuild
					// the menu through onPrepareOptionsMenu the next time it opens.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						invalidateOptionsMenu();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivityForResult(myIntent, REQUEST_CODE);
			}	
			else{
				CFunctions.ShowNetworkError(this);
			}
		} else if (item.getTitle().equals("Logout")) {					
			CFunctions.Logout(getBaseContext());
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					invalidateOptionsMenu();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Analytics.TrackEvent("Dashboard", "Dashboard", null);
		}
		// Reports every item as handled, including titles that match none of the branches.
		return true;
	}

	// FUNCTIONS TO SHOW OTHER PAGES
	public void ShowExhibitorList(String title) {
        // GOOGLE ANALYTICS
        ChirpEGoogleAnalytics.sendEvent("","EXHIBITOR_LIST", "NavigationActivity", 0, 0, 0, "EventHome");
        
		Intent myIntent;
		myIntent = new Intent(this, ExhibitorListActivity.class);
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("title", title);
		this.startActivity(myIntent);
	}

	/**
	 * Picks the map screen: a list when there are several maps, otherwise the single map in the
	 * SVG viewer on Honeycomb and later, or in the floorplan screen before that.
	 */
	public void ShowMap(String title) {
		boolean isSVGSupported = MemUtils.isHoneycombOrAbove();
 
		ArrayList<Map> lstMapList = new ArrayList<Map>();

		lstMapList = Map.getList();		
		// With more than one map, the user picks from a list. Otherwise the single map opens
		// directly; with none, the map screen is opened without a map id.
		if (lstMapList.size() > 1)
		{
            // GOOGLE ANALYTICS
            ChirpEGoogleAnalytics.sendEvent("","MAP_LIST", "NavigationActivity", 0, 0, 0, "EventHome");

			Intent myIntent;
			myIntent = new Intent(this, MapListActivity.class);
			myIntent.putExtra("Referrer", "Dashboard");
			myIntent.putExtra("title", title);
			this.startActivity(myIntent);	
		}	
		else
		{			
			if (isSVGSupported) 
			{
				Intent intent = new Intent(this, SVGActivity.class);
				// With no maps at all, MapID 0 is passed.
				intent.putExtra("MapID", lstMapList.isEmpty() ? 0 : lstMapList.get(0).MapID());
				intent.putExtra("title", title);
				this.startActivity(intent);
			}
			else
			{
				Intent myIntent;
				myIntent = new Intent(this, FloorplanActivity.class);
				myIntent.putExtra("MapID", lstMapList.isEmpty() ? 0 : lstMapList.get(0).MapID());
				myIntent.putExtra("Referrer", "Dashboard");
				myIntent.putExtra("title", title);
				this.startActivity(myIntent);
			}
		}		
	}

	public void ShowPlanner(String title) {
        // GOOGLE ANALYTICS
        ChirpEGoogleAnalytics.sendEvent("","VIEWEXPOPLAN", "NavigationActivity", 0, 0, 0, "EventHome");
        
		Intent myIntent;
		myIntent = new Intent(this, PlannerActivity.class);
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("Mode", "My Itinerary");
		myIntent.putExtra("title", title);
		this.startActivity(myIntent);
	}

	public void ShowSession(String navText) {
        // GOOGLE ANALYTICS
        ChirpEGoogleAnalytics.sendEvent("","SESSION_LIST", "NavigationActivity", 0, 0, 0, "EventHome");

		Intent myIntent;
		myIntent = new Intent(this, ScheduleActivity.class);
		myIntent.putExtra("title", navText);
		myIntent.putExtra("Referrer", "Dashboard");
	
		this.startActivity(myIntent);

	}

	public void ShowSpeakerList(String title) {
		Intent myIntent;
		myIntent = new Intent(this, SpeakerListActivity.class);
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("title",  title);
		this.startActivity(myIntent);
	}

	public void ShowTrackList(String title) {
		Intent myIntent;
		myIntent = new Intent(this, TrackListActivity.class);		
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("title", title);
		this.startActivity(myIntent);
	}
	
	public void launchScreen(String url, View v) {
        // opens the url through a URLSpan
		
		URLSpan span = new URLSpan(url);
        span.onClick(v);
    }

	public void ShowContentPage(String title, String page) {
		Intent myIntent;
		myIntent = new Intent(this, ContentPageActivity.class);
		myIntent.putExtra("referrer", "Dashboard");
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		String contentUrl = "";
		
		AppSettings appSettings = A2zApplication.getApp().getAppSettings(false);
		String eventId = appSettings.getChirpeEventId();
		if (page.equals(""))
		{
			myIntent.putExtra("ContentUrl", contentUrl);
			myIntent.putExtra("PageTitle", title);
			startActivity(myIntent);
		}
		else if (!page.contains("http"))
		{
			contentUrl = "file:///android_asset/%s.html";
			contentUrl = String.format(contentUrl, page.replace("%20", ""));
			myIntent.putExtra("ContentUrl", contentUrl);
			myIntent.putExtra("PageTitle", title);
			startActivity(myIntent);

		}
		else
		{
			contentUrl = page;
			myIntent.putExtra("ContentUrl", contentUrl);
			myIntent.putExtra("PageTitle", title);
			startActivity(myIntent);
		}
	}
	
	/**
	 * Downloads the document and opens it in an outside viewer picked by MIME type. The file is
	 * named after the URL's file name, or after the title when the URL yields no name with an
	 * extension.
	 */
	public void openDocument(final String title, final String url) {
		String filename = IOUtils.getFileNameFromUrl(url, true);
		
		if (filename == null || !filename.contains(".")) {
			filename = title;
		}
		
		DownloadAndSaveFileTask task = new DownloadAndSaveFileTask(this, filename, url, false, new IAsyncTaskCallback<File>() {
			
			@Override
			public void onSuccess(File result) {
				try {
				    Intent myIntent = new Intent( android.content.Intent.ACTION_VIEW);
				    
				    Uri myUri = Uri.fromFile(result);
				    
				    // The extension of the saved file decides the MIME type; an extension the
				    // platform does not know gives a null type, and the document then opens as a
				    // content page with the original URL.
				    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(myUri.toString());
					String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
					
					if (mimetype != null && !mimetype.equals("")) {
					    myIntent.setDataAndType(myUri, mimetype);
					    myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					    // NEW_TASK starts the viewer in its own task; NO_HISTORY keeps it out of
					    // the back stack once the user leaves it.
					    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    try {
					    	startActivity(myIntent);
					    } catch (ActivityNotFoundException e) {
					    	String errorMsg = "No application available to view ";
					    	
					    	if (fileExtension != null) {
					    		// For example, a missing PDF viewer shows "No application
					    		// available to view PDF file."
					    		errorMsg += fileExtension.toUpperCase() + " file.";
					    	} else {
					    		errorMsg += "file.";
					    	}
					    	
					    	Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					    }
				    } else {
				    	ShowContentPage(title, url);
				    }
				} catch (Exception e) {
					// Any other failure while building or starting the viewer intent ends in this
					// short toast instead of a crash.
					Toast.makeText(getApplicationContext(), "Error opening file.", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(AsyncTaskError error) {
				Toast.makeText(getApplicationContext(), "Error downloading file.", Toast.LENGTH_SHORT).show();
			}
		});
		
		task.execute();
	}

	/**
	 * Needs a network connection. A logged-in user (ContactID not "0") goes straight to their own
	 * walking map; otherwise a dialog offers login or a sample map.
	 */
	public void ShowWalkingMap(String title) {

		if(CFunctions.IsInternetAvailable(this))
		{			
			if (CFunctions.getConfig(baseContext, "ContactID").compareTo("0") != 0)
			{
				Intent myIntent;
				myIntent = new Intent(this, WalkingMapActivity.class);
				myIntent.putExtra("Referrer", "Dashboard");
				myIntent.putExtra("PageTitle", title);
				myIntent.putExtra("isSample", "false");
				myIntent.putExtra("ContactID", CFunctions.getConfig(baseContext, "ContactID"));
				this.startActivity(myIntent);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// setCancelable(false) means the dialog can close only through one of its two
				// buttons.
				builder.setMessage("You must login to see your customized Walking Map.  Would you like to view a sample Walking Map?")
				.setCancelable(false)
				.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ShowLogin("Login");			    			
					}
				})
				.setNegativeButton("View Sample", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {		    				
						Intent myIntent = new Intent(baseContext, WalkingMapActivity.class);
						myIntent.putExtra("Referrer", "Dashboard");
						myIntent.putExtra("PageTitle", "Walking Map");
						myIntent.putExtra("isSample", "true");
						// The sample map still gets ContactID, which is "0" in this branch.
						myIntent.putExtra("ContactID", CFunctions.getConfig(baseContext, "ContactID"));
		    			startActivity(myIntent);					    			
					}
				});
		    	AlertDialog alert = builder.create();
		    	alert.show();
			}
		}
		else
		{
			CFunctions.ShowNetworkError(this);
		}
	}

	public void ShowEventInfo(String title) {
		Intent myIntent;
		myIntent = new Intent(this, EventInfoActivity.class);
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("title", title);
		this.startActivity(myIntent);
	}

	public void ShowLogin(String title) {
		Intent myIntent;
		myIntent = new Intent(this, LoginActivity.class);
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("title", title);
		this.startActivity(myIntent);
	}
	
	/**
	 * Both the Sync list entry and the sync button come through here, and both need a connection.
	 */
	public void ShowSync(){
        // GOOGLE ANALYTICS
        
        ChirpEGoogleAnalytics.sendEvent("","SYNC", "Dashboard", 0, 0, 0, "Dashboard");
		if(CFunctions.IsInternetAvailable(this))
		{
			CFunctions.SyncDatabase(this, true, true);					
		}
		else
		{
			CFunctions.ShowNetworkError(this);
		}		
	}

	/**
	 * The buzz list needs a connection; offline, the shared network error is shown instead.
	 */
	public void ShowBuzzList(String title){
        // GOOGLE ANALYTICS
        ChirpEGoogleAnalytics.sendEvent("","BUZZLIST", "NavigationActivity", 0, 0, 0, "EventHome");
        
		if(CFunctions.IsInternetAvailable(this))
		{
			Intent myIntent;
			myIntent = new Intent(this, BuzzListActivity.class);
			myIntent.putExtra("Referrer", "Dashboard");
			myIntent.putExtra("title", title);
			this.startActivity(myIntent);
		}
		else
		{
			CFunctions.ShowNetworkError(this);
		}
	}
	
	public void ShowTwitterFeed(String title) {
		if(CFunctions.IsInternetAvailable(this))
		{
			Intent myIntent = new Intent(this, TwitterFeedActivity.class);
			myIntent.putExtra("Referrer", "EventHome");
			myIntent.putExtra("title", title);
			startActivity(myIntent);
		} else {
			CFunctions.ShowNetworkError(this);
		}
	}
	
	private void showProductsList(String title) {
		Intent productsIntent = new Intent(this, ProductsListActivity.class);
		productsIntent.putExtra("Referrer", "Dashboard");
		productsIntent.putExtra("title", title);
		this.startActivity(productsIntent);
	}

	private void ShowVideoGallery(String title) {
		if(CFunctions.IsInternetAvailable(this))
		{
			Intent myIntent;
			myIntent = new Intent(this, VideoGalleryActivity.class);
			myIntent.putExtra("Referrer", "Dashboard");
			myIntent.putExtra("title", title);
			this.startActivity(myIntent);
			myIntent.putExtra("NetCnxn", "true");
		}
		else{
			CFunctions.ShowNetworkError(this);
		}
	}
	
	private void showMyNotes(String title) {
		Intent myIntent;
		myIntent = new Intent(this, MyNotesActivity.class);
		myIntent.putExtra("Referrer", "Dashboard");
		myIntent.putExtra("title", title);
		this.startActivity(myIntent);
	}
	
	@Override
	public void onBackPressed() {
		// Back finishes the dashboard, so the analytics timer is stopped here as well as in
		// onDestroy.
		syncAnalyticsTimer.cancel();

		super.onBackPressed();
	}

	private void showQRScanner(String title) {
		Intent intent = new Intent(this, QRScannerActivity.class);
		intent.putExtra("title", title);
		this.startActivity(intent);
	}
	

	/**
	 * Takes a View so it fits the signature that layout onClick handlers need.
	 */
	public void sync(View v) {
		ShowSync();
	}

	public void goToEventsList(View v) {
		// The 365 keys hold the parent event's id and name; refreshBackground stores the name.
		String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");
		String eventId365 = CFunctions.getConfig(getApplicationContext(), "365EventId");
		String eventName365 = CFunctions.getConfig(getApplicationContext(), "365EventName");
		
		String packageName = getPackageName();
		
		// A package name that contains the current event id means a dedicated event build, so the
		// events list opens directly.
		if (packageName.contains(eventId)) {
			Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
			startActivity(intent);
		} else {
			// In central mode, the events list opens directly only when the current event already
			// is the parent event; otherwise the app switches to the parent event, with isParent
			// true so startEvent skips the sync-first branch.
			if (mIsChirpECentral && eventId365.equals(eventId)) {
				Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
				startActivity(intent);
				
				if (mBannerAdView != null) {
					mBannerAdView.reset();
				}
			} else {
				startEvent(eventId365, eventName365, true);
			}
		}
	}
	
	/**
	 * Shows a bundled drawable only when one exists (getIdentifier returns 0 otherwise) and the
	 * package name contains the current event id. Otherwise it loads an orientation-specific PNG:
	 * with safe name "banner" in landscape it looks for "banner_landscape.png" in internal
	 * storage, and if that is missing it downloads "<base
	 * URL><eventId>/<imageName>-landscape.png". It returns the same view it was given.
	 */
	private ImageView displayImage(ImageView imageView, String imageName, String imageNameAndroidSafe) {
		int drawableId = getResources().getIdentifier(imageNameAndroidSafe, "drawable", getPackageName());
		
		boolean useDefaultNavBackground = false;
		AppSettings appSettings;
		
		appSettings = A2zApplication.getApp().getAppSettings(false);
		
		String eventId = appSettings.getChirpeEventId();
		
		
		if (!getPackageName().contains(eventId)) {
			useDefaultNavBackground = true;
		}
		
		if (drawableId != 0 && !useDefaultNavBackground) {
			imageView.setImageDrawable(getResources().getDrawable(drawableId));
		} else {
			int orientation = getResources().getConfiguration().orientation;
			String filename = imageName + "-"
					+ (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
			String filenameAndroidSafe = imageNameAndroidSafe + "_"
					+ (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");

			if(IOUtils.internalFileExists(filenameAndroidSafe + ".png")){
				File imgFile = IOUtils.getFileFromInternalStorage(filenameAndroidSafe + ".png");
				// If the stored file cannot be opened, nothing is loaded and the view keeps its
				// current image.
				if (imgFile != null && imgFile.exists()) {
					Picasso.with(getApplicationContext()).load(imgFile.toURI().toString()).into(imageView);
				}
			} else {
				String imageUrl = getResources().getString(R.string.NavigationIconUrl) + 
						eventId + "/" + filename + ".png";
				Picasso.with(getApplicationContext()).load(imageUrl).into(imageView);
			}
		}
		
		return imageView;
	}

	/**
	 * Refreshes the sync time and both images, then shows the events button only when the package
	 * name does not contain the current event id and hides it otherwise.
	 */
	public void refreshBackground() {

		refreshSyncDateTime();
		refreshImages();
		
		AppSettings appSettings = A2zApplication.getApp().getAppSettings(true);
		
		String eventId = appSettings.getChirpeEventId();
		String packageName = getPackageName();

		Button eventsListButton = (Button)findViewById(R.id.events_list_button);
		if (!packageName.contains(eventId)) {
			eventsListButton.setVisibility(View.VISIBLE);

			String eventName = "Home";
			
			if (mIsChirpECentral) {
				String eventId365 = CFunctions.getConfig(this.getApplicationContext(), "365EventId");
				if (eventId.equals(eventId365)) {
					// In central mode, while the parent event is open, its app name is saved as
					// the 365 event name for later use by other events' buttons, but this button
					// itself reads "Home".
					eventName = AppSettings.getAppSettings().getAppName();
					CFunctions.setConfig(this.getApplicationContext(), "365EventName", eventName);
					eventName = "Home";
				} else {
					eventName = CFunctions.getConfig(this.getApplicationContext(), "365EventName");
				}
			} else {
				eventName = CFunctions.getConfig(this.getApplicationContext(), "365EventName");
			}
			// A parent name that was never stored or is empty falls back to "Home".
			if (eventName == null || eventName.equals("")) {
				eventName = "Home";
			}

			eventsListButton.setText(eventName);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			eventsListButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void refreshDisplay() {
		refreshNavigationList();
		refreshBackground();
	}
	
	/**
	 * If getList throws, navigationList keeps its previous value, which is null on the first call,
	 * and the adapter is still built with it.
	 */
	private void refreshNavigationList() {
		try {
			navigationList = Navigation.getList();
		} catch (Exception e) {
			Log.e("Dashboard", "NavigationAdapter.getList() failed");
			e.printStackTrace();
		}
		
		ListView navigationListView = (ListView) findViewById(R.id.navigation_list);
		// A new adapter and listener are set on each call, so onNewIntent and onCreate both
		// rebuild the list from fresh data.
		NavigationAdapter navAdapter = new NavigationAdapter(this, navigationList);
		navigationListView.setAdapter(navAdapter);
		navigationListView.setOnItemClickListener(this);
	}
	
	/**
	 * Banner first, then background; both use the settings reloaded with the true flag.
	 */
	private void refreshImages() {
		AppSettings appSettings = A2zApplication.getApp().getAppSettings(true);
		
		String imageName = appSettings.getBannerImage();
		String imageNameAndroidSafe = AppSettings.toAndroidSafeName(imageName);
		
		displayImage(mBannerImageView, imageName, imageNameAndroidSafe);
		
		imageName = appSettings.getBackgroundImage();
		imageNameAndroidSafe = AppSettings.toAndroidSafeName(imageName);
		
		displayImage(mBackgroundImageView, imageName, imageNameAndroidSafe);
	}
	
	private void onBannerAdOrientationChanged(int orientation) {
		if (mBannerAdView != null) {
			mBannerAdView.onOrientationChanged(orientation);
		}
	}

	TextView lastSyncTime;

	/**
	 * Shows the stored sync time, formatted in the device locale. A missing or non-numeric value
	 * makes parseLong throw, and the catch leaves d null, so the current time is shown instead; a
	 * stored "0" parses without error and is formatted as the epoch instant.
	 */
	private void refreshSyncDateTime(){
		lastSyncTime = (TextView)findViewById(R.id.last_sync_text);  

		String lastSyncText = "Last sync: ";
		String lastSync = CFunctions.getConfig(NavigationActivity.this,
				"LastSyncTime");
		SimpleDateFormat dtFormat = new SimpleDateFormat(
				"EEE MMM d, yyyy hh:mm:ss a", Locale.getDefault());
		Date d = null;
		try{
			d = new Date(Long.parseLong(lastSync));
		}catch(Exception e){
			e.printStackTrace();
		}
		if(d != null){
			lastSyncTime.setText("Last Sync: " + dtFormat.format(d));
		} else{
			lastSyncText += dtFormat.format(new Date());
			lastSyncTime.setText(lastSyncText);
		}
	}


	/**
	 * Runs only for the configuration changes the activity handles itself; images are reloaded
	 * because the file names depend on orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		refreshImages();
		
		onBannerAdOrientationChanged(newConfig.orientation);
	}
	
	/**
	 * Opens the buzz list only when "target" is exactly "BuzzListActivity", then removes the extra
	 * so later onResume calls with the same intent do not open it again.
	 */
	private void launchFromNotification(Intent intent){
		if (intent.getStringExtra("target") != null
				&& intent.getStringExtra("target").equals(
						"BuzzListActivity")) {

			Intent myIntent = new Intent(this,BuzzListActivity.class);
			myIntent.putExtra("Referrer", "Splash");
			startActivity(myIntent);
			intent.removeExtra("target");
		}
	}
	
	
    /**
     * Reads back the app-wide referrer that setReferrer stores.
     */
    public String getReferrer2() {
        return A2zApplication.getApp().getReferrer();        
    } 

    public void setReferrer(String referrer) {
    	A2zApplication.getApp().setReferrer(referrer);
    }
    
    /**
     * Builds the ad feed URL for the current event, for example event "42" gives
     * ".../EventApp/42/ads.xml". If the view already has that URL and loaded ads, rotation just
     * resumes; after an event switch or on first use the new URL is set and loading starts.
     */
    private void resumeBannerAds() {
    	String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");

		String ads = "http://www.eventhost.example/EventApp/%s/ads.xml";
		ads = String.format(ads, eventId);
		
		final Configuration configuration = getResources().getConfiguration();
		int orientation = configuration.orientation;
		
		mBannerAdView.setCurrentAdOrientation(orientation);

		if (ads.equals(mBannerAdView.getAdsUrl()) && mBannerAdView.getAds() != null) {
			mBannerAdView.resume();
		} else {
			mBannerAdView.setAdsUrl(ads);
			mBannerAdView.start();
		}
    }
    
    /**
     * Parses semicolon-separated name=value pairs: "a=1;b=2" gives {a=1, b=2}. A repeated name
     * keeps its last value, "a=b=c" keeps only "b", and a part without "=" throws
     * ArrayIndexOutOfBoundsException.
     */
    private HashMap<String, String> getIntentQueryMap(String url) {
		String[] params = url.split(";");

		HashMap<String, String> map = new HashMap<String, String>();
		for (String param : params) {
			String name = param.split("=")[0];
			String value = param.split("=")[1];
			map.put(name, value);
		}

		return map;
	}
}
