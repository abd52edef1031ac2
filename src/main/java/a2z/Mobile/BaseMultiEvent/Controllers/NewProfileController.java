/*
 * Creates a new account through the CreateContact endpoint, sending email, password and names
 * URL-encoded as path segments. The Records value of the JSON reply is stored in response. A value
 * of "0" shows a signup-failed alert; any other value starts a LoginController on the
 * email/password path, which logs the new user in. context and the four input fields must be set
 * before execute().
 */
package a2z.Mobile.BaseMultiEvent.Controllers;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public  class NewProfileController extends AsyncTask<Void, Void, Void>{
	
	public Context context = null;
	private ProgressDialog progressDialog;
	public String firstName="";
	public String lastName="";
	public String email="";
	public String password="";
	public String contactID ="";
	public String contactName ="";
	/**
	 * Stays "0" on any network or parsing failure, which onPostExecute treats as signup failure.
	 */
	String response="0";
	   @Override
	   protected void onPreExecute(){
		   progressDialog = ProgressDialog.show(context, "", "Signing in", true);
	   }
	   
	   @Override
	   protected Void doInBackground(Void... params) {
		  try{
				 String ServiceURL = CFunctions.getConfig(context, "a2zExpoServiceUrl");
				 final String serviceSessionID = CFunctions.getConfig(context, "ServiceSessionID");
			 
			try{
			ServiceURL+="/CreateContact/"
					     +serviceSessionID+"/"
			             +Uri.encode(email)+"/"
					     +Uri.encode(password)+"/"
					     +Uri.encode(firstName)+"/"
			             +Uri.encode(lastName);
			final HttpClient hc = new DefaultHttpClient();
			 final HttpGet get = new HttpGet(ServiceURL);

             final HttpResponse rp = hc.execute(get);
			if(rp.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				String result = EntityUtils.toString(rp.getEntity());
				// The first character of the body is dropped before JSON parsing.
				result=result.substring(1);
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);
				org.json.JSONObject root = jsonObject.getJSONObject("a2zRootNode");
				org.json.JSONObject data = root.getJSONObject("Data");
				response=data.getString("Records");
			}
		}catch(Exception ex){
			Log.e("LoginActivity", "Error loading JSON in LoginNewProfileCont (1)", ex);
			}
			}catch(Exception ex){
				Log.e("LoginActivity", "Error loading JSON in LoginNewProfileCont (2)", ex);
			}
			
			return null;
	   }
	
	
	   @Override
		protected void onPostExecute(Void result) {
		   progressDialog.dismiss();
		   
		   AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		   
		   // Any failure, including a network error, shows the "already in use" message.
		   if(response.compareTo("0")==0)
		   {
				
				alertDialog.setTitle("Signup Failed");
				alertDialog.setMessage("Email address is already in use")  ;
				   alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    }
				  });
				alertDialog.show();
		   }
		   else{
			   // A null ecode sends the login down the email/password branch. This controller has
			   // no listener, so after login it shows the welcome dialog and navigates.
			   LoginController cnt =new LoginController();
			   cnt.context=context;
			   cnt.ecode=null;
			   cnt.email=email;
			   cnt.password=password;
			   cnt.execute();
		   }
		   	
    }
}
