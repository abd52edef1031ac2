/*
 * Shows the splash screen while it resolves which event to open, makes sure that event's database
 * can be queried, and then routes the user to login or to the event's first screen. onCreate
 * handles notification extras. onResume starts a worker thread that picks mEventId and starts
 * analytics, then posts SplashActivityTask and a one-shot image refresh back to the UI thread. The
 * task readies the database in doInBackground, and its onPostExecute hands off to the login screen
 * or to checkSyncAndLaunchEvent. mEventId, the static context and launchedFromNotificationBar are
 * written before the task runs and read inside it.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.DataHandler;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.Classes.UpdateChecker;
import a2z.Mobile.BaseMultiEvent.Utils.AppRater;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.Utils.SyncUtil;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashActivity extends FragmentActivity {

	/**
	 * Assigned in the onResume worker before the task is posted, so doInBackground can use it for
	 * config reads and database loading.
	 */
	public static Context context;
	private SplashActivityTask task;
	private ImageView mSplashImage;
	private String mEventId;
	/**
	 * Read by doInBackground to skip the splash delay; set whenever the launching intent has any
	 * "target" extra, even an empty one.
	 */
	private boolean launchedFromNotificationBar = false;




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);

		// check to see if started from a notification
		Intent intent = getIntent();

		if (intent.hasExtra("target")) {
			launchedFromNotificationBar = true;
			launchFromNotification(intent);
		}
		
		// The launch counter is bumped on every onCreate, including launches from a notification.
		AppRater appRater = new AppRater(getApplicationContext());
		appRater.incrementLaunchCounter();
		
		// Handle Splash Image
		mSplashImage = (ImageView) findViewById(R.id.splash_image);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The slower work runs off the UI thread, and only AsyncTask.execute and the view refresh
		// are posted back, since both belong on the UI thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				
				// check to see if the activity has been called from Arrival module and contains an event id
				String eventID = getIntent().getStringExtra("eventId");					
				
				// The event id is chosen in this order: the "eventId" extra, then the
				// "currentEventID" config, then the "EventID" config. For example, with no extra
				// and an empty currentEventID, EventID is used.
				if (eventID != null) {				//We have special case where application starts from the arrival module's configuration file that contains a preset EID.
					A2zApplication.getApp().getChirpEDataHandler(null).loadDatabaseWithoutNetwork(getApplicationContext(), eventID);
					
					// set the EventID of the splash activity
					mEventId = eventID;
					
				} else {
					
					mEventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");
				}
				
				ChirpEAnalytics.start(getApplicationContext());
				ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SplashScreen", "", "SplashScreen", "Load", "");

				if (mEventId == null || mEventId.equals(""))
					mEventId = CFunctions.getConfig(getApplicationContext(), "EventID");

				context = getApplicationContext();

				// mEventId is already set at this point, so the task formats its download URL with
				// the chosen id.
				runOnUiThread(new Runnable() {
					public void run() {
						task = new SplashActivityTask();
						task.execute();
					}
				});
			
				Timer timer = new Timer();
	      		TimerTask updateProfile = new TimerTask() {
	      			@Override
	      			public void run() {
	      				runOnUiThread(new Runnable() {
	            			public void run() {
	            				refreshDisplay(true);
	            			}
	            		});
	      			}
	      		};
				
				// A zero delay runs the refresh once, right away; the timer thread only posts it
				// to the UI thread.
				timer.schedule(updateProfile, 0);
			}
		});

		thread.start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		launchFromNotification(intent);
	}

	/**
	 * Only the target "BuzzListActivity" opens a screen. All of the notification's extras are
	 * copied onto that intent, and the splash's own loading flow carries on.
	 */
	private void launchFromNotification(Intent intent) {
		String target = intent.getStringExtra("target");
		if (target != null && !target.equals("")) {
			launchedFromNotificationBar = true;
			if (target.equals("BuzzListActivity")) {
				Intent myIntent = new Intent(this, NavigationActivity.class);
				myIntent.putExtra("Referrer", "Splash");
				myIntent.putExtra("CheckForDBUpdate", "true");
				myIntent.putExtras(intent.getExtras());
				startActivity(myIntent);
			}
		}
	}
	

	private class SplashActivityTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Download database
			String dbDownloadUrl = getString(R.string.event_db_url);
			// The chosen event id is substituted into the event_db_url format string.
			dbDownloadUrl = String.format(dbDownloadUrl, mEventId);
			
			
			// Get a new service session token
			CFunctions.getServiceSessionID(SplashActivity.this);
			
			//Sync appointments from network now trade show before sync the rest of the database
			CFunctions.getNetworkNowAppointments(SplashActivity.this);
			CFunctions.sendUnsyncedNetworkNowAppointments(SplashActivity.this);

			// The database name comes from the currentEventID config, which can differ from
			// mEventId when mEventId came from the "eventId" extra.
			String dbName = CFunctions.getConfig(SplashActivity.context, "currentEventID");
			try {
				// This query is a probe: any exception is taken to mean the database is missing or
				// unusable, and it triggers the download below. A null cursor counts as present.
				Cursor check = A2zApplication.getApp().getChirpEDataHandler(dbName).executeSql("SELECT BoothID from Booth LIMIT 1;");
				if (!(check == null)) {
					check.close();
				}

			} catch (Exception e) {
				try {
					HttpClient hc = new DefaultHttpClient();
					HttpGet get = new HttpGet(dbDownloadUrl);
					HttpResponse rp = hc.execute(get);
					// Any non-200 response leaves the database as it is, with no fallback load.
					if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Boolean successful = DataHandler.createNewDB(rp.getEntity().getContent(), dbName);
						if (successful) {
							DataHandler.updateDatabase(SplashActivity.context, dbName);
						} else {
							Toast.makeText(SplashActivity.context, "Error Syncing the database.  Please manually sync again.", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception ex) {
					Log.e("SplashActivityAsyncTask", "Error downloading database", ex);
					// Any failure during the download falls back to loading the database without
					// network.
					A2zApplication.getApp().getChirpEDataHandler(null).loadDatabaseWithoutNetwork(SplashActivity.context, dbName);
				}
			}

			// Keep the splash screen up for the configured duration unless launched from a notification
			try {
				// Launches from a notification skip the configured splash delay so they reach
				// their target faster.
				boolean haveStartedFromNotification = launchedFromNotificationBar;
				if (!haveStartedFromNotification) {
					Thread.sleep(AppSettings.get().getSplashScreenDuration());
				} else {
					Log.d("**Splash thread sleep**", "thread sleep bypassed");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i("Splash onPostexecute", "onPostExecute");
			
			boolean haveLoggedOut;
			String contactId = CFunctions.getConfig(getApplicationContext(), "ContactID");
			
			// A missing ContactID or the value "0" counts as logged out.
			if (contactId == null || contactId.equals("0")) {
				haveLoggedOut = true;
			}
			else {
				haveLoggedOut = false;
			}
			
			boolean isPrivateEvent = A2zApplication.getApp().getAppSettings(false).isPrivateEvent();
			
			// Only a private event with no logged-in contact goes to login; every other case goes
			// through the update check and the normal launch.
			if (isPrivateEvent && haveLoggedOut) {
				// if this is a private event and the user has logged out, launch the login activity
				Intent myIntent = new Intent(SplashActivity.this, LoginActivity.class);
				myIntent.putExtra("Referrer", "Splash");
				myIntent.putExtra("title", "Private Event");
				myIntent.putExtra("selfNavItemId", Navigation.getItemIdforItem("Login"));
				myIntent.putExtra("a2z.Mobile.BaseMultiEvent.isPrivateEvent", true);
				
				startActivity(myIntent);
				finish();
			} else {
				// otherwise launch the main event
				checkSyncAndLaunchEvent();
			}
			
			// Releases any orientation lock so the next screen is not held to the splash
			// orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}

		
	}
	
	
	/**
	 * An empty body makes Back do nothing, so loading cannot be abandoned halfway.
	 */
	@Override
	public void onBackPressed() {
		// disable back button while the splash screen is loading
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-runs the image choice so the landscape or portrait variant matches the new
		// orientation.
		refreshDisplay(false);
	}
	
	
	/**
	 * A bundled drawable is used only if one exists and this is the base event. Otherwise an
	 * orientation-specific PNG is read from internal storage or fetched from the network.
	 */
	private void refreshDisplay(boolean download) {
		// Handle Splash Image
		AppSettings appSettings = A2zApplication.getApp().getAppSettings(true);
		String splashImageName = appSettings.getSplashImage();
		String splashImageAndroidName = AppSettings.toAndroidSafeName(splashImageName);
		
		int id = getResources().getIdentifier(splashImageAndroidName, "drawable", getPackageName());
		
		// Is this a base event or a child event
		String appId = appSettings.getChirpeEventId();
		// The app counts as a child event when its package name does not contain the event id from
		// AppSettings.
		boolean isChildEvent = getPackageName().contains(appId) ? false : true;
		
		// If there is a splash image, use it
		// Downloading won't have a resource id because it's a new event
		if (id != 0 && !isChildEvent) {
			mSplashImage.setImageDrawable(getResources().getDrawable(id));
		}
		// Else, download
		else {
			// The remote name gets "-landscape" or "-portrait" added to the raw image name, while
			// the local file gets "_landscape" or "_portrait" added to the Android-safe name.
			String localImageName = splashImageAndroidName;
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				splashImageName += "-landscape";
				localImageName += "_landscape";
			}
			else {
				splashImageName += "-portrait";
				localImageName += "_portrait";
			}
			
			// The URL is NavigationIconUrl followed by mEventId, "/", the suffixed name and
			// ".png".
			String logoURL = getResources().getString(R.string.NavigationIconUrl)+ mEventId + "/" + splashImageName + ".png";
			String fileName = localImageName+".png";
			
			if (IOUtils.internalFileExists(fileName)) {
				File imgFile = IOUtils.getFileFromInternalStorage(fileName);
				if (imgFile != null && imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					mSplashImage.setImageBitmap(myBitmap);
				}
			}
			else {
				// On a cache miss, the file is saved for later launches while Picasso shows it
				// now; if loading fails, Picasso shows splash_99 instead.
				IOUtils.downloadAndSaveFileToPrivateStorageAsync(fileName,logoURL);
				Picasso.with(getApplicationContext())
					   .load(logoURL)
					   .error(R.drawable.splash_99)
					   .into(mSplashImage);
			}
		}
	}
	
	private void checkSyncAndLaunchEvent() {
		try {
			// get() blocks the calling thread, which is the UI thread when this is reached from
			// onPostExecute, until UpdateChecker returns.
			AsyncTask<Void, Void, boolean[]> updateChecker = new UpdateChecker(this).execute();
			boolean[] result = updateChecker.get(); 		//this waits for the update checker thread to complete
			// result[0] true means the database has updates, so a sync runs before launch.
			if (result[0]) { 		//if db has updates
				CFunctions.SyncDatabase(this,false,true);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		// schedule the auto sync if there hasn't been one
		SyncUtil.scheduleRepeatedAutoSync(getApplicationContext());
		
		Intent myIntent;
		
		// 365 events always open NavigationActivity; other events open whatever default Navigation
		// returns for the "Splash" referrer.
		if (AppSettings.get().getIs365Event()) {
			myIntent = new Intent(this, NavigationActivity.class);
		}
		else {
			myIntent = Navigation.getDefault(this,"Splash");
		}
		startActivity(myIntent);
		// Finishing removes the splash screen from the back stack.
		finish();
	}
}
