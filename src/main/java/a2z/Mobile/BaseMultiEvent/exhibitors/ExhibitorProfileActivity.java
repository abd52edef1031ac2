/*
 * Shows one exhibitor's profile, loaded from the int "BoothID" extra of the launching intent, and
 * lets the user call, email, open the website, map the booth, keep a note, mark the booth visited,
 * add it to the planner, start a meeting request, and open the booth's videos and products.
 * populateView reads the booth ID and builds an Exhibitor. It then fills or hides each section of
 * the inflated profile layout and wires click listeners that read the exhibitor field when they
 * run. onCreate builds the layout once; onNewIntent only swaps the intent, and onResume rebuilds
 * the layout when the requested booth ID differs from the one shown. Most actions are logged
 * through ChirpEAnalytics under a page key built from the booth ID, and many through
 * ChirpEGoogleAnalytics or Analytics as well.
 */
package a2z.Mobile.BaseMultiEvent.exhibitors;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsDataSource;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.Appointment;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.MediaLibrary;
import a2z.Mobile.BaseMultiEvent.Classes.Product;
import a2z.Mobile.BaseMultiEvent.FloorplanActivity;
import a2z.Mobile.BaseMultiEvent.ListAdapters.ExhibitorProductListAdapter;
import a2z.Mobile.BaseMultiEvent.ListAdapters.MediaLibraryListAdapter;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.DateUtil;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.Utils.MemUtils;
import a2z.Mobile.BaseMultiEvent.Views.LinearListView;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.BaseMultiEvent.planner.MeetingFragment;
import a2z.Mobile.BaseMultiEvent.products.ProductDetailsActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.IconTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The launching intent must carry an extras bundle with an int "BoothID". Both onCreate and
 * onResume call getIntent().getExtras() without a null check.
 */
public class ExhibitorProfileActivity extends BaseActivity {
    
    private static final String LOG_TAG = "ExhibitorProfileActivity";
    
    /**
     * Holds the booth currently shown; populateView replaces it on each rebuild. The click
     * listeners read this field when clicked, and the visited toggle also writes its _IsVisited
     * flag directly.
     */
    Exhibitor exhibitor = null;
    Exhibitor noteExhibitor = null;
    private LinearLayout mNotes;
    private LinearLayout mMeeting;
    private LinearLayout mVisited;
    private MediaLibraryListAdapter mAdapter;
    /**
     * Booth ID that the current views were built for. onResume compares it with the intent's
     * "BoothID" to decide whether the layout must be rebuilt.
     */
    private int mBoothID;
    /**
     * Starts as "" and is set in onCreate from the intent's "Referrer" extra. If that extra is
     * missing or empty, the stored "Referrer" config value is used instead. It is then sent with
     * the profile load event.
     */
    private String referrer = "";
    private ImageView mBoothVisitedCheckBox;
    private ImageView mFavoriteStar;
    private TextView tvFavLbl;
    private TextView tvMeeting;
    private AnalyticsDataSource mAnalyticsDataSource;
    private Date finalDate, meetingDate, meetingStartTime;
    private A2zApplication mApp = A2zApplication.getApp();

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The shared content layout goes in first and the profile layout is added inside its
        // content_frame. Because of this, onResume can later clear and refill just that frame.
        this.setContentView(R.layout.content);
        FrameLayout parent = (FrameLayout) this.findViewById(R.id.content_frame);
        parent.addView(inflater.inflate(R.layout.exhibitor_profile, null, false));

        // Throws if the intent has no extras bundle; a missing "Referrer" key yields null, which
        // the next test handles.
        referrer = getIntent().getExtras().getString("Referrer");
        if (referrer == null || referrer.equals("")) {
            referrer = CFunctions.getConfig(this, "Referrer");
        }
        mAnalyticsDataSource = AnalyticsDataSource.getAnalyticsDataSource(this);

