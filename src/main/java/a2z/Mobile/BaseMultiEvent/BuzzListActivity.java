/*
 * Shows a list of buzz messages for the current event and opens a detail screen for the row that
 * is tapped. onCreate sets up the action bar. When a notification launched the screen and named an
 * event whose local data loads, onCreate switches the stored current event; it then starts MyTask.
 * MyTask fetches the messages over HTTP into buzzList on a background thread, then on the UI
 * thread wraps that same list in TweetListAdaptor. onItemClick indexes buzzList by row position,
 * so each row matches its list entry.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Tweet;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.activities.BuzzDetailsActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.ActionBarListActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BuzzListActivity extends ActionBarListActivity {

	public  Context context;
	/**
	 * Filled only by MyTask.doInBackground and then used as the adapter's backing list, so a
	 * tapped row's position is also its index here.
	 */
	private ArrayList<Tweet> buzzList = new ArrayList<Tweet>();

	private boolean launchedFromNotification = false;

	protected ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before getSupportActionBar, so the menu-key override is already in place when the
		// action bar builds its overflow.
		this.displayActionBarOverflow();

		mActionBar = getSupportActionBar();

		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		String title = getIntent().getStringExtra("title");
		if (title == null) title = "Buzz";
		mActionBar.setTitle(title);

		onCreateAdView();
		
		
		// Must be set before MyTask runs, because doInBackground reads its config through this
		// field.
		this.context=this;
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		
		
		// The notification built by GCMIntentService always adds a "target" extra, and adds
		// "targetEventId" when the message carries an event ID.
		if (i.hasExtra("target")) {
			launchedFromNotification = true;
			String chirpeEventID = i.getStringExtra("targetEventId");
			if (chirpeEventID != null && !chirpeEventID.equals("")) {
				// The current event is switched only if that event's data loads from local
				// storage; otherwise MyTask fetches for the event already stored. This runs before
				// MyTask starts, so the fetch sees the new ID.
				boolean isEventLoaded = A2zApplication.getApp().getChirpEDataHandler(null).loadDatabaseWithoutNetwork(getApplicationContext(), chirpeEventID);
				if (isEventLoaded) {
					CFunctions.setConfig(getApplicationContext(), "currentEventID", chirpeEventID);
				}				
			}
		}
		//track notifications
		try {
			// With no extras, getExtras returns null and this call throws; the catch lets the
			// screen open anyway.
			Analytics.TrackEvent("BuzzList",extras.getString("Referrer"),null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new MyTask().execute();

		getListView().setOnItemClickListener(this);
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Fires on every return to the screen, unlike the one-time TrackEvent in onCreate.
		ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),"BuzzList","","BuzzList","Load","");
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();

	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Tweet tweet = this.buzzList.get(position);
		Intent intent = new Intent(this, BuzzDetailsActivity.class);
		intent.putExtra("buzz", tweet);
		startActivity(intent);
	}

	private class TweetListAdaptor extends ArrayAdapter<Tweet> {

		private ArrayList<Tweet> tweets;
	
		public TweetListAdaptor(Context context, int textViewResourceId, ArrayList<Tweet> items) {
			super(context, textViewResourceId, items);
			this.tweets = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the layout is inflated only when the list has no old view to
			// reuse, and both texts are overwritten every time.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.twitter_feed, null);
			}
			Tweet o = this.tweets.get(position);
			TextView tt = (TextView) v.findViewById(R.id.twitter_content);
			TextView bt = (TextView) v.findViewById(R.id.twitter_author);
			tt.setText(o.content);
			bt.setText(o.author);
			return v;
		}
		
	}
	
	private class MyTask extends AsyncTask<Void,Void,Void>
	{

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(BuzzListActivity.this, "", "Loading. Please wait...", true);

		}

		@Override
		protected Void doInBackground(Void... arg0)
		{

			try
			{

				String serviceUrl = CFunctions.getConfig(context, "a2zExpoServiceUrl");

				String serviceSessionID = CFunctions.getConfig(context, "ServiceSessionID");
				String chirpeEventID = CFunctions.getConfig(context, "currentEventID");
				// For base B, session S and event E, the request path becomes
				// B/getChirpEBuzz/S/E/25/1.
				serviceUrl = serviceUrl + "/getChirpEBuzz/"+serviceSessionID+"/"+chirpeEventID+"/25/1";
				HttpClient hc = new DefaultHttpClient();
				HttpGet get = new HttpGet(serviceUrl);
				HttpResponse rp = hc.execute(get);
				// Any other status leaves buzzList empty, so the list shows no rows.
				if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
				{
					String result=EntityUtils.toString(rp.getEntity());
					// The first character of the body is dropped before parsing, so the JSON
					// object must begin at the second character.
					result=result.substring(1);
					JSONObject jsonObject = new JSONObject(result);
					JSONObject root =jsonObject.getJSONObject("a2zRootNode");
					JSONObject data = root.getJSONObject("Data");                              
					JSONArray records = data.getJSONArray("Records");
					// Each record maps Title to content, Sender to author, and Message through
					// setText. A missing key throws, and records added before that point stay in
					// the list.
					for (int i = 0; i < records.length(); i++ ) {
						JSONObject record = records.getJSONObject(i);
						Tweet tweet = new Tweet();
						tweet.content = record.getString("Title");
						tweet.author = record.getString("Sender");
						tweet.setText(record.getString("Message"));
						buzzList.add(tweet);
					}
				}
				hc.getConnectionManager().shutdown();

			}
			catch (Exception ex)
			{
				// Network and parse failures end here; onPostExecute still runs and shows whatever
				// was collected.
				Log.e("TwitterFeedActivity", "Error loading JSON for BuzzListActivity", ex);
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			// This runs on the UI thread after the background fill is done, so the adapter never
			// sees buzzList while it is still growing. A screen destroyed meanwhile (rotated or
			// closed) is left alone.
			if (getSupportFragmentManager().isDestroyed()) {
				return;
			}
			progressDialog.dismiss();
			setListAdapter(new TweetListAdaptor(BuzzListActivity.this, R.layout.twitter_feed, buzzList));

		}

	}

	/**
	 * Uses reflection to clear ViewConfiguration's private sHasPermanentMenuKey on the shared
	 * instance, so the action bar shows its overflow button even on devices with a hardware menu
	 * key. Any reflection failure is ignored and the device default stays.
	 */
	private void displayActionBarOverflow() {
		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			@SuppressWarnings("rawtypes")
			Class vcClass = ViewConfiguration.class;
			
			Field menuKeyField = vcClass.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e)
		{
		}
	}
}
