/*
 * Builds a read-only profile screen for one speaker, chosen by the SpeakerID extra of the
 * launching intent. onCreate loads the speaker and sends tracking events. It then fills the
 * thumbnail, name, title, company, biography and a table of that speaker's sessions, hiding any
 * section whose data is empty. Each session row opens the session detail screen. When this screen
 * is reused through onNewIntent for a different speaker, it restarts itself with the new intent
 * instead of rebuilding its views in place.
 */
package a2z.Mobile.BaseMultiEvent.speakers;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.Classes.Speaker;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionDetailActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpeakerProfileActivity extends BaseActivity {

    Speaker speaker = null;
    private ImageView mSpeakersThumbnail;
    private A2zApplication mApp = A2zApplication.getApp();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Speaker Profile");
        setContentView(R.layout.content);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);

        // Inflating with a null root ignores the layout attributes on the speaker layout's root;
        // the view takes the frame's default parameters when added.
        View child = inflater.inflate(R.layout.speaker_profile, null,
                false);
        parent.addView(child);


        Bundle extras = getIntent().getExtras();

        // getInt yields 0 when the extra is missing, and that 0 is still used to load the speaker
        // and its sessions; extras itself must be non-null here.
        Integer speakerID = extras.getInt("SpeakerID");

        speaker = new Speaker(speakerID);

        if (speaker != null) {
            // Any exception from the three tracking calls is printed and swallowed, so the profile
            // is still built.
            try {

                Analytics.TrackEvent("Speaker Profile",extras.getString("Referrer"), "SpeakerID="+ speaker.SpeakerID());

                ChirpEGoogleAnalytics.sendEvent("SpeakerID="+ speaker.SpeakerID(), "SPEAKER_PROFILE", "SpeakerProfile", 0, 0, 0, extras.getString("Referrer"));
                ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SpeakerDetails?SpeakerID="+ speaker.SpeakerID(),
                        getReferrer2(), "SpeakerDetails", "Load",""+speaker.SpeakerID());

            } catch (Exception e) {

                e.printStackTrace();
            }

            /* Speaker Thumbnail */
            mSpeakersThumbnail = (ImageView) findViewById(R.id.speakers_thumbnail);

            // The image is requested only for a non-empty URL; the same icon serves as placeholder
            // while loading and as fallback when the load fails.
            if (speaker.LogoUrl() != null && !speaker.LogoUrl().isEmpty()) {

                Picasso.with(getApplicationContext()).load(speaker.LogoUrl())
                        .placeholder(R.drawable.speakers_icon)
                        .error(R.drawable.speakers_icon)
                        .into(mSpeakersThumbnail);
            }


            /* Speaker Name */
            TextView tvSpeakerName = (TextView) findViewById(R.id.speaker_profile_speakerName);
            // Name parts are joined with single spaces, so an empty suffix leaves a trailing
            // space.
            tvSpeakerName.setText(speaker.FirstName() + " " + speaker.LastName()
                    + " " + speaker.Suffix());

            /* Speaker Title */
            if (speaker.Title().compareToIgnoreCase("") > 0) {
                // Reached only for a non-empty title: comparing with the empty string returns the
                // length difference, e.g. 5 for a five-letter title, so only an empty title gives
                // 0 and hides the view.
                TextView tvSpeakerTitle = (TextView) findViewById(R.id.speaker_profile_title);
                tvSpeakerTitle.setText(speaker.Title());
            } else {
                findViewById(R.id.speaker_profile_title).setVisibility(View.GONE);
            }

            /* Speaker Company */
            if (speaker.Company().compareToIgnoreCase("") > 0) {
                TextView tvSpeakerCompany = (TextView) findViewById(R.id.speaker_profile_company);
                tvSpeakerCompany.setText(speaker.Company());
            } else {
                findViewById(R.id.speaker_profile_company).setVisibility(
                        View.GONE);
            }

            /* Speaker Profile */
            if (speaker.Profile().compareToIgnoreCase("") > 0) {
                TextView tvSpeakerProfile = (TextView) findViewById(R.id.speaker_profile_speakerProfile);
                tvSpeakerProfile.setText(speaker.Profile());
            } else {
                // Unlike title and company, an empty profile hides its whole section, not only the
                // text view.
                findViewById(R.id.speaker_profile_section).setVisibility(
                        View.GONE);
            }

            TableLayout tlSpeakerSession = (TableLayout) findViewById(R.id.speaker_profile_speakerSession);

            /* Speaker Sessions */
            ArrayList<Session> lstSession = new ArrayList<Session>();
            lstSession = Session.getListBySpeaker(speakerID);

            // With no sessions the whole session section is hidden instead of showing an empty
            // table.
            if (lstSession.size() > 0) {
                for (Integer i = 0; i < lstSession.size(); i++) {
                    final Session session = lstSession.get(i);
                    TableRow trSession = (TableRow) getLayoutInflater()
                            .inflate(R.layout.session_table_row, null);

                    trSession.setLayoutParams(new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView tvSession = (TextView) trSession
                            .findViewById(R.id.session_table_row_textview);
                    tvSession.setText(session.Title());

                    trSession.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(getBaseContext(),
                                    SessionDetailActivity.class);
                            myIntent.putExtra("SessionID", session.SessionID());
                            myIntent.putExtra("Referrer", "SpeakerProfile");
                            // REORDER_TO_FRONT brings an existing session detail screen in this
                            // task forward rather than stacking a new one.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(myIntent, 0);
                        }
                    });

                    tlSpeakerSession.addView(trSession,
                            new TableLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));

                    // separator line between session rows
                    if (i < (lstSession.size() - 1)) {
                        // A separator follows every row except the last: three sessions give rows
                        // for i = 0, 1, 2 and separators after 0 and 1, five children in all, each
                        // separator full width and 2 pixels high.
                        View view = new View(this);
                        view.setBackgroundColor(0xFFC0C0C0);
                        tlSpeakerSession.addView(view,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, 2));
                    }

                }
            } else {
                findViewById(R.id.session_section).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A speaker screen brought to the front for another speaker makes way for a screen of that one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both sides default to 0 when the extra is absent, so two intents without SpeakerID count
        // as the same speaker and this screen is kept.
        if (intent.getIntExtra("SpeakerID", 0) != getIntent().getIntExtra("SpeakerID", 0)) {
            // A copy of the new intent with every flag cleared is started, then this instance
            // finishes, so the new speaker gets a freshly built screen; when the id matches, the
            // existing views stay as they are.
            startActivity(new Intent(intent).setFlags(0));
            finish();
        }

        // Replace the current intent with the new one
        setIntent(intent);
    }
}
