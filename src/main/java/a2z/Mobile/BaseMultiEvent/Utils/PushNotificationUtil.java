package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GCM registration for the current ChirpE event, stored per event in SharedPreferences, plus
 * reporting of the registration ID to the expo service.
 */
public class PushNotificationUtil
{
	public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    private static final String LOG_TAG = PushNotificationUtil.class.getSimpleName();
    
    public static void registerEventForPushNotifications(Context context)
    {
    	// Nothing happens without Play services. A stored ID that is still valid skips
    	// registration.
    	if (PlayServicesUtils.checkGooglePlayServices(context)) 
		{
    		final String regid = getRegistrationId(context);
        	
            if (regid.isEmpty()) 
            {
                registerInBackground(context);
            }
		} 
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) 
        {
            Log.i(LOG_TAG, "Registration not found.");
            return "";
        }
        
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) 
        {
            Log.i(LOG_TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Saves the app version next to the ID so that an app update forces re-registration. commit()
     * writes synchronously.
     */
    public static void storeRegistrationId(Context context, String regId) 
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * @return the preferences holding the GCM registration for the current ChirpE event.
     */
    private static SharedPreferences getGCMPreferences(Context context) 
    {
    	AppSettings appSettings = A2zApplication.getApp().getAppSettings(false);
    	String chirpEeventID = appSettings.getChirpeEventId();
    	    	
        // One preferences file per ChirpE event ID, so each event keeps its own registration.
        return context.getSharedPreferences("CHIRPE_SETTINGS_" + chirpEeventID, Context.MODE_PRIVATE);
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) 
    {
        try 
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     */
    private static void registerInBackground(final Context context) 
    {
        // gcm.register blocks on the network, so it runs off the main thread. The result message
        // is not used by the caller.
        new AsyncTask<Void, Void, String>() 
        {
            @Override
            protected String doInBackground(Void... params) 
            {
                String msg = "";
                WeakReference<Context> weakContext = new WeakReference<Context>(context);
                
                try 
                {
                	// A missing context goes through the IOException path and only sets the error
                	// message.
                	if(weakContext.get()==null)
                	{
                		throw new IOException("Context is null");
                	}
                	else
                	{
	                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(weakContext.get());
	                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
	                    msg = "Device registered, registration ID=" + regid;
	
	                    // Pass the registration ID on to the event server, which stores it once the
	                    // server took it.
	                    sendRegistrationIdToBackend(weakContext.get(), regid);
                	}
                } 
                catch (IOException ex) 
                {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
    
    /**
     * Sends the registration ID to your server over HTTP.
     * 
     * @param context application's context.
     * @param regid The registration ID for the app that is being passed to the server.
     */
    private static void sendRegistrationIdToBackend(Context context, String regid) 
    {
    	registerChirpEEventForPushNotifications(context, regid);
    }
    
    
    public static void registerChirpEEventForPushNotifications(final Context context, final String gcmRegistrationId) 
    {
    	Runnable runnable = new Runnable() 
    	{
			public void run() 
			{
				String serviceUrl;
				
				A2zApplication application = A2zApplication.getApp();
				AppSettings appSettings = application.getAppSettings(false);
				String eventID = appSettings.getExternalEventId();
				String dbguid = appSettings.getDbguid();
				String chirpEeventID = appSettings.getChirpeEventId();
				String chirpEeventName = appSettings.getAppName();
				
				// A null ID sends nothing.
				if(gcmRegistrationId != null)
				{
					serviceUrl = CFunctions.getConfig(context, "a2zExpoServiceUrl");
					// URL layout:
					// <a2zExpoServiceUrl>/registerDeviceForPushNotification/<ServiceSessionID>/<dbguid>/<externalEventId>/<currentEventID>/Android/<regId>.
					serviceUrl += "/registerDeviceForPushNotification/" + 
							CFunctions.getConfig(context, "ServiceSessionID") + "/" + dbguid + "/" + eventID + "/" + 
							CFunctions.getConfig(context, "currentEventID") + "/Android/" +
							gcmRegistrationId;
					
					Log.i(LOG_TAG,"Registering device for push notifications");
					
					try
					{
						HttpClient hc = new DefaultHttpClient();
						HttpGet get = new HttpGet(serviceUrl);
						HttpResponse rp = hc.execute(get);

						if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
						{
							String result = EntityUtils.toString(rp.getEntity());
							// Takes the text from "Status" up to the first comma. For a body like
							// {"Status":"Success",...} that is Status":"Success".
							String status = result.substring(result.indexOf("Status"),result.indexOf(","));
							Log.d("Status raw ", status);
							Log.d("status.length()", status.length() + "");
							
				            // Drops the 9 characters of Status":" and the closing quote:
				            // Status":"Success" becomes Success.
				            status = status.substring(9, status.length()-1);
							Log.d("Status : ", status);
							if(status.equals("Success"))
							{
								Log.i(LOG_TAG, "RegID passed to server");
								// On success, stores the ChirpE event ID in config under the app
								// name as key.
								CFunctions.setConfig(context, chirpEeventName, chirpEeventID);
								// Persist the regID - no need to register again.
								storeRegistrationId(context, gcmRegistrationId);
							} 
							else 
							{
								Log.e(LOG_TAG, "RegID pass to server failed:");
							}
						}
						
					} 
					catch (Exception e) 
					{
						Log.e("LOG_TAG", "Error passing GCM RegID", e);
					}
				}
			}
    	};
    	new Thread(runnable).start();
    }
}
