/*
 * Shows the details of one event session, chosen by the integer "SessionID" extra, and builds the
 * whole screen once in onCreate from the Session, Speaker and Handout lookups. Sections with no
 * data are hidden, and each remaining row or button opens another screen or action: a speaker
 * profile, a handout download, the floor map, the note dialog, the device calendar, the planner
 * toggle, the rating page or the Q&A page. Most of these taps also record an analytics event. The
 * click listeners share the session field, the reused date format and the alert field; onPause and
 * onStop close that alert.
 */
package a2z.Mobile.BaseMultiEvent.schedule;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.DownloadFilesTask;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.Handout;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.Classes.Speaker;
import a2z.Mobile.BaseMultiEvent.FloorplanActivity;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.Utils.LauncherUtils;
import a2z.Mobile.BaseMultiEvent.Utils.MemUtils;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerProfileActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SessionDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate and read by every listener and menu handler; the screen finishes early
     * if its ID is null or 0.
     */
    Session session = null;
    private Context context;
    private TableLayout mHandoutsTableLayout;
    /**
     * Replaced in onCreate by the handouts of this session; it is only used to build the handout
     * rows.
     */
    private ArrayList<Handout> mHandouts = new ArrayList<Handout>();
    /**
     * Built in onCreate and reused by the calendar listener to parse the session's date and times.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private IconTextView mNotesImageButton, mCalendarImageButton;
    private IconTextView mMapit;
    private IconTextView mFavoritesCheckBox;
    private TextView mFavoritesText;
    private Button mRateThisSessionButton;
    private Button mSessionQnAButton;

    /**
     * Holds the most recent handout dialog, so that its OK button, onPause and onStop can dismiss
     * it.
     */
    private AlertDialog alert = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Session Details");
        setContentView(R.layout.content);
        final FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
        parent.addView(getLayoutInflater().inflate(R.layout.session_detail, null, false));

        Bundle extras = getIntent().getExtras();

        // getInt yields 0 when the extra is absent, which the session check below then rejects.
        final Integer sessionID = extras.getInt("SessionID");

        session = new Session(sessionID);
        // A session that resolves to a null or zero ID cancels the screen with RESULT_CANCELED, so
        // no view below is ever filled with an empty session.
        if (!(session.SessionID() != null && session.SessionID() != 0)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK);

        context = this;
        alert = null;

        try {
            ChirpEGoogleAnalytics.sendEvent(String.format("SessionId=%d", session.SessionID()), "SESSION_DETAIL", "SESSION_DETAIL", 0, 0, 0, extras.getString("Referrer"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SessionDetail?SessionID=" + session.SessionID(), getReferrer2(), "SessionDetail", "Load", "" + session.SessionID());

        // Day names, month names and the AM/PM marker are read in English, as the session dates
        // are written, whatever the device's locale.
        mSimpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm aa", Locale.ENGLISH);

        TextView tvSessionName = (TextView) findViewById(R.id.session_detail_title);
        tvSessionName.setText(session.Title());

        // compareToIgnoreCase("") is positive for any non-empty string (for "B12" it returns 3,
        // the length difference), so this reads as "room is not empty"; an empty room hides the
        // line.
        if (session.RoomNumber().compareToIgnoreCase("") > 0) {
            TextView tvRoomNumber = (TextView) findViewById(R.id.session_detail_roomNumber);
            tvRoomNumber.setText("Room: " + session.RoomNumber());
        } else {
            findViewById(R.id.session_detail_roomNumber).setVisibility(View.GONE);
        }

        if (session.Date().compareToIgnoreCase("") > 0) {
            TextView tvSessionDate = (TextView) findViewById(R.id.session_detail_date);
            tvSessionDate.setText(session.Date());
        } else {
            findViewById(R.id.session_detail_date).setVisibility(View.GONE);
        }

        if (session.StartTime().compareToIgnoreCase("") > 0) {
            final TextView tvSessionTime = (TextView) findViewById(R.id.session_detail_time);
            // An empty StartTime hides the line even if EndTime has a value; otherwise both are
            // shown joined by a dash.
            tvSessionTime.setText(session.StartTime() + " - " + session.EndTime());
        } else {
            findViewById(R.id.session_detail_time).setVisibility(View.GONE);
        }

        if (session.Description().compareToIgnoreCase("") > 0) {
            final TextView tvSessionDescription = (TextView) findViewById(R.id.session_detail_description);
            tvSessionDescription.setText(session.Description());
        } else {
            // The label is hidden together with the text so that no empty "description" heading is
            // left.
            findViewById(R.id.session_detail_description).setVisibility(View.GONE);
            findViewById(R.id.session_detail_descriptionLabel).setVisibility(View.GONE);
        }

        ArrayList<Speaker> lstSpeaker = Speaker.getListBySession(sessionID);
        if (lstSpeaker.size() > 0) {
            final TableLayout tlSessionSession = (TableLayout) findViewById(R.id.session_detail_sessionSpeakers);
            // Rows are cleared before appending so that only the rows built here are shown.
            tlSessionSession.removeAllViews();
            for (Integer position = 0; position < lstSpeaker.size(); position++) {
                final Speaker speaker = lstSpeaker.get(position);
                TableRow trSession = (TableRow) getLayoutInflater().inflate(R.layout.session_table_row, null);
                trSession.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView tvSession = (TextView) trSession.findViewById(R.id.session_table_row_textview);
                // Suffix is always appended after a space, so a speaker with an empty suffix gets
                // a trailing blank.
                tvSession.setText(speaker.FirstName() + " " + speaker.LastName() + " " + speaker.Suffix());
                trSession.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent myIntent = new Intent(SessionDetailActivity.this.getBaseContext(),
                                SpeakerProfileActivity.class);
                        // Each listener captures its own final speaker, so every row opens the
                        // profile of the speaker it shows.
                        myIntent.putExtra("SpeakerID", speaker.SpeakerID());
                        myIntent.putExtra("Referrer", "SessionDetail");
                        // REORDER_TO_FRONT brings an existing profile screen forward instead of
                        // stacking a second one.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(myIntent, 0);
                    }
                });

                tlSessionSession.addView(trSession, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // A 2-pixel grey divider goes between rows only: with three speakers, dividers
                // follow positions 0 and 1 but not 2.
                if (position < lstSpeaker.size() - 1) {
                    View ruler = new View(this);
                    ruler.setBackgroundColor(0XFFC0C0C0);
                    tlSessionSession.addView(ruler, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, 2));
                }
            }
        } else {
            findViewById(R.id.speaker_section).setVisibility(View.GONE);
        }

        // Handout rows are built below in the same way as speaker rows, with a divider between
        // rows and the whole section hidden when the list is empty.
        mHandouts = Handout.getListBySession(sessionID);

        mHandoutsTableLayout = (TableLayout) findViewById(R.id.session_detail_session_hanouts_tableLayout);
        mHandoutsTableLayout.removeAllViews();
        if (mHandouts.size() > 0) {
            for (int position = 0; position < mHandouts.size(); position++) {
                final Handout handout = mHandouts.get(position);
                TableRow tr = (TableRow) getLayoutInflater().inflate(R.layout.session_table_row, null);
                TextView trTextView = (TextView) tr.findViewById(R.id.session_table_row_textview);
                trTextView.setText(handout.getHandoutTitle());
                tr.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SessionDetail?SessionID=" + session.SessionID(), getReferrer2(), "SessionDetail", "HandoutDownload", "" + session.SessionID());
                        String URL = handout.getHandoutURL();
                        // The saved file name is the handout title plus the URL's last dot-suffix,
                        // so a title "Agenda" with a URL ending in ".pdf" becomes "Agenda.pdf".
                        String fileName = handout.getHandoutTitle() + URL.substring(URL.lastIndexOf("."));
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Downloading file.  When ready, the file will launch in your device's PDF viewer.  If you have no PDF viewer installed, you can download Adobe Reader free from Google Play.")
                                .setCancelable(true)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Dismisses through the field, which at this point
                                                // points at the dialog created just below.
                                                alert.dismiss();
                                            }
                                        });
                        alert = builder.create();
                        alert.show();
                        // The download starts right after the dialog is shown; the dialog only
                        // informs the user and does not gate the download.
                        DownloadFilesTask task = new DownloadFilesTask(context, fileName, URL, fileName, false);
                        task.execute("");
                    }
                });
                mHandoutsTableLayout.addView(tr);
                if (position < mHandouts.size() - 1) {
                    View ruler = new View(this);
                    ruler.setBackgroundColor(0XFFC0C0C0);
                    mHandoutsTableLayout.addView(ruler, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, 2));
                }
            }
        } else {
            findViewById(R.id.handouts_section).setVisibility(View.GONE);
        }

        LinearLayout mapWrapper = (LinearLayout) findViewById(R.id.exhibitor_profile_mapIt);
        mMapit = (IconTextView) findViewById(R.id.session_detail_mapIt);
        mMapit.setTextColor(AppSettings.get().getThemeColor(this));


        mapWrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SessionDetail?SessionID=" + session.SessionID(), getReferrer2(), "SessionDetail", "MapIt", "" + session.SessionID());
                Intent myIntent;
                // On Honeycomb or later the SVG map viewer is used; older devices get the plain
                // floor plan screen.
                boolean isSVGSupported = MemUtils.isHoneycombOrAbove();
                if (isSVGSupported) {
                    myIntent = new Intent(getApplicationContext(), SVGActivity.class);
                } else {
                    myIntent = new Intent(getApplicationContext(), FloorplanActivity.class);
                }
                myIntent.putExtra("SessionID", session.SessionID());
                // The room coordinates are sent under two key spellings, once as returned by the
                // session and once (lowercase keys below) as Strings.
                myIntent.putExtra("SessionRoomX", session.SessionRoomX());
                myIntent.putExtra("SessionRoomY", session.SessionRoomY());

                myIntent.putExtra("MapID", session.MapID());
                myIntent.putExtra("sessionRoomX", String.valueOf(session.SessionRoomX()));
                myIntent.putExtra("sessionRoomY", String.valueOf(session.SessionRoomY()));
                myIntent.putExtra("Referrer", "SessionDetail");
                myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(myIntent);
            }
        });

        // Any of map ID, X or Y below 1 means the session has no map position, and the map control
        // is then greyed out.
        if (session.MapID() < 1 || session.SessionRoomX() < 1 || session.SessionRoomY() < 1) {
            // We have no map for this session

            mapWrapper.setClickable(false);
            // setClickable(false) must follow setOnClickListener above, because setting a listener
            // makes the view clickable again.
            mapWrapper.setBackgroundResource(R.color.background_gray);
        }

        LinearLayout notesWrapper = (LinearLayout) findViewById(R.id.note_wrapper);
        mNotesImageButton = (IconTextView) findViewById(R.id.session_detail_notes);
        mNotesImageButton.setTextColor(AppSettings.get().getThemeColor(this));

        notesWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SessionDetail?SessionID=" + session.SessionID(), getReferrer2(), "SessionDetail", "Notes", "" + session.SessionID());
                DialogUtils.NoteInputDialog(SessionDetailActivity.this, session.Title(), session.SavedNote(),
                        false, new DialogUtils.NoteSaveInterface() {
                            @Override
                            public void onSaveNote(String newNote, String Title) {
                                // A null note from the dialog is stored as an empty string, so the
                                // saved note is never null from this path.
                                if (newNote != null) {
                                    session.saveNote(newNote);
                                } else {
                                    session.saveNote("");
                                }
                            }
                        });
            }
        });

        LinearLayout calendarWrapper = (LinearLayout) findViewById(R.id.calendar_wrapper);
        mCalendarImageButton = (IconTextView) findViewById(R.id.session_detail_add_to_calendar);
        mCalendarImageButton.setTextColor(AppSettings.get().getThemeColor(this));

        calendarWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String startDateString = session.Date() + " " + session.StartTime();
                String endDateString = session.Date() + " " + session.EndTime();

                // parse with a ParsePosition returns null instead of throwing when the text does
                // not match "EEE, dd MMM yyyy hh:mm aa"; both strings take the date from Date()
                // and the time from StartTime() or EndTime().
                Date startDate = mSimpleDateFormat.parse(startDateString, new ParsePosition(0));
                Date endTimeDate = mSimpleDateFormat.parse(endDateString, new ParsePosition(0));
                // An unparsable time falls back to the current moment, so in the worst case the
                // calendar entry starts and ends now.
                if (startDate == null) startDate = new Date();
                if (endTimeDate == null) endTimeDate = new Date();

                LauncherUtils.startAddToCalendarAction(SessionDetailActivity.this, startDate.getTime(), endTimeDate.getTime(), session.Title(), session.Description());

                // Adding to the calendar also marks the session as a favorite, updating the star
                // and planner text.
                addToItinerary();
            }
        });

        LinearLayout favoritesButton = (LinearLayout) findViewById(R.id.add_favorite_wrapper);
        mFavoritesCheckBox = (IconTextView) findViewById(R.id.session_detail_add_to_favorite);
        mFavoritesCheckBox.setTextColor(AppSettings.get().getThemeColor(this));
        mFavoritesText = (TextView) findViewById(R.id.add_to_planner_text);

        favoritesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles on the stored favorite state: removal updates the icon, text and both
                // analytics services here, while adding goes through addToItinerary.
                if (session.IsFavorite()) {
                    mFavoritesCheckBox.setText("{fa-star-o}");
                    session.removeFromItinerary();
                    mFavoritesText.setText(getString(R.string.add_session_to_planner));
                    ChirpEGoogleAnalytics.sendEvent("(null)", "REMOVEFROMITINERARY", "SessionDetails", 0, 0,
                            session.SessionID(), "SessionDetails");
                    ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SessionDetail?SessionID=" + session.SessionID(), getReferrer2(), "SessionDetail", "RemoveFromItinerary", "" + session.SessionID());
                } else
                    addToItinerary();
            }
        });

        // Sets the initial star and planner text to match the stored state before any tap.
        if (session.IsFavorite()) {
            mFavoritesCheckBox.setText("{fa-star}");
            mFavoritesText.setText(getString(R.string.remove_session_from_planner));
        } else {
            mFavoritesCheckBox.setText("{fa-star-o}");
            mFavoritesText.setText(getString(R.string.add_session_to_planner));
        }

        mRateThisSessionButton = (Button) findViewById(R.id.rate_this_session);
        String rateSessionUrl = Session.getRateSessionUrl();

        // The rating button is shown only when a rating URL is configured and the session has a
        // nonzero ID; otherwise it is hidden.
        if (rateSessionUrl != null && !rateSessionUrl.equals("") && session.SessionID() != 0) {
            try {
                String rateSessionUrlSurveyMonkey;
                // Placeholders are only substituted when the URL carries a query string
                if (rateSessionUrl.contains("?")) {
                    // {session_id} becomes the numeric ID and {session_title} the URL-encoded
                    // title, so session 42 titled "Intro Talk" gives "42" and "Intro+Talk".
                    rateSessionUrlSurveyMonkey = rateSessionUrl
                            .replace("{session_id}", Integer.toString(session.SessionID()))
                            .replace("{session_title}", URLEncoder.encode(session.Title(), "UTF-8"));
                } else {
                    rateSessionUrlSurveyMonkey = rateSessionUrl;
                }
                // A final copy is needed for the anonymous listener; if encoding throws, no
                // listener is attached and the button stays visible but does nothing.
                final String s = rateSessionUrlSurveyMonkey;
                mRateThisSessionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ChirpEGoogleAnalytics.sendEvent("SessionId=" + session.SessionID(),
                                "SESSIONSURVEY", "ContentPage", 0, 0, 0, "SessionDetails");
                        LauncherUtils.ShowContentPage(SessionDetailActivity.this,
                                "Rate This Session", s);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            mRateThisSessionButton.setVisibility(View.GONE);
        }

        mSessionQnAButton = (Button) findViewById(R.id.session_qna);

        if (session.IsQaEnabled()) {
            final String sessionQnAUrl = session.getSessionQnAURL();

            mSessionQnAButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ChirpEGoogleAnalytics.sendEvent("SessionId=" + session.SessionID(), "SESSIONQA", "ContentPage", 0, 0, 0, "SessionDetails");

                    // The URL is checked at each tap and after the analytics event, so a URL that
                    // is not a web address sends the event but opens nothing.
                    boolean validUrl = Patterns.WEB_URL.matcher(sessionQnAUrl).matches();

                    if (validUrl) {
                        mSessionQnAButton.setVisibility(View.VISIBLE);
                        LauncherUtils.ShowContentPage(SessionDetailActivity.this,
                                "Session Q&A", sessionQnAUrl);
                    }
                }
            });
        } else {
            mSessionQnAButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** A session screen brought to the front for another session makes way for a screen of that one. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both sides default to 0; the comparison is against the intent that first launched this
        // screen, because it is not replaced here.
        if (intent.getIntExtra("SessionID", 0) != getIntent().getIntExtra("SessionID", 0)) {
            // Clearing the flags starts the copied intent without the reorder behaviour that
            // routed it here, and finishing this instance leaves only the new session screen.
            startActivity(new Intent(intent).setFlags(0));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isShowing check lets this run safely both here and again in onStop, closing the
        // handout dialog before the window goes away.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The "Cancel Meeting" item is added only when the session is missing or has a null or
        // zero ID.
        if (session == null || session.SessionID() == null || session.SessionID() == 0)
            menu.add("Cancel Meeting");
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by their visible title; the favorite items swap their own title after
        // each tap, so the next tap does the opposite action.
        if (item.getTitle() != null) {
            if (item.getTitle().equals("Cancel Meeting")) {
                // The meeting to delete is identified by its title, date and start time, in that
                // order.
                Exhibitor.DeleteMeeting(new String[]{session.Title(), session.Date(), session.StartTime()});
                this.finish();
            } else if (item.getTitle().equals("Remove from Favorites")) {
                session.removeFromItinerary();
                Analytics.RemoveFromItinerary(session.SessionID(), "SessionDetail");
                item.setTitle("Add to Favorites");
            } else if (item.getTitle().equals("Add to Favorites")) {
                session.addToItinerary();
                Analytics.AddToItinerary(session.SessionID(), "SessionDetail");
                item.setTitle("Remove from Favorites");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the favorites toggle and the calendar action; it updates the star, the stored
     * itinerary, the planner text and analytics in one place.
     */
    private void addToItinerary() {
        mFavoritesCheckBox.setText("{fa-star}");
        session.addToItinerary();
        mFavoritesText.setText(getString(R.string.remove_session_from_planner));
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "SessionDetail?SessionID=" + session.SessionID(), getReferrer2(), "SessionDetail", "AddToItinerary", "" + session.SessionID());
    }
}
