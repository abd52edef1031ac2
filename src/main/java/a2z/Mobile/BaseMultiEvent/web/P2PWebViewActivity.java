/*
 * Shows a networking page whose URL is fetched per logged-in contact instead of taken only from
 * the intent. The base onCreate loads through the overridden loadUrl: a null URL starts
 * loadP2PUrl, and the sentinel URL loads nothing. After that, a stored contact id of "0" opens a
 * login dialog that cannot be dismissed. A successful login result triggers loadP2PUrl, while a
 * cancelled login shows the dialog again.
 */
package a2z.Mobile.BaseMultiEvent.web;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.LoginActivity;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.GetP2PUrlTask;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class P2PWebViewActivity extends BaseWebViewActivity implements BaseWebViewActivity.OnPageFinishedListener {
	private DefaultWebChromeClient mP2PWebChromeClient;
	private String mContactId;

	/**
	 * The base loadUrl refuses this sentinel, so the page stays blank until loadP2PUrl supplies a
	 * real URL.
	 */
	public static final String DUMMY_URL = "http://from=p2p";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate has already attempted the first load before the login check below.
		super.onCreate(savedInstanceState);
		mContactId = CFunctions.getConfig(this, "ContactID");
        // Calls with contact id == 0 mean that no user is currently logged in
        // so lets bring up the login activity
		if (mContactId.equals("0")) {
			displayLoginDialog();
		}
	}
	/**
	 * Registered in onPreUrlLoad but takes no action.
	 */
	@Override
	public void onPageFinished(WebView webView, String url)
	{

	}

	@Override
	protected void onPreUrlLoad() {
		// Enables child-window handling, then overrides base settings: zoom is off and JavaScript
		// may open windows without a user gesture.
		this.enableDefaultWebChromeClient();
		this.setOnPageFinishedListener(this);
		WebSettings wv = this.mWebView.getSettings();
		wv.setSupportZoom(false);
		wv.setBuiltInZoomControls(false);
		wv.setLoadWithOverviewMode(true);
		wv.setUseWideViewPort(true);
		wv.setJavaScriptEnabled(true);
		wv.setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setGeolocationEnabled(false);
		wv.setSupportMultipleWindows(true);
		wv.setAppCacheEnabled(true);
		wv.setDatabaseEnabled(true);
		wv.setDomStorageEnabled(true);
		setAcceptCookies(true);
	}

    /**
     * Requests the P2P URL for the logged-in contact and loads it on success.
     * No op if no contact is logged in.
     */
    public void loadP2PUrl() {
        final String contactId = CFunctions.getContactId(this);
        // Contact id "0" means nobody is logged in, and then nothing is requested.
        if (!contactId.equals("0")) {
            GetP2PUrlTask task = new GetP2PUrlTask(this, new IAsyncTaskCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    String theData = data;
                    if (AppSettings.get().getChirpeEventId().equals("3034")) {
                        StringBuilder sb = new StringBuilder(theData);
                        sb.replace(0, theData.indexOf("/Public/MyBriefcase.aspx?"), AppSettings.getStringFromDB("PublicSiteUrlv14"));
                        theData = sb.toString();
                    }
                    // Goes through the overridden loadUrl; a non-null result reaches the base
                    // load.
                    P2PWebViewActivity.this.loadUrl(theData);
                }

                @Override
                public void onError(AsyncTaskError error) {
                    Toast.makeText(P2PWebViewActivity.this.getBaseContext(), "Oops! Please retry. ", Toast.LENGTH_LONG).show();
                }

            });
            task.execute(contactId);
        }
    }

    @Override
    public void loadUrl(String url) {
        // A null URL means none was given, so one is fetched for the current contact instead.
        if (url == null)
            loadP2PUrl();
        else
            super.loadUrl(url);
    }

	 /**
     * This receives the result of the activity called for login in displayLoginDialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // 21 is the request code passed to startActivityForResult in displayLoginDialog.
            case 21:
                
                if (resultCode == RESULT_OK) {
                    this.loadP2PUrl();
                }
                else if (resultCode == RESULT_CANCELED) {
                    // Cancelling login brings the dialog back, so the user either logs in or
                    // leaves through the dialog's Cancel button.
                    displayLoginDialog();
                }
                break;
        }
    }



	@Override
	protected void setupWidgets()
	{
		super.setupWidgets();

	}
	/**
	 * Presents a login dialog. Confirming opens the login screen, cancelling
	 * returns the user home.
	 */
	protected void displayLoginDialog() {
		DialogUtils.IDialogCallback callback = new DialogUtils.IDialogCallback() {
			@Override
			public void onPositive() {
				Intent i = new Intent(P2PWebViewActivity.this, LoginActivity.class);
				i.putExtra("title", "Login");
				// The request code is also sent as an extra, matching the value used in
				// startActivityForResult below.
				i.putExtra("a2z.Mobile.BaseMultiEvent.requestCode", 21);
				i.putExtra("source", "Networking");
				P2PWebViewActivity.this.startActivityForResult(i, 21);
			}

			@Override
			public void onNegative() {
				// If cancelled, make a best attempt to get someone back into the app
				P2PWebViewActivity.this.goHome();
			}
		};
		Dialog d = DialogUtils.newCustomDialog(this, R.layout.dialog_p2p_login, "Login", "Cancel", callback);
		// The back key cannot dismiss the dialog, so only its two buttons close it.
		d.setCancelable(false);
		d.show();
	}

}
