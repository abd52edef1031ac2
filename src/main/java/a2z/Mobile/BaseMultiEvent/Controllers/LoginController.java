/*
 * Background login task. onPreExecute shows a progress dialog. doInBackground builds a login URL
 * from either ecode or email/password and reads the returned contact ID. When that ID is not "0",
 * it also fetches the contact's name and runs the local sync helpers. onPostExecute then shows a
 * failure alert, or hands off to the listener, to LoginActivity, or to a welcome dialog that
 * navigates on. Callers must set context, ecode or email/password, and optionally mReferrer before
 * execute(), and context must be able to host dialogs.
 */
package a2z.Mobile.BaseMultiEvent.Controllers;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.LoginActivity;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.web.P2PWebViewActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public  class LoginController extends AsyncTask<Void, Void, Void> {
    /**
     * When a listener is given, it replaces the welcome dialog and the navigation that follows it.
     */
    public static interface OnLoginCompleteListener {
        public void onLoginComplete(String contactId);
    }

    private OnLoginCompleteListener mListener;

    public Context context = null;
    private ProgressDialog progressDialog;
    public String ecode = "";
    public String email = "";
    public String password = "";
    /**
     * "0" means not logged in. It stays "0" on any failure before the response is parsed, and
     * onPostExecute tests for it.
     */
    public String contactID ="0";
    public String contactName ="";
    public String mReferrer = "";

    public LoginController() {
    }

    public LoginController(OnLoginCompleteListener listener) {
        this.mListener = listener;
    }

    @Override
   protected void onPreExecute(){
	   progressDialog = ProgressDialog.show(context, "", "Signing in", true);
   }
   
   @Override
   protected Void doInBackground(Void... params) {
	  try{
          AppSettings appSettings = A2zApplication.getApp().getAppSettings(false);
          String eventId = appSettings.getExternalEventId();

		   String ServiceURL = CFunctions.getConfig(context, "a2zExpoServiceUrl");
		   final String serviceSessionID = CFunctions.getConfig(context, "ServiceSessionID");

		try{
			if(ecode!=null){
                // A numeric ecode above 0 (e.g. "1234") uses the badge endpoint. Zero or a
                // negative number uses doLogin with ecode in its slot. A non-numeric value such as
                // "ABC12" throws NumberFormatException and falls to the catch below, which builds
                // the same doLogin URL.
                if (Integer.parseInt(ecode) > 0) {// LoginActivity is using Ecode or BadgeID?
                    ServiceURL+="/doLoginWithBadgeID/"
                            + serviceSessionID+"/"
                            + eventId + "/IntegrationName/"
                            //The IntegrationName slot carries the badge ID.
                            + ecode;
                }else {
                    ServiceURL+="/doLogin/"
                            + serviceSessionID+"/null/null/null/null/null/"
                            + Uri.encode(ecode) + "/null/0";
                }
			}else{
				// A null ecode means email/password login. Here password and email fill different
				// slots, and the last segment is 7 rather than the 0 used for ecode.
				ServiceURL+="/doLogin/"
						  +serviceSessionID+"/null/"
		        		  +Uri.encode(password)+"/null/"
		        		  +Uri.encode(email)+"/null/null/null/7";
			}
		}catch(NumberFormatException nfe){
			ServiceURL+="/doLogin/"
					  +serviceSessionID+"/null/null/null/null/null/"
	                   + Uri.encode(ecode) + "/null/0";
		}
		
		try{
		final HttpClient hc = new DefaultHttpClient();
		final HttpGet get = new HttpGet(ServiceURL);
		final HttpResponse rp = hc.execute(get);

	       URL obj = new URL(ServiceURL);
	       HttpURLConnection con = (HttpURLConnection) obj.openConnection();
	       con.setRequestMethod("GET");

	       con.getResponseCode();

		if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			String result = EntityUtils.toString(rp.getEntity());
			// The first character of the body is dropped, so JSON parsing starts at the second
			// character.
			result=result.substring(1);
			org.json.JSONObject jsonObject = new org.json.JSONObject(result);
			org.json.JSONObject root = jsonObject.getJSONObject("a2zRootNode");
			org.json.JSONObject data = root.getJSONObject("Data");
			contactID = data.getString("Records");
			// ContactID is saved to config even when the server returns "0".
			CFunctions.setConfig(context, "ContactID", contactID);
			// Login analytics, the contact lookup and the sync helpers all run only for a nonzero
			// contact ID.
			if(contactID.compareTo("0")!=0){
                trackAnalyticsLoginEvent();
				ServiceURL = CFunctions.getConfig(context, "a2zExpoServiceUrl");
			    ServiceURL+="/getContactDetails/"
						   +serviceSessionID+"/"
						   +contactID;
			    final HttpGet get1 = new HttpGet(ServiceURL);
			    // This request reuses the same HttpClient as the login request.
			    result = EntityUtils.toString(hc.execute(get1).getEntity());
				result=result.substring(1);
				org.json.JSONObject jsonObject1 = new org.json.JSONObject(result);
				org.json.JSONObject root1 = jsonObject1.getJSONObject("a2zRootNode");
				org.json.JSONObject data1 = root1.getJSONObject("Data");
				JSONObject record=data1.getJSONObject("Records");
				contactName = record.getString("ContactFName")+" "+record.getString("ContactLName");
				CFunctions.setConfig(context, "contact_name", contactName);

                    // If any step after the contact ID is parsed throws, contactID keeps its
                    // nonzero value, so onPostExecute still takes the success branch.
                    CFunctions.syncLocalData(context);
                    CFunctions.getNetworkNowAppointments(context);
                    CFunctions.sendUnsyncedNetworkNowAppointments(context);

			}
		}
	}catch(Exception ex){
		Log.e("LoginActivity", "Error loading JSON in LoginCont (1)", ex);
		}
		}catch(Exception ex){
			Log.e("LoginActivity", "Error loading JSON in LoginCont (2)", ex);
		}
		
		return null;
   }


   @Override
	protected void onPostExecute(Void result) {
	   // onPostExecute runs on the UI thread, so the dialog is dismissed before the result alert
	   // is shown.
	   progressDialog.dismiss();
	   
	   AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	   if(contactID.compareTo("0")==0)
	   {

			alertDialog.setTitle("Login Failed");
			// The same null test on ecode that chose the URL also chooses the failure wording.
			if(ecode!=null){
				alertDialog.setMessage("Incorrect BadgeID / ECode") ;
			}else{
				alertDialog.setMessage("Incorrect Email / Password");
			}
			  alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	//Empty click listener for OK button
			    }
			  });
			  alertDialog.show();
	   }
	   else{
            // LoginActivity is refreshed first, and this happens whether or not a listener is set.
            if (context instanceof LoginActivity) {
                ((LoginActivity) context).initLoginActivity();
                ((LoginActivity) context).refreshPrivateEventUI();
            }
            if (mListener != null) {
                mListener.onLoginComplete(contactID);
            } else {
                alertDialog.setTitle("Welcome, " + contactName);
                alertDialog.setMessage("Your expo plan and itinerary have been synchronized.");

                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent myIntent = null;
                        // A "Networking" referrer opens P2PWebViewActivity with its nav item and
                        // title. An empty or any other referrer uses Navigation's default for
                        // "Login".
                        if (TextUtils.isEmpty(mReferrer)) {
                            myIntent = Navigation.getDefault(context, "Login");
                        } else if (mReferrer.equals("Networking")) {
                            myIntent = new Intent(context, P2PWebViewActivity.class);
                            myIntent.putExtra("Referrer", "Login");
                            myIntent.putExtra("selfNavItemId", Navigation.getItemIdforItem("Networking"));
                            myIntent.putExtra("title", Navigation.getNameforItem("Networking"));
                        } else {
                            myIntent = Navigation.getDefault(context, "Login");
                        }
                        context.startActivity(myIntent);
                        // The calling screen is closed only when context is an Activity, so that
                        // the user lands on the new screen.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
                alertDialog.show();
            }
	   }
   }
    /**
     * Chooses the analytics event by the same ecode null test used to build the login URL.
     */
    private void trackAnalyticsLoginEvent() {

        if (ecode != null) {
            trackAnalyticsLoginUsingBadgeEcodeEvent();
        } else {
            trackAnalyticsLoginUsingEmailPassword();
        }
    }


    private void trackAnalyticsLoginUsingBadgeEcodeEvent() {

        ChirpEGoogleAnalytics.sendEvent("","LOGINUSINGBADGEECODE","LoginPage",0,0,0,"LoginPage");
        ChirpEAnalytics.trackAnalyticsEvent(context, "UserLogin",
                A2zApplication.getApp().getReferrer(),
                "UserLogin",
                "LoginUsingBadgeEcode",
                "");
    }

    private void trackAnalyticsLoginUsingEmailPassword() {
        ChirpEGoogleAnalytics.sendEvent("", "LOGINUSINGEMAILPASSWORD",
                "LoginPage", 0, 0, 0, "LoginPage");
        ChirpEAnalytics.trackAnalyticsEvent(context, "UserLogin",
                A2zApplication.getApp().getReferrer(),
                "UserLogin",
                "LoginUsingEmailPassword",
                "");
    }
}
