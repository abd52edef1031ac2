/*
 * Decides at startup which event to open and hands off to SplashActivity. The is_single_event
 * resource picks the mode. In central mode the user types an event ID. In single-event mode a
 * background thread resolves the ID through an integrity check. Both paths meet in startNewEvent,
 * which stores currentEventID, resets the palette and records the 365 event once. In central mode
 * it opens the splash screen when a local database exists, syncs when online, or shows a network
 * error. The XML helpers download a file and fall back to assets.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.DataHandler;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.Utils.XmlParser;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sqlcipher.database.SQLiteException;

import org.xmlpull.v1.XmlPullParserException;

public class LaunchActivity extends FragmentActivity {

	/**
	 * True when the build's is_single_event string is "0"; it decides whether the user types an
	 * event ID or a built-in event opens.
	 */
	private boolean mIsChirpECentral = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());
		
		setContentView(R.layout.launch_activity);
		
		mIsChirpECentral = this.getString(R.string.is_single_event).equals("0");
		if (mIsChirpECentral) {
			CFunctions.setConfig(this, "isSingleEvent", "false");

			bindView();
			//Now wait for the user action
		}else {			
			
			// Resolves the event ID off the UI thread; if the integrity check throws a
			// SQLiteException, nothing is stored and no event starts.
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					String eventId;
					try {
						eventId = AppSettings.doIntegrityCheckForEventId();
					} catch (SQLiteException e) {
						return;
					}
					

					CFunctions.setConfig(getApplicationContext(), "currentEventID", eventId);		
					CFunctions.setConfig(getApplicationContext(), "isSingleEvent", "true");
					
					startNewEvent(eventId);
				}
			};
			
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	private void bindView() {
		EditText eventIdEditText = (EditText) findViewById(R.id.enterEventId);
		eventIdEditText.setVisibility(View.VISIBLE);
		eventIdEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String eventId = ((EditText) v).getText().toString().trim();
				// The listener sees both key down and key up, so acting only on ACTION_UP submits
				// once per press. Returning false lets the field still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (eventId == null || eventId.equals("")) {						
							setError(true);	
						}else {
							onEventIdEntered(eventId);
							setError(false);
						}
					}
				}
				return false;
			}
		});
	}

	private void onEventIdEntered(String eventId) {
		startNewEvent(eventId);
	}

	private void startNewEvent(String eventId) {
		CFunctions.setConfig(getApplicationContext(), "currentEventID", eventId);
		
		A2zApplication.getApp().setmEventPalette(null);
		// add setting for 365
		try {
			// The 365 ID and name are stored only while that key is still empty, so later events
			// keep the first ones. If reading the settings throws, the event's database file is
			// copied instead, for example 123.sqlite for ID 123.
			String eventName365 = AppSettings.getAppSettings().getAppName();
			String eventId365 = CFunctions.getConfig(getApplicationContext(), "365EventId");
			if (eventId365 == null || eventId365.equals("")) {
				CFunctions.setConfig(getApplicationContext(), "365EventId", eventId);
				CFunctions.setConfig(getApplicationContext(), "365EventName", eventName365);
			}
		} catch (Exception e) {
			try {
				DataHandler.copyDatabase(eventId+".sqlite");
			} catch (IOException e1) {
				e1.printStackTrace();
			};
			
		}
		
		if (mIsChirpECentral) {

			// In central mode this overwrites the 365 ID on every event switch, whatever the step
			// above stored.
			CFunctions.setConfig(getApplicationContext(), "365EventId", eventId);
			
		    Boolean isEventDBFound = A2zApplication.getApp().getChirpEDataHandler(null).databaseExists(getApplicationContext(),eventId);
			// A local database leads straight to the splash screen with the ID. Otherwise a sync
			// starts when the device is online, or a network error is shown.
			if(isEventDBFound == true) {
				startSplashActivity(eventId);
			}else {
				// check connectivity
				if(CFunctions.IsInternetAvailable(this)) {
					CFunctions.SyncDatabase(this,false,false);
				}else {
					CFunctions.ShowNetworkError(this);
				}
			}
		}else {
			// Single-event mode opens the splash screen without an event extra.
			startSplashActivity();
		}
	}

	private void startSingleEvent() {
		
		String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");

		// With no stored ID, the integrity check supplies one and chirpe_data.sqlite is deleted.
		// If the check fails, the error label is shown and nothing starts.
		if (eventId == null || eventId.equals("")) {
			try {
				eventId = AppSettings.doIntegrityCheckForEventId();
				IOUtils.deleteDatabase("chirpe_data.sqlite");
			} catch (SQLiteException e) {											
				//do error message
				setError(true);													
				return;
			}
		}
		

		CFunctions.setConfig(getApplicationContext(), "currentEventID", eventId);
		
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("eventId", eventId);
		// NO_HISTORY keeps the splash screen off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	private void setError(boolean isError) {
		TextView errorText = (TextView) findViewById(R.id.errorLabel);
		if (isError) {
			errorText.setText(R.string.chirpe_event_id_error_message);
			errorText.setVisibility(View.VISIBLE);
		}else if (errorText.getVisibility() == View.VISIBLE) {
			errorText.setVisibility(View.GONE);
		}
	}

	
    private void startSplashActivity() {
    	Intent intent = new Intent(this, SplashActivity.class);
    	startActivity(intent);
	}

    private void startSplashActivity(String eventId) {
    	Intent intent = new Intent(this, SplashActivity.class);
    	intent.putExtra("eventId", eventId);
    	startActivity(intent);
	}

    private String loadXmlFromNetwork(String urlString) throws XmlPullParserException, IOException {
    	InputStream stream = null;
    	XmlParser xmlParser = new XmlParser();
        String eventsButtonTitle = null;
        
        try {
            stream = downloadUrl(urlString);        
            eventsButtonTitle = xmlParser.getEventsButtonTitle(stream);
        // Makes sure that the InputStream is closed after the app is
        // finished using it.
        } finally {
            // The stream is closed even when parsing throws, and the exception still propagates to
            // the caller.
            if (stream != null) {
                stream.close();
            } 
        }

        return eventsButtonTitle;
    }    
    
    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream downloadUrl(String urlString) throws IOException {
    	// Any IOException from connecting falls back to opening the same string as an asset path,
    	// so a bare asset name also works. A missing asset throws out of this method.
    	InputStream in = null;
    	try {
			URL url = new URL(urlString);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			// Waits at most 10 seconds per read and 15 seconds to connect before falling back to
			// the asset.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			in = conn.getInputStream();
		} catch (IOException e) {
			//load from assets
			in = getAssets().open(urlString);			
		}
        return in;
        
    }    
    
	/**
	 * A failed download or parse marks the app as single-event and returns null; onPostExecute
	 * ignores the result either way.
	 */
	private class DownloadXmlTask extends AsyncTask<String, Void, String> {

    	@Override    	
    	protected String doInBackground(String... urls) {    	
    		String response = null;
    		try {
    			response = loadXmlFromNetwork(urls[0]);
    		} catch (IOException e) {
    			CFunctions.setConfig(LaunchActivity.this, "isSingleEvent", "true");
			} catch (XmlPullParserException e) {
				CFunctions.setConfig(LaunchActivity.this, "isSingleEvent", "true");
			}
    		return response;        
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		
    		// Works from the stored current event and follows the same branches as startNewEvent.
    		String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");						
			if (mIsChirpECentral) {
				Boolean isEventDBFound = A2zApplication.getApp().getChirpEDataHandler(null).databaseExists(getApplicationContext(),eventId);
				if(isEventDBFound == true) {
					startSplashActivity(eventId);
				}else {		
					// check connectivity
					if(CFunctions.IsInternetAvailable(LaunchActivity.this)) {
						CFunctions.SyncDatabase(LaunchActivity.this,false,false);
					}else {
						CFunctions.ShowNetworkError(LaunchActivity.this);
					}
				}
			}else {
				startSplashActivity();
			}
    	}
    	
    }
	
}
