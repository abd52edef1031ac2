/*
 * Runs the login screen and the ways a user can sign in: a badge ID or ecode (typed, or passed as
 * the badgeId extra), an email and password, a link whose URI carries a ContactID query parameter,
 * or a new profile. onCreate reads the AllowNewProfile and LoginType settings. It then either
 * starts single sign-on, whose callbacks call initLoginActivity when their tasks finish, or calls
 * initLoginActivity directly. initLoginActivity shows the logout panel when a stored ContactID
 * other than "0" exists, and otherwise shows login panels chosen by the login type. The flags
 * mIsStartForResult and mIsLaunchedFromBrowser decide what a finished login and the back button
 * do.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.SyncLocalDataTask;
import a2z.Mobile.BaseMultiEvent.Controllers.LoginController;
import a2z.Mobile.BaseMultiEvent.Controllers.NewProfileController;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.activities.BasePrivateEventActivity;
import a2z.Mobile.BaseMultiEvent.activities.ForgotPasswordActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.qrscanner.QRScannerActivity;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.GetContactDetailsTask;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LoginActivity extends BasePrivateEventActivity {

    // Request codes
    public static final int REQUEST_CODE_LOGIN = 21;

    /**
     * Whether the signup panel may appear. Boolean.parseBoolean makes only "true", in any letter
     * case, turn it on.
     */
    private boolean mShowSignup = false;
    /**
     * Name shown on the logout panel, read from stored config or taken from the contact-details
     * result during single sign-on.
     */
    private String mContactName;
    /**
     * True when onCreate started single sign-on from URI data; back then goes home instead of to
     * the previous screen.
     */
    private boolean mIsLaunchedFromBrowser;
    /**
     * True when the caller passed requestCode 21, equal to REQUEST_CODE_LOGIN; the default 0 gives
     * false. When true, an email login returns contactId through setResult and back returns
     * RESULT_CANCELED.
     */
    private boolean mIsStartForResult;
    /**
     * Lowercased LoginType setting. initLoginActivity matches "all", "badgeid" and "email"; any
     * other value leaves the panel visibility as the layout sets it.
     */
    private String mLoginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try {
            // The catch absorbs any exception from this tracking call, so a launch without extras
            // still reaches setContentView.
            Analytics.TrackEvent("Login", extras.getString("Referrer"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.login);
        // Falls back to an empty Bundle so the getInt and containsKey calls below work when no
        // extras were passed.
        extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        onCreateAdView();

        mIsStartForResult = extras.getInt("a2z.Mobile.BaseMultiEvent.requestCode", 0) == REQUEST_CODE_LOGIN;

        String allowNewProfile = AppSettings.getStringFromDB("AllowNewProfile");
        mLoginType = AppSettings.getStringFromDB("LoginType").toLowerCase();

        if (allowNewProfile != null) {
            mShowSignup = Boolean.parseBoolean(allowNewProfile.toLowerCase());
        }

        // A badgeId extra starts a badge login at once, before the single sign-on check and the
        // panel setup.
        if (extras.containsKey("badgeId")) {
            tryQRLogin(extras.getString("badgeId"));
        }

        // trySingleSignOn returns true only after it has started asynchronous work for a non-empty
        // ContactID, so the panels are built later from its callbacks rather than here.
        if (!trySingleSignOn()) {
            mIsLaunchedFromBrowser = false;
            initLoginActivity();
        } else {
            mIsLaunchedFromBrowser = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "UserLogin", getReferrer2(), "UserLogin", "Load",
                "");

        // mIsPrivateEvent and mActionBar are inherited from BasePrivateEventActivity.
        if (mIsPrivateEvent) {
            mActionBar.setTitle(getString(R.string.private_event) + " Login");
        }
    }

    @Override
    public void onBackPressed() {
        // The browser case is checked first, so a sign-on launch goes home even if a request code
        // was also passed.
        if (mIsLaunchedFromBrowser) {
            goHome();
        } else if (mIsStartForResult) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Safe to call repeatedly: after logout and from the sign-on callbacks. Each call re-reads
     * ContactID, switches the panels and attaches new click listeners.
     */
    public void initLoginActivity() {
        LinearLayout loginPanel = (LinearLayout) findViewById(R.id.login_panel);
        LinearLayout logoutPanel = (LinearLayout) findViewById(R.id.logout_panel);
        LinearLayout signupPanel = (LinearLayout) findViewById(R.id.signup_panel);


        TextView loginOR = (TextView) findViewById(R.id.login_OR);
        LinearLayout loginECodePanel = (LinearLayout) findViewById(R.id.login_ecode_panel);
        LinearLayout loginEmailPanel = (LinearLayout) findViewById(R.id.login_email_panel);


        // A ContactID of "0" means no one is logged in; any other value shows the logout panel
        // with the stored contact name.
        if (!CFunctions.getConfig(getApplicationContext(), "ContactID").equals("0")) {
            loginPanel.setVisibility(View.GONE);
            logoutPanel.setVisibility(View.VISIBLE);
            signupPanel.setVisibility(View.GONE);

            TextView contactNameTextView = (TextView) findViewById(R.id.contactName);
            mContactName = CFunctions.getConfig(getApplicationContext(), "contact_name");
            contactNameTextView.setText(mContactName);

            Button logout = (Button) findViewById(R.id.logout);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On success the panels are rebuilt so the login panel returns; private events
                    // refresh their UI first. onError is empty, so a failed logout leaves the
                    // logout panel showing.
                    CFunctions.Logout(LoginActivity.this, new IAsyncTaskCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (!mIsPrivateEvent) {
                                initLoginActivity();
                            } else {
                                refreshPrivateEventUI();
                                initLoginActivity();
                            }
                        }

                        @Override
                        public void onError(AsyncTaskError error) {
                        }
                    });
                    // These events are sent as soon as the button is clicked, without waiting for
                    // the logout result.
                    ChirpEGoogleAnalytics.sendEvent("", "LOGOUT", "LoginPage", 0, 0, 0, "LoginPage");

                    ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "UserLogin", getReferrer2(),
                            "UserLogin", "Logout", "");
                }
            });

        } else {
            logoutPanel.setVisibility(View.GONE);
            loginPanel.setVisibility(View.VISIBLE);

            // "all" shows both login panels with the OR divider, "badgeid" shows only the ecode
            // panel, and "email" shows only the email panel. Signup is offered only with "all" or
            // "email" and only when mShowSignup is set.
            if (mLoginType.equals("all")) {
                loginECodePanel.setVisibility(View.VISIBLE);
                loginOR.setVisibility(View.VISIBLE);
                loginEmailPanel.setVisibility(View.VISIBLE);
                if (mShowSignup) {
                    signupPanel.setVisibility(View.VISIBLE);
                }
            } else if (mLoginType.equals("badgeid")) {
                loginECodePanel.setVisibility(View.VISIBLE);
                loginOR.setVisibility(View.GONE);
                loginEmailPanel.setVisibility(View.GONE);
            } else if (mLoginType.equals("email")) {
                loginECodePanel.setVisibility(View.GONE);
                loginOR.setVisibility(View.GONE);
                loginEmailPanel.setVisibility(View.VISIBLE);
                if (mShowSignup) {
                    signupPanel.setVisibility(View.VISIBLE);
                }
            }

            Button login = (Button) findViewById(R.id.login_login);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the login starts.
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                    TextView ecode = (TextView) findViewById(R.id.login_ecode);
                    TextView email = (TextView) findViewById(R.id.login_email);
                    TextView password = (TextView) findViewById(R.id.login_password);
                    // compareTo("") returns the string length, so "> 0" means non-empty. A filled
                    // ecode field wins over the email and password fields.
                    if (ecode.getText().toString().compareTo("") > 0) {
                        loginWithBadgeIdOrECode(ecode.getText().toString());
                    } else if (email.getText().toString().compareTo("") > 0
                            && password.getText().toString().compareTo("") > 0) {


                        LoginController task;
                        // Only a login started for a result gets a completion listener; it returns
                        // contactId to the caller and closes this screen.
                        if (mIsStartForResult) {
                            task = new LoginController(new LoginController.OnLoginCompleteListener() {
                                @Override
                                public void onLoginComplete(String contactId) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("contactId", contactId);
                                    setResult(Activity.RESULT_OK, returnIntent);
                                    finish();
                                }
                            });
                        } else {
                            task = new LoginController();
                        }

                        task.context = LoginActivity.this;
                        // A null ecode together with email and password selects credential login;
                        // loginWithBadgeIdOrECode sets the opposite fields.
                        task.ecode = null;
                        task.email = email.getText().toString();
                        task.password = password.getText().toString();

                        if (getIntent().getExtras() != null) {
                            // Uses "Default" when the extras lack a Referrer key; without any
                            // extras, mReferrer keeps the controller's own value.
                            task.mReferrer = getIntent().getExtras().getString("Referrer", "Default");
                        }
                        task.execute();
                    } else {
                        // Shown when the ecode is empty and the email or the password is empty.
                        Toast.makeText(LoginActivity.this, "Enter ECode / Badge Number / Email & Password to login",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button signup = (Button) findViewById(R.id.login_signup);
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getApplicationContext(), NewProfileActivity.class);
                    myIntent.putExtra("Referrer", "Login");
                    LoginActivity.this.startActivityForResult(myIntent, 0);
                }
            });

            IconTextView forgotPasswordText = (IconTextView) findViewById(R.id.forgot_password_icon);
            forgotPasswordText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this.getApplicationContext(), ForgotPasswordActivity.class);
                    startActivity(intent);
                }
            });

            // Submits the inline new-profile form. The analytics events below are sent right after
            // execute, whatever the task's outcome.
            Button submitProfile = (Button) findViewById(R.id.profile_submit);
            submitProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView firstName = (TextView) findViewById(R.id.profile_first_name);
                    TextView lastName = (TextView) findViewById(R.id.profile_last_name);
                    TextView email = (TextView) findViewById(R.id.profile_email);
                    TextView password = (TextView) findViewById(R.id.profile_password);

                    NewProfileController task = new NewProfileController();
                    task.context = LoginActivity.this;
                    task.firstName = firstName.getText().toString();
                    task.lastName = lastName.getText().toString();
                    task.email = email.getText().toString();
                    task.password = password.getText().toString();
                    task.execute();
                    // Report event.
                    ChirpEGoogleAnalytics.sendEvent("", "CREATENEWPROFILE", null, 0, 0, 0, "LoginPage");
                    Analytics.TrackEvent("Login", "Login", "NewProfile");
                    ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "UserCreateProfile", getReferrer2(),
                            "UserCreateProfile", "CreateNewProfile", "");
                }
            });
        }
    }

    /**
     * Returns true as soon as the contact-details task is started; the login result arrives later
     * through the nested callbacks.
     */
    private boolean trySingleSignOn() {
        Uri uriData = getIntent().getData();
        if (uriData != null) {
            final String contactId = uriData.getQueryParameter("ContactID");

            final String chirpeEventID = uriData.getQueryParameter("ChirpEEventID");

            if (contactId != null && !contactId.equals("")) {
                // login with contactId

                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Logging In...");
                progressDialog.show();

                // Read before the task starts and compared in the success callback with the
                // ChirpEEventID from the link.
                final String currentEventID = CFunctions.getConfig(getApplicationContext(), "currentEventID");

                GetContactDetailsTask getContactDetailsTask = new GetContactDetailsTask(LoginActivity.this,
                        new IAsyncTaskCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                // ContactID is stored as soon as the contact details arrive; the
                                // sync callbacks store it again before rebuilding the panels.
                                CFunctions.setConfig(LoginActivity.this, "ContactID", contactId);
                                mContactName = result;
                                CFunctions.setConfig(getApplicationContext(), "contact_name", mContactName);
                                // When the link names a different event, that event's local
                                // database is loaded without network access. currentEventID is
                                // updated only if the load reports success.
                                if (chirpeEventID != null && !chirpeEventID.equals("")) {
                                    if (!currentEventID.equals(chirpeEventID)) {
                                        boolean isEventLoaded = A2zApplication.getApp().getChirpEDataHandler(null)
                                                .loadDatabaseWithoutNetwork(getApplicationContext(), chirpeEventID);
                                        if (isEventLoaded) {
                                            CFunctions.setConfig(getApplicationContext(), "currentEventID",
                                                    chirpeEventID);
                                        }
                                    }
                                }
                                // Both sync outcomes rebuild the panels, which now show the logout
                                // view because ContactID is set, and dismiss the progress dialog;
                                // only success shows the welcome dialog.
                                SyncLocalDataTask task = new SyncLocalDataTask(getApplicationContext(),
                                        new IAsyncTaskCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean result) {
                                                CFunctions.setConfig(LoginActivity.this, "ContactID", contactId);
                                                initLoginActivity();
                                                progressDialog.dismiss();
                                                DialogUtils.displayDialog(LoginActivity.this, "Welcome, "
                                                        + mContactName + ".",
                                                        "Your expo plan and itinerary have been synchronized.");
                                            }

                                            @Override
                                            public void onError(AsyncTaskError error) {
                                                CFunctions.setConfig(LoginActivity.this, "ContactID", contactId);
                                                initLoginActivity();
                                                progressDialog.dismiss();
                                            }
                                        });
                                task.execute();
                            }

                            @Override
                            public void onError(AsyncTaskError error) {
                                // ContactID is not stored on this path, so initLoginActivity shows
                                // the login panels again behind the failure dialog.
                                initLoginActivity();
                                progressDialog.dismiss();
                                DialogUtils.displayDialog(LoginActivity.this, "Login", "Login failed. Please try again.");
                            }
                        });

                getContactDetailsTask.execute(contactId);

                return true;
            }
        }
        return false;
    }

    private void tryQRLogin(String badgeIdOrEcode) {
        loginWithBadgeIdOrECode(badgeIdOrEcode);
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so "a\nb" becomes "a\nb\n".
     * Decoding uses the platform default charset. The stream is closed in finally; on a read error
     * the trace is printed and the text read so far is returned.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Logs in with a badge ID or ecode. The "source" extra becomes the referrer only when it is
     * non-empty. No completion listener is given, so this path does not call setResult or finish.
     */
    public void loginWithBadgeIdOrECode(String badgeIdOrEcode) {
        LoginController task = new LoginController();
        task.context = LoginActivity.this;
        task.ecode = badgeIdOrEcode;
        task.email = null;
        task.password = null;
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("source"))) {
            task.mReferrer = getIntent().getExtras().getString("source");
        }
        task.execute();
    }


    /**
     * Its public (View) signature is the form a layout's android:onClick attribute needs. The
     * scanner is started with startActivity, not for a result.
     */
    public void onQRLoginClick(View view) {
        Intent qrScannerIntent = new Intent(this, QRScannerActivity.class);
        qrScannerIntent.putExtra("title", "Login");
        startActivity(qrScannerIntent);
    }

}
