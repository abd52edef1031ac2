/*
 * Shows an email field inside the drawer's content frame and, on a button tap, asks the expo
 * service by HTTP GET to email the user their password. onCreate sets the drawer layout, inflates
 * the forgot-password layout into content_frame and then binds the views. onClick rejects an empty
 * field, and sendForgotPasswordRequest builds the service URL, shows a progress dialog and queues
 * a BooleanRequest on the application-wide Volley queue. Both response listeners dismiss that
 * dialog and show a toast. The dialog is also kept in a field so onDestroy can dismiss it if no
 * response has arrived yet.
 */
package a2z.Mobile.BaseMultiEvent.activities;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.tasks.BooleanRequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.IconButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Locale;

/**
 * This Activity will display a view that allows users to submit their email and recover their password
 *
 */
public class ForgotPasswordActivity extends BasePrivateEventActivity implements View.OnClickListener {

    private EditText mEmailText;
    private IconButton mSendEmailButton;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The inflater is fetched here but only used once the drawer layout has been set below.
        final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /** Set the drawer content view */
        setContentView(R.layout.activity_drawer_content);

        mActionBar.setTitle("Forgot Password");

        // Get the content frame layout and inflate our content into it
        FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
        // Passing a null parent with attachToRoot false returns the bare inflated view, which is
        // then added to the frame explicitly.
        parent.addView(inflater.inflate(R.layout.activity_forgot_password, null, false));

        // This must come after addView, since findViewById only finds the email field and button
        // once they are in the view hierarchy.
        bindUI();
    }

    @Override
    protected void onDestroy() {
        // A request still pending when the screen goes must not leave its dialog on the window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void bindUI() {
        mEmailText = (EditText) findViewById(R.id.forgot_password_email);

        mSendEmailButton = (IconButton) findViewById(R.id.forgot_password_send_email_button);
        mSendEmailButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.forgot_password_send_email_button:
                String email = mEmailText.getText().toString();
                // Only a zero-length string is rejected here; whitespace such as "  " passes and
                // is sent after URL-encoding.
                if (TextUtils.isEmpty(email)) {
                    mEmailText.setError("Email field must not be empty");
                } else {
                    sendForgotPasswordRequest(email);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Send the forgot password request to the expo service
     *
     * @param email : email address associated with user account
     */
    private void sendForgotPasswordRequest(final String email) {

        // The dialog lives in the local variable captured by the listeners and in mProgressDialog;
        // a second tap replaces the field, so onDestroy dismisses only the most recent dialog.
        final ProgressDialog progressDialog = mProgressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending forgot password email...");
        progressDialog.show();

        // Passing false reuses the cached settings and loads them only if none are cached yet.
        AppSettings appSettings = A2zApplication.getApp().getAppSettings(false);
        String eventId = appSettings.getExternalEventId();

        String serviceUrl = CFunctions.getConfig(this, "a2zExpoServiceUrl");
        String serviceSessionID = CFunctions.getConfig(this, "ServiceSessionID");

        String forgotPasswordPath = "/ForgotPassword/%s/%s/%s";

        serviceUrl += String.format(Locale.US, forgotPasswordPath, serviceSessionID, Uri.encode(email), eventId);

        // The response object is not inspected, so any successful response shows the same
        // confirmation toast.
        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(getApplicationContext(), "You will receive an email with your password shortly.", Toast.LENGTH_LONG).show();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error occurred while sending your password. Please try again.", Toast.LENGTH_LONG).show();
            }
        };

        // The queue is shared by the whole app and created on first use.
        RequestQueue requestQueue = A2zApplication.getApp().getVolleyRequestQueue();
        BooleanRequest booleanRequest = new BooleanRequest(Request.Method.GET, serviceUrl, successListener, errorListener);
        // The request runs in the background, and Volley delivers either listener on the main
        // thread.
        requestQueue.add(booleanRequest);

    }

}
