/*
 * Sends queued analytics records to a tracking web service, one HTTP GET per record, on a
 * background thread. doInBackground loads the queue from Analytics.getList(), picks a URL builder
 * by each record's ActivityID, and requests that URL only when the connectivity check passes. A
 * record is marked synced and saved only when the server answers 200 with a body of exactly
 * "true". The context field must be set before execute(), since both the config lookups and the
 * connectivity check read it. The wcfCall field carries the current record's URL from the switch
 * to the request.
 */
package a2z.Mobile.BaseMultiEvent.Controllers;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AnalyticsController  extends AsyncTask<Void, Void, Void>{
	
	public Context context = null;
	private String wcfCall="";

   @Override
   protected void onPreExecute(){
   }
   
   @Override
   protected Void doInBackground(Void... params) {
	   ArrayList<Analytics> queueAnalytics = new ArrayList<Analytics>();
	   Analytics analytics=new Analytics();
	   try{
		   // The list returned by getList() replaces the empty one made above; an exception here
		   // skips every record.
		   queueAnalytics = Analytics.getList();
		   if(!queueAnalytics.isEmpty()){
			   for (int i = 0; i < queueAnalytics.size(); i++) {
				   analytics = queueAnalytics.get(i);
				   // Only IDs 1, 2, 4 and 5 have their own endpoints. Any other ID, including 3,
				   // is sent through the generic TrackEvent path.
				   switch(analytics.ActivityID){
					  case 1:
					  {
						  wcfCall = AddToExpoPlan(analytics);
						  break;
					  }
					  case 2:
					  {
						  wcfCall = RemoveFromExpoPlan(analytics);
						  break;
					  }
					  case 4:
					  {
						  wcfCall = AddToItinerary(analytics);
						  break;
					  }
					  case 5:
					  {
						  wcfCall = RemoveFromItinerary(analytics);
						  break;
					  }
					  default:
						  wcfCall = TrackEvent(analytics);
						  break;
				   }
				   
				   if(CFunctions.IsInternetAvailable(context)){
					   // This inner try means a failed request is logged and the loop goes on to
					   // the next record. That record is not saved, so it keeps the sync state it
					   // had.
					   try{
							HttpClient hc = new DefaultHttpClient();
							HttpGet get = new HttpGet(wcfCall);
							HttpResponse rp = hc.execute(get);
							if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(rp.getEntity());
								// compareTo returning 0 requires an exact match, so a body such as
								// "True" or "true\n" leaves the record unsynced.
								if(result.compareTo("true")==0){
									analytics.IsSynced=1;
									analytics.Save();
									Log.d("AnalyticsController", "Synced LogID: " + analytics.LogID);
								}
							}

							
						}catch(Exception ex){
							Log.e("AnalyticsController - HttpConnectionCheck", "Error loading Http: " + ex.getMessage(), ex);
						}
				   }else{
					   Log.e("AnalyticsController",".IsInternetAvailable failed"); 
				   }
				}
			}
			
		}
	   catch(Exception ex){
		   Log.e("AnalyticsController",ex.getMessage(), ex);
		}

	   return null;

   }

   @Override
    protected void onPostExecute(Void results) {
   }
   
  private String TrackEvent(Analytics analytics){
	   String wcfCall = CFunctions.getConfig(context, "TrackingServiceURL");
	  // "%20" fills the extra-parameter path slot whenever the record's Value is not used.
	  String extraparameters="%20";
	  // Value is sent only for the four named activities, whose IDs are looked up by name, and
	  // only when SessionID is nonzero.
	  if((analytics.ActivityID==Analytics.getActivityID("Exhibitor Profile") ||
			 analytics.ActivityID==Analytics.getActivityID("Exhibitor Search") ||
			 analytics.ActivityID==Analytics.getActivityID("Session Search") ||
			  analytics.ActivityID==Analytics.getActivityID("Session Detail"))
			 && analytics.SessionID!=0)
	  {
		  extraparameters=analytics.Value;
	  }
	  
		  // Path layout:
		  // TrackEvent/DBGUID/ApplicationName/UserID/UserSessionID/0/0/extra/ActivityID/EventID/referrer.
		  wcfCall+="TrackEvent/"
						  +CFunctions.getConfig(context, "DBGUID")+"/"
						  +CFunctions.getConfig(context, "ApplicationName")+"/"
						  +CFunctions.getConfig(context, "UserID")+"/"
						  +CFunctions.getConfig(context, "UserSessionID")+"/0/0/"
						  +extraparameters+"/"
						  +analytics.ActivityID+"/"
						  +CFunctions.getConfig(context, "EventID")+"/";
		  if(analytics.Referrer!=null)
		  {
			  // Only spaces are escaped, e.g. "Exhibitor List" becomes "Exhibitor%20List"; other
			  // characters go into the path unchanged.
			  wcfCall+=analytics.Referrer.replaceAll(" ", "%20");
		  }else{
			  wcfCall+="none";
		  }
		  return wcfCall;
  }
  private String RemoveFromItinerary(Analytics analytics)
	{
		String wcfCall = CFunctions.getConfig(context, "TrackingServiceURL");
		// Itinerary calls put SessionID between UserSessionID and EventID; AddToItinerary uses the
		// same layout.
		wcfCall+="RemoveFromItinerary/"
		   								+CFunctions.getConfig(context, "DBGUID")+"/"
		   								+CFunctions.getConfig(context, "ApplicationName")+"/"
		   								+CFunctions.getConfig(context, "UserID")+"/"
		   								+CFunctions.getConfig(context, "UserSessionID")+"/"
		   								+analytics.SessionID+"/"
		   								+CFunctions.getConfig(context, "EventID")+"/"
		   								+(analytics.Referrer!=null ? analytics.Referrer.replaceAll(" ", "%20") : "none");
		return wcfCall;
	}
	
	private String AddToItinerary(Analytics analytics)
	{
		String wcfCall = CFunctions.getConfig(context, "TrackingServiceURL");
		wcfCall+="AddToItinerary/"
				
								+CFunctions.getConfig(context, "DBGUID")+"/"
	   							+CFunctions.getConfig(context, "ApplicationName")+"/"
	   							+CFunctions.getConfig(context, "UserID")+"/"
	   							+CFunctions.getConfig(context, "UserSessionID")+"/"
	   							+analytics.SessionID+"/"
	   							+CFunctions.getConfig(context, "EventID")+"/"
	   							+(analytics.Referrer!=null ? analytics.Referrer.replaceAll(" ", "%20") : "none");
		return wcfCall;
	}
	
	private String RemoveFromExpoPlan(Analytics analytics)
	{
		  String wcfCall = CFunctions.getConfig(context, "TrackingServiceURL");
		  // Expo-plan calls send CoID before EventID and BoothID after it; AddToExpoPlan uses the
		  // same layout.
		  wcfCall+="RemoveFromExpoPlan/"
		           + CFunctions.getConfig(context, "DBGUID")+"/"
		           + CFunctions.getConfig(context, "ApplicationName")+"/"
					+ CFunctions.getConfig(context, "UserID")+"/"
					+ CFunctions.getConfig(context, "UserSessionID")+"/"
			
					+ analytics.CoID+"/"
					+ CFunctions.getConfig(context, "EventID")+"/"
					+ analytics.BoothID+"/"
					+ (analytics.Referrer!=null ? analytics.Referrer.replaceAll(" ", "%20") : "none");
		return wcfCall;
	}
	
	private String AddToExpoPlan(Analytics analytics)
	{
		String wcfCall = CFunctions.getConfig(context, "TrackingServiceURL");
		wcfCall+="AddToExpoPlan/"
		   		+CFunctions.getConfig(context, "DBGUID")+"/"
				+CFunctions.getConfig(context, "ApplicationName")+"/"
				+CFunctions.getConfig(context, "UserID")+"/"
				+CFunctions.getConfig(context, "UserSessionID")+"/"
				+analytics.CoID+"/"
				+CFunctions.getConfig(context, "EventID")+"/"
				+analytics.BoothID+"/"
				+(analytics.Referrer!=null ? analytics.Referrer.replaceAll(" ", "%20") : "none");
		return wcfCall;
	}
	
	
	
}