        // populateView records mBoothID here, so the onResume that follows onCreate sees the same
        // ID and does not build the views a second time.
        populateView();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();

    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();

    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();

    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only stores the new intent. onResume runs after this and compares the new "BoothID" with
        // mBoothID. For example, an instance brought back showing booth 17 but now asked for booth
        // 42 is rebuilt, while a repeat request for 17 keeps the current views.
        setIntent(intent);
    }

    
    @Override
    protected void onResume() 
    {
        super.onResume();
        if (mBoothID != getIntent().getExtras().getInt("BoothID")) {
            // A fresh copy of the layout, so nothing hidden or added for the last booth stays.
            FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
            parent.removeAllViews();
            parent.addView(getLayoutInflater().inflate(R.layout.exhibitor_profile, null, false));
            populateView();
        }
    }
    
    /**
     * Called from onCreate and onResume, each time on a freshly inflated profile layout in
     * content_frame. Every findViewById below expects that layout, and sections are hidden with
     * GONE rather than removed, so this must run only on a fresh copy.
     */
    public void populateView() {
    	
    	mBoothID = getIntent().getExtras().getInt("BoothID");
        exhibitor = new Exhibitor(mBoothID);
        
        if (exhibitor != null) {
            ChirpEGoogleAnalytics.sendExhibitorProfileEvent("ExhibitorProfile",  mBoothID, 
            		exhibitor.CoID(), referrer);
            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(), "BoothProfile",
                    "Load", exhibitor.BoothID() + "");

            // A loaded booth ID of 0 is treated as nothing to show. The caller receives
            // RESULT_CANCELED and the activity closes without filling any view.
            if (exhibitor.BoothID() == 0) {
                
                setResult(RESULT_CANCELED);
                finish();
                
            } else {
                
                // Reports success to a caller that started this screen for a result, before any
                // section is filled.
                setResult(RESULT_OK);
                noteExhibitor = new Exhibitor();
                
                // optional: can do this to set the name of your header
                getSupportActionBar().setTitle(exhibitor.ExhibitorName());
                
                TextView tvExhibitorName = (TextView) findViewById(R.id.exhibitor_profile_exhibitorName);
                tvExhibitorName.setText(exhibitor.ExhibitorName());

                // PROFILE
                if (exhibitor.Profile().compareToIgnoreCase("")>0) {
                	// This branch runs for any non-empty profile, because comparing a string with
                	// "" returns its length, e.g. 4 for "Acme". Only an empty value gives 0 and
                	// hides info_wrapper instead. The booth, phone, email, URL and category
                	// sections below use the same test.
                	TextView tvExhibitorProfile = (TextView) findViewById(R.id.exhibitor_profile_exhibitorProfile);
                	tvExhibitorProfile.setText(exhibitor.Profile());
                } else {
                    findViewById(R.id.info_wrapper).setVisibility(View.GONE);
                }
                // BOOTH
                if (exhibitor.BoothLabel().compareToIgnoreCase("")>0) {
                    TextView tvBoothLabel = (TextView) findViewById(R.id.exhibitor_profile_boothLabel);
                    // The label is shown with a prefix, so a booth label "A12" reads "Booth: A12".
                    tvBoothLabel.setText("Booth: " + exhibitor.BoothLabel());
                } else {
                    findViewById(R.id.exhibitor_profile_boothLabel).setVisibility(View.GONE);
                }
                // PHONE
                if (exhibitor.Phone().compareToIgnoreCase("")>0) {
                    TextView tvPhone = (TextView) findViewById(R.id.exhibitor_profile_phone);
                    tvPhone.setText(exhibitor.Phone());
                    // The listener reads exhibitor.Phone() again at click time rather than the
                    // text shown in the view.
                    tvPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChirpEGoogleAnalytics.sendEvent("tel://" + exhibitor.Phone(),
                                    "CALL", "ExhibitorProfile", exhibitor.BoothID(), exhibitor.CoID(), 0, "ExhibitorProfile");
                            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                                    "BoothProfile", "Call", exhibitor.BoothID() + "");

                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call itself.
                            Intent myIntent = new Intent(Intent.ACTION_DIAL);
                            // A "+" is always put in front of the stored number, so a stored
                            // 4412345 is dialled as +4412345.
                            myIntent.setData(Uri.parse("tel:+" + exhibitor.Phone()));

                            Analytics.TrackEvent("Call","Exhibitor Profile",null);
                            
                            startActivity(myIntent);
                        }        
                    });
                } else {
                    findViewById(R.id.exhibitor_profile_phone).setVisibility(View.GONE);
                }
                // EMAIL
                if (exhibitor.Email().compareTo("")>0) {
                    TextView tvEmail = (TextView) findViewById(R.id.exhibitor_profile_email);
                    tvEmail.setText(exhibitor.Email());
                    tvEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                                    "BoothProfile", "SendEmail", exhibitor.BoothID() + "");
                            Intent myIntent = new Intent(Intent.ACTION_SENDTO);
                            myIntent.setType("plain/text");   
                            // The address and subject are passed both as extras and inside the
                            // mailto URI set below, so a mail app can read them from either place.
                            myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{exhibitor.Email()});
                               myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
                            		   getString(R.string.exhib_email_subject));
                               // Uri.encode percent-encodes the address and subject so characters
                               // such as spaces and '&' cannot break the mailto query; a space
                               // becomes %20.
                               String uriText = "mailto:" + Uri.encode(exhibitor.Email()) + 
                                       "?subject=" + Uri.encode(getResources().getString(R.string.exhib_email_subject));
                               Uri uri = Uri.parse(uriText);

                               myIntent.setData(uri);
                            Analytics.TrackEvent("Email","Exhibitor Profile",null);
    
                            startActivity(myIntent);
                        }        
                    });
                } else {
                    findViewById(R.id.exhibitor_profile_email).setVisibility(View.GONE);
                }
                // URL
                if (exhibitor.Url().compareTo("")>0) {
                    TextView tvUrl = (TextView) findViewById(R.id.exhibitor_profile_url);
                    tvUrl.setText(exhibitor.Url());
                    tvUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = exhibitor.Url();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://" + url;
                            }

                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(url));
                             
                            Analytics.TrackEvent("URL Click Thru","Exhibitor Profile",null);

                            ChirpEGoogleAnalytics.sendEvent(url, "URL_CLICK_THRU",
                                    "ExhibitorProfile", 0, 0,0 , "ExhibitorProfile");
                            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                                    "BoothProfile", "WebsiteUrlClickThrough",
                                    exhibitor.BoothID() + "");
                            startActivity(myIntent);
                        }        
                    });
                } else {
                    findViewById(R.id.exhibitor_profile_url).setVisibility(View.GONE);
                }
                // CATEGORY
                if (exhibitor.Category().compareToIgnoreCase("")>0) {
                	TextView tvCategory = (TextView) findViewById(R.id.exhibitor_profile_exhibitorCategory);
                	tvCategory.setText(exhibitor.Category());
                } else {
                    findViewById(R.id.category_wrapper).setVisibility(View.GONE);
                }
                
                LinearLayout mapIt = (LinearLayout) findViewById(R.id.exhibitor_profile_mapIt);
                IconTextView mapItIcon = (IconTextView) findViewById(R.id.map_image);
                // The map, notes, visited, favorites and calendar icons all take the app's theme
                // color from AppSettings.
                mapItIcon.setTextColor(AppSettings.get().getThemeColor(this));

                mapIt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ChirpEGoogleAnalytics.sendEvent("MapId=" + exhibitor.MapID(),
                                "FLOORPLAN",
                                "ExhibitorDetail", exhibitor.BoothID(),
                                exhibitor.CoID(), 0,
                                "ExhibitorDetail");
                        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                "BoothProfile?BoothID=" + exhibitor.BoothID(),
                                getReferrer2(), "BoothProfile", "MapIt", exhibitor.BoothID() + "");
                        
                        // Chooses which floor plan screen to open. SVGActivity receives the booth
                        // under the key "boothId", while FloorplanActivity receives it under
                        // "MapItBoothID" together with a "Referrer". Both receive "MapID".
                        boolean isHoneyCombOrAbove = MemUtils.isHoneycombOrAbove();
                        
                        if(isHoneyCombOrAbove){
                        	
                            Intent intent = new Intent(ExhibitorProfileActivity.this, SVGActivity.class);
                            intent.putExtra("boothId", exhibitor.MapItBoothID());
                            intent.putExtra("MapID", exhibitor.MapID());
                            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the
                            // map activity forward instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        	
                        } else {
                        	
                            Intent intent = new Intent(ExhibitorProfileActivity.this, FloorplanActivity.class);
                            intent.putExtra("MapItBoothID", exhibitor.MapItBoothID());
                            intent.putExtra("MapID", exhibitor.MapID());
                            intent.putExtra("Referrer","ExhibitorProfile");
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        	
                        }
                    }
                });
                
                mNotes = (LinearLayout) findViewById(R.id.exhibitor_profile_notes);
                IconTextView notesIcon = (IconTextView) findViewById(R.id.note_image);
                notesIcon.setTextColor(AppSettings.get().getThemeColor(this));

                mNotes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ChirpEGoogleAnalytics.sendEvent("Booth=" + exhibitor.BoothLabel(),
                                "EXHIBITORNOTES",
                                "ExhibitorProfile", exhibitor.BoothID(),
                                exhibitor.CoID(), 0,
                                "ExhibitorProfile");
                        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                "BoothProfile?BoothID=" + exhibitor.BoothID(),
                                getReferrer2(), "BoothProfile", "Notes", exhibitor.BoothID() + "");
                        // The dialog opens prefilled with the exhibitor's saved note, and its
                        // callback writes the result back through exhibitor.saveNote.
                        DialogUtils.NoteInputDialog(ExhibitorProfileActivity.this,
                                exhibitor.ExhibitorName(), exhibitor.SavedNote(), false, new DialogUtils.NoteSaveInterface() {
                                    @Override
                                    public void onSaveNote(String savedNote, String title) {
                                        // A null result from the dialog clears the note by saving
                                        // an empty string rather than leaving the old text.
                                        if (savedNote != null) {
                                            // save notes
                                            exhibitor.saveNote(savedNote);
                                        } else {
                                            // remove the note
                                            exhibitor.saveNote("");
                                        }
                                    }
                                });
                    }
                });

                mVisited = (LinearLayout) findViewById(R.id.exhibitor_profile_booth_visited);
                IconTextView boothVisitedImage = (IconTextView) findViewById(R.id.booth_visited_image);
                boothVisitedImage.setTextColor(AppSettings.get().getThemeColor(this));

                // The icon only switches to the checked glyph when the booth is already visited;
                // otherwise it keeps the text from the layout.
                if (exhibitor.IsVisited()) {
                    boothVisitedImage.setText("{fa-check-square-o}");
                }

                boothVisitedImage.setSelected(exhibitor.IsVisited());
                mVisited.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The toggle reads IsVisited at click time, stores the change through
                        // Exhibitor.visitBooth or unVisitBooth, then flips _IsVisited. That flip
                        // makes the next click take the other branch without reloading the
                        // exhibitor.
                        if (exhibitor.IsVisited()) {
                            boothVisitedImage.setText("{fa-square-o}");
                            boothVisitedImage.setSelected(false);
                            Exhibitor.unVisitBooth(exhibitor.BoothID() + "");
                            exhibitor._IsVisited = false;
                            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                                    "BoothProfile","BoothUnVisited",
                                    exhibitor.BoothID() + "");
                        } else {
                            boothVisitedImage.setText("{fa-check-square-o}");
                            boothVisitedImage.setSelected(true);
                            Exhibitor.visitBooth(exhibitor.BoothID() + "");
                            exhibitor._IsVisited = true;
                            // The event label embeds both IDs, so booth 12 of company 7 gives
                            // "ExhibitorProfile?BoothId=12&CoId=7".
                            ChirpEGoogleAnalytics.sendEvent(String.format("ExhibitorProfile?BoothId=%d&CoId=%d", exhibitor.BoothID(),
                                    exhibitor.CoID()), "BOOTHVISITED", "ExhibitorProfile", 0, 0, 0, "ExhibitorProfile");
                            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                                    "BoothProfile", "BoothVisited", exhibitor.BoothID() + "");
                        }
                    }
                });

                // Add to Planner Button
                LinearLayout favoritesButton = (LinearLayout) findViewById(R.id.favorites_button);
                // These two views are captured by both the star button and the meeting button, so
                // both keep the star and its label in step.
                IconTextView favoritesCheckBox = (IconTextView) findViewById(R.id.favorites_check_box);
                TextView favoritesText = (TextView) findViewById(R.id.favorites_text);
                favoritesCheckBox.setTextColor(AppSettings.get().getThemeColor(this));

                favoritesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Removal is handled inline here, while adding goes through addToExpoPlan,
                        // which the meeting button shares.
                        if (exhibitor.IsFavorite()) {
                            favoritesCheckBox.setText("{fa-star-o}");
                            exhibitor.removeFromExpoPlan();
                            favoritesText.setText(getString(R.string.add_exhibitor_to_planner));
                            ChirpEGoogleAnalytics.sendEvent("(null)",
                                    "REMOVEFROMEXPOPLAN", "ExhibitorProfile", exhibitor.BoothID(),
                                    exhibitor.CoID(), 0, "ExhibitorProfile");
                            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                                    "BoothProfile","RemoveFromExpoPlan",
                                    exhibitor.BoothID() + "");
                        } else {
                            addToExpoPlan(favoritesCheckBox, favoritesText);
                        }
                    }
                });

                // The initial star and label are set after the listener is wired; that is harmless
                // because the listener checks IsFavorite only when clicked.
                if (exhibitor.IsFavorite()) {
                    favoritesCheckBox.setText("{fa-star}");
                    favoritesText.setText(getString(R.string.remove_exhibitor_from_planner));
                } else {
                    favoritesCheckBox.setText("{fa-star-o}");
                    favoritesText.setText(getString(R.string.add_exhibitor_to_planner));
                }

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar cal = Calendar.getInstance();

                mMeeting = (LinearLayout) findViewById(R.id.exhib_meeting_icon);
                IconTextView calendarIcon = (IconTextView) findViewById(R.id.calendar_image);
                calendarIcon.setTextColor(AppSettings.get().getThemeColor(this));

                final String s = "Meeting With " + exhibitor.ExhibitorName();

                final View.OnClickListener oclMeeting = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a new meeting request: ID 0, the event start date and default
                        // times from DateUtil, the booth ID as recipient ID, and a recipient label
                        // such as "Acme (A12)". It is flagged local and not synced. When the user
                        // is logged in, the stored contact id must parse as a long, or
                        // Long.parseLong throws NumberFormatException; otherwise the sender ID is
                        // -1 and the sender name is empty.
                        Appointment exhibitorAppointment = new Appointment()
                                .withID(0L)
                                .withDate(DateUtil.getEventStartDate())
                                .withStartTime(DateUtil.getDefaultStartTime())
                                .withEndTime(DateUtil.getDefaultEndTime())
                                .withTitle("")
                                .withLocation("")
                                .withSenderID(CFunctions.isUserLoggedIn(ExhibitorProfileActivity.this) ?
                                        Long.parseLong(CFunctions.getContactId(ExhibitorProfileActivity.this)) :-1L)
                                .withRecipientID(mBoothID)
                                .withSender(CFunctions.isUserLoggedIn(ExhibitorProfileActivity.this) ?
                                        CFunctions.getConfig(getApplicationContext(),
                                                "contact_name"):"")
                                .withRecipient(exhibitor.ExhibitorName() + " (" + exhibitor.BoothLabel() + ")")
                                .withSenderType("A")
                                .withRecipientType("E")
                                .withStatus(0)
                                .withHBPAppointment(0L)
                                .withTableType("MobileAppointment")
                                .withNotes("")
                                .withMessage("")
                                .withLocal(true)
                                .withSynced(false);
                        // MeetingFragment is shown as a dialog under the tag "dialog" through a
                        // new fragment transaction.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        MeetingFragment
                                .newInstance(ExhibitorProfileActivity.this, exhibitorAppointment, false)
                                .show(ft, "dialog");
                        // The exhibitor is added to the planner as soon as the button is clicked,
                        // before the dialog is answered. addToExpoPlan does nothing if it is
                        // already a favorite.
                        addToExpoPlan(favoritesCheckBox, favoritesText);
                    }
                };
                
                mMeeting.setOnClickListener(oclMeeting);

                // check if internet is on
                TextView vidLabel = (TextView) findViewById(R.id.exhibitor_profile_videoSectionLabel);
                // Videos are fetched only when a connection is available; otherwise the section
                // label is hidden and nothing is added.
                if(CFunctions.IsInternetAvailable(getApplicationContext())) {
                     
                    LinearLayout ll = new LinearLayout(this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ArrayList<MediaLibrary> videosforlist = null;
                     
                    // A failed lookup is logged and leaves videosforlist null, which falls through
                    // to the branch that hides the label.
                    try {
                        videosforlist = MediaLibrary.getListByBoothID(mBoothID, true);
                    } catch (Exception e) {
                        Log.e("ExhibProfileActivity", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }
                    if (videosforlist != null) {
                        if (videosforlist.size() != 0) {
                            // The list is walked from last to first and each view is inserted at
                            // index 0, so the screen keeps the list's order. For [A, B, C], C is
                            // added first, then B above it, then A, giving A, B, C.
                            for (int i = videosforlist.size() - 1; i >= 0; i--) {
                            	
                                final String vidURL = videosforlist.get(i).ExternalAssetURL();
                                 
                                try {
                                    LayoutInflater vi = (LayoutInflater)getApplicationContext().
                                    		getSystemService(LAYOUT_INFLATER_SERVICE);
                                    // Inflated without a parent; the layout params are supplied
                                    // when the view is added to the listing layout below.
                                    View v = vi.inflate(R.layout.medialibrary_list_item, null);
                                    TextView textView = (TextView)v.findViewById(R.id.txtVwVideoTitle);
                                    textView.setText(videosforlist.get(i).Title());
                                    final ImageButton btn = (ImageButton)v.findViewById(R.id.mediaLibraryThumbnail);
                                    // Picasso loads the thumbnail asynchronously, showing the egg
                                    // drawable while loading and also when the load fails.
                                    Picasso.with(getApplicationContext())
                                    .load(videosforlist.get(i).ExternalAssetImgURL())
                                    .placeholder(R.drawable.egg)
                                    .error(R.drawable.egg)
                                    .into(btn);

                                    try{
                                    	btn.setOnClickListener( new android.view.View.OnClickListener() 
                                    	{
                                    	   @Override
                                    	   public void onClick(View v)
                                    	   {
                                        	   // goToVideo catches its own failures, so the
                                        	   // Analytics event here is still sent after a failed
                                        	   // launch.
                                        	   try {
                                        		   goToVideo( vidURL );
                                        		   Analytics.TrackEvent("Video Detail","Exhibitor Profile",vidURL);
													}
                                        	   catch (Exception e) {
													e.printStackTrace();
												}
                                   	       }
                                    	});
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    ((ViewGroup) findViewById(R.id.medialibrary_listing_linearLayout)).
                                    	addView(v, 0, new ViewGroup.LayoutParams(
                                    	ViewGroup.LayoutParams.MATCH_PARENT, 
                                    	ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                                catch(Exception e){
                                    // Any exception while building one video's view skips only
                                    // that video; the loop goes on with the rest.
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            //dont add anything to the video div
                            vidLabel.setVisibility(View.INVISIBLE); //hide the label
                        }
                    }
                    else {
                        // INVISIBLE hides the label but keeps its space in the layout, unlike the
                        // GONE used for the other empty sections.
                        vidLabel.setVisibility(View.INVISIBLE); //hide the label
                        Log.e("ExhibProfileActivity", "videosforlist array is empty");
                    }
                }
                else {
                    vidLabel.setVisibility(View.INVISIBLE); //hide the label
                    Log.e("ExhibProfileActivity", "Internet not available");
                }
                
                ImageView ivLogo = (ImageView)findViewById(R.id.exhibitor_profile_exhibitorLogo);
                String logoUrl = exhibitor.LogoUrl();
                // The logo's file name is derived from its URL, so a copy already stored in the
                // device's Pictures directory is shown without a network load.
                String filename = IOUtils.getFileNameFromUrl(logoUrl, false);
                
                if (IOUtils.fileExists(filename, Environment.DIRECTORY_PICTURES)) {
                	
                	File tempfile = IOUtils.retrieveFileFromDevice(filename, Environment.DIRECTORY_PICTURES);
                	filename = tempfile.getAbsolutePath();
                	BitmapFactory.Options options = new BitmapFactory.Options();
                	// ARGB_8888 decodes the logo at full 32-bit color.
                	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                	Bitmap logoBitmap = BitmapFactory.decodeFile(filename,options);
                	// decodeFile returns null for an unreadable file, in which case the image view
                	// is left as it is.
                	if(logoBitmap != null){
                		ivLogo.setImageBitmap(logoBitmap);
                	}		
                } else {
                     // Without a local copy, Picasso loads the URL and shows localinfo_icon if the
                     // load fails.
                     Picasso.with(getApplicationContext()).load(logoUrl)
                     .error(R.drawable.localinfo_icon).error(R.drawable.localinfo_icon).into(ivLogo);
                }


                // Products and brands are looked up by the booth ID of the loaded exhibitor; each
                // helper hides its own section when the list is null or empty.
                final List<Product> products = Product.getListByBoothId(exhibitor.BoothID());
                populateProductsView(products);
                final List<String> brands = Exhibitor.getBrands(exhibitor.BoothID());
                populateBrandsView(brands);

            }
            
        }
        
    }
    
    /**
     * Opens a video URL with ACTION_VIEW so the system picks an app for it. Parse and launch
     * errors, such as no app able to handle the URI, are caught and logged so the profile screen
     * stays open.
     */
    public void goToVideo( String src )
    {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	try
    	{
	    	i.setData( Uri.parse(src) );
    	}
    	catch(Exception e)
    	{
    		Log.e("goToVideo", "goToVideo() intent assign failed");
    		e.printStackTrace();
    	}
    	
    	try
    	{
    		startActivity(i);
    	}
    	catch(Exception e)
    	{
    		Log.e("goToVideo", "goToVideo() intent launch failed");
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Fills the products list through ExhibitorProductListAdapter. Tapping an item opens
     * ProductDetailsActivity for that product's ID with referrer "ExhibitorProfile". A null or
     * empty list hides products_list_wrapper.
     */
    private void populateProductsView(final List<Product> products) {
        LinearListView productsListView = (LinearListView) findViewById(R.id.products_list);
        if (products != null && products.size() != 0) {
            ExhibitorProductListAdapter adapter = new ExhibitorProductListAdapter(this, products);
            productsListView.setAdapter(adapter);
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list handed to the adapter, so that list must
                    // not change while the adapter shows it.
                    Product product = products.get(position);
                    Intent myIntent = new Intent(ExhibitorProfileActivity.this, ProductDetailsActivity.class);
                    myIntent.putExtra("productId", product.getProductId());
                    myIntent.putExtra("Referrer", "ExhibitorProfile");
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(myIntent);
                }
            });
        } else {
            LinearLayout productsView = (LinearLayout)findViewById(R.id.products_list_wrapper);
            productsView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the brand names into one line of text and hides brands_list_wrapper when there is
     * nothing to show.
     */
    private void populateBrandsView(final List<String> brands) {
        if (brands != null && brands.size() != 0) {
            String text = "";
            // A separator is added only when text already has content and the current brand is
            // non-empty, so empty names leave no stray comma; for example, ["", "A", "", "B"]
            // gives "A, B".
            for (String brand: brands) {
                // Brands are joined with ", ", so ["A", "B"] shows as "A, B".
                text += (text.isEmpty() || brand.isEmpty() ? "" : ", ") + brand;
            }

            TextView brandsText = (TextView) findViewById(R.id.brands_list);
            // If every brand name was empty, text stays "" and the wrapper is hidden instead of
            // showing a blank line.
            if (!text.equals("")) {
                brandsText.setText(text);
            } else {
                findViewById(R.id.brands_list_wrapper).setVisibility(View.GONE);
            }

        } else {
            LinearLayout brandsView = (LinearLayout)findViewById(R.id.brands_list_wrapper);
            brandsView.setVisibility(View.GONE);
        }
    }
    
    private String unescape(String description) {
        return description.replaceAll("\\\\n", "\\\n");
    }
    
    /**
     * Acts only when the exhibitor is not yet a favorite, so the meeting button can call it on
     * every click. A second call sends no events and changes nothing. When it does act, it fills
     * the star, switches the label to the remove text, stores the change and logs it to both
     * analytics services.
     */
    private void addToExpoPlan(IconTextView favoritesCheckBox, TextView favoritesText) {
        if (!exhibitor.IsFavorite()) {
            favoritesCheckBox.setText("{fa-star}");
            exhibitor.addToExpoPlan();
            favoritesText.setText(getString(R.string.remove_exhibitor_from_planner));
            ChirpEGoogleAnalytics.addToExpoPlan("ExhibitorProfile", exhibitor.BoothID(), exhibitor.CoID(), ExhibitorProfileActivity.class.getName());
            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(),
                    "BoothProfile?BoothID=" + exhibitor.BoothID(), getReferrer2(),
                    "BoothProfile", "AddToExpoPlan", exhibitor.BoothID() + "");
        }
    }
    
}
