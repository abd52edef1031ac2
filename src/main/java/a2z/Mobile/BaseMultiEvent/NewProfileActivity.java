/*
 * Sign-up screen whose only behaviour sits in the submit button. Each tap reads the four fields at
 * that moment into a new NewProfileController, calls execute(), and then records the attempt with
 * three analytics helpers.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Controllers.NewProfileController;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.activities.BasePrivateEventActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Sign-up screen: first name, last name, e-mail and password go to NewProfileController, which
 * creates the contact and then logs it in.
 */
public class NewProfileActivity extends BasePrivateEventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_profile);
        mActionBar.setTitle("New Profile");

        Button submitProfile = (Button) findViewById(R.id.profile_submit);
        submitProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh controller is built on every tap, and its fields are set before
                // execute(). The text goes in exactly as typed, since nothing is checked or
                // trimmed here.
                NewProfileController task = new NewProfileController();
                task.context = NewProfileActivity.this;
                task.firstName = ((TextView) findViewById(R.id.profile_first_name)).getText().toString();
                task.lastName = ((TextView) findViewById(R.id.profile_last_name)).getText().toString();
                task.email = ((TextView) findViewById(R.id.profile_email)).getText().toString();
                task.password = ((TextView) findViewById(R.id.profile_password)).getText().toString();
                task.execute();
                // The events below are sent right after execute() is called, without waiting for
                // or checking its outcome, so they count taps rather than created profiles.
                ChirpEGoogleAnalytics.sendEvent("", "CREATENEWPROFILE", null, 0, 0, 0, "NewProfile");
                // The Referrer extra comes from the intent that opened this screen and is null if
                // the caller set none.
                Analytics.TrackEvent("Login", getIntent().getStringExtra("Referrer"), "NewProfile");
                ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "UserCreateProfile", getReferrer2(),
                        "UserCreateProfile", "CreateNewProfile", "");
            }
        });
    }
}
