/*
 * Robolectric tests that open the schedule, session detail, speaker, planner and notes screens
 * from intents and check what they show, what they start and what they store. Each test starts a
 * local back-end server on a fresh temporary folder and stops it afterwards, so the server's
 * itinerary state and files start anew every time. Screens are opened with the same extras the
 * navigation drawer or the session list supply. Assertions read views, the next started intent,
 * the data layer (Session, Exhibitor) and the server's JSON state. The helpers at the end build
 * those screens, sign in through CFunctions config values, and read rows straight from list
 * adapters.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.BaseMultiEvent.planner.PlannerActivity;
import a2z.Mobile.BaseMultiEvent.schedule.ScheduleActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionDetailActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionListFragment;
import a2z.Mobile.BaseMultiEvent.schedule.TrackListActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerListActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerListFragment;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerProfileActivity;
import a2z.Mobile.BaseMultiEvent.web.ContentPageActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The schedule, session details, speakers, the planner and my notes, run from their screens. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * JUnit applies this rule before the Before method runs. Each test therefore gets an empty
     * folder that is deleted afterwards, and no server files carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder the server is started on, assigned in startServer. The handout check compares a
     * downloaded file with the file held under it, so it must be set before any test body runs.
     */
    private File serverData;

    @Before
    public void startServer() throws Exception {
        // The folder is created inside the rule's temporary root, so it disappears with the rule
        // after the test.
        serverData = tmp.newFolder("server");
        // Every test talks to the server on DEFAULT_PORT, so it is started before each test and
        // stopped after it.
        StandInServer.start(StandInServer.DEFAULT_PORT, serverData);
    }

    @After
    public void stopServer() {
        // Stopping after each test lets the next test's startServer use the same port again.
        StandInServer.stop();
    }

    @Test
    public void scheduleHasADayPerPageInTimeOrderAndFiltersByTrack() throws Exception {
        // A session added to the first day after the others starts earliest: the page lists it first.
        A2zApplication.getApp().getChirpEDataHandler(null).executeSql("INSERT INTO Session (SessionID, Title, "
                + "SessionDate, StartTime, EndTime, DateSortID, TimeSortID) VALUES (5, 'Breakfast Briefing', "
                + "'Tue, 14 Apr 2026', '08:00 AM', '08:45 AM', 1, 800)");
        // drawerScreen waits briefly after opening, so the day pages are built before the pager is
        // read.
        ScheduleActivity schedule = (ScheduleActivity) drawerScreen(ScheduleActivity.class, "Schedule");
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.pager);
        // The asserted count of two shows that the inserted row shares the first day's date and
        // adds no page of its own.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Tue, 14 Apr 2026", pager.getAdapter().getPageTitle(0));
        assertEquals("Wed, 15 Apr 2026", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Breakfast Briefing", "Opening Keynote", "Smart Retail Workshop"),
                titles(page(schedule, 0).getListView()));

        // The help menu item opens an alert dialog, and its message is compared with the session
        // list help string.
        shadowOf(schedule).clickMenuItem(R.id.help_menu_item);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(schedule.getString(R.string.help_sessionlist), shadowOf(help).getMessage().toString());
        // The dialog is dismissed before the filter menu is used on the same activity.
        help.dismiss();

        shadowOf(schedule).clickMenuItem(R.id.filter_by_track_menu_item);
        // The track list is started for a result, so the started intent is taken from the
        // for-result record.
        Intent toTracks = shadowOf(schedule).getNextStartedActivityForResult().intent;
        assertEquals(TrackListActivity.class.getName(), toTracks.getComponent().getClassName());
        Activity tracks = Screens.open(toTracks);
        // The track list is the first child of list_container, and its items are plain strings
        // such as "Business".
        ListView trackList = (ListView) ((ViewGroup) tracks.findViewById(R.id.list_container)).getChildAt(0);
        assertEquals("Business", trackList.getItemAtPosition(0));
        // Tapping a track starts a new ScheduleActivity, which is opened from the tracks screen's
        // next started intent.
        shadowOf(trackList).performItemClick(0);

        ScheduleActivity business = (ScheduleActivity) Screens.open(shadowOf(tracks).getNextStartedActivity());
        // The filtered screen is read only after the same settling pause drawerScreen uses.
        Screens.settle(200);
        ViewPager trackPager = (ViewPager) business.findViewById(R.id.pager);
        // When the schedule is filtered by a track, it shows a single page titled with the track
        // name, not one page per date.
        assertEquals(1, trackPager.getAdapter().getCount());
        assertEquals("Business", trackPager.getAdapter().getPageTitle(0));
        assertEquals(Arrays.asList("Opening Keynote", "Supply Chain Panel"), titles(page(business, 0).getListView()));

        ListView list = page(business, 0).getListView();
        // Row 1 of the Business page is "Supply Chain Panel", and its tap sends SessionID 3 to the
        // detail screen.
        shadowOf(list).performItemClick(1);
        Intent toDetail = shadowOf(business).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals(3, toDetail.getIntExtra("SessionID", 0));
    }

    @Test
    public void aSessionIsFavouritedFromItsRowAndFromItsDetails() throws Exception {
        ScheduleActivity schedule = (ScheduleActivity) drawerScreen(ScheduleActivity.class, "Schedule");
        // With no inserted rows, the first day lists Opening Keynote then Smart Retail Workshop,
        // so row 1 is session 2. getChildAt needs the rows to be laid out already.
        CheckBox rowBox = (CheckBox) page(schedule, 0).getListView().getChildAt(1).findViewById(R.id.chkItinerary);
        assertFalse(rowBox.isChecked());
        rowBox.performClick();
        // A new Session object reads the stored flag again, so this checks what the click saved,
        // not just the checkbox state.
        assertTrue(new Session(2).IsFavorite());
        rowBox.performClick();
        assertFalse(new Session(2).IsFavorite());

        Activity detail = sessionDetail(4);
        TextView label = (TextView) detail.findViewById(R.id.add_to_planner_text);
        assertEquals(detail.getString(R.string.add_session_to_planner), label.getText().toString());
        // The whole wrapper toggles the favourite, and the label swaps between the add and remove
        // strings to match.
        detail.findViewById(R.id.add_favorite_wrapper).performClick();
        assertTrue(new Session(4).IsFavorite());
        assertEquals(detail.getString(R.string.remove_session_from_planner), label.getText().toString());
        detail.findViewById(R.id.add_favorite_wrapper).performClick();
        assertFalse(new Session(4).IsFavorite());
    }

    @Test
    public void sessionDetailsShowTheSessionAndRunItsActions() throws Exception {
        Activity detail = sessionDetail(1);
        // Screens.texts gathers the screen's texts. Each failure message prints the full list, so
        // a missing value can be seen next to what was shown.
        List<String> texts = Screens.texts(detail);
        for (String shown : new String[]{"Opening Keynote", "Room: Hall A Stage", "Tue, 14 Apr 2026",
                "09:00 AM - 10:00 AM", "Where factory automation goes next.", "Carla Diaz", "Keynote Slides"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        TableLayout speakers = (TableLayout) detail.findViewById(R.id.session_detail_sessionSpeakers);
        speakers.getChildAt(0).performClick();
        // The first speaker row starts the profile for a result with SpeakerID 3.
        Intent toSpeaker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(SpeakerProfileActivity.class.getName(), toSpeaker.getComponent().getClassName());
        assertEquals(3, toSpeaker.getIntExtra("SpeakerID", 0));

        // A handout is downloaded from the back end and handed to the PDF viewer.
        TableLayout handouts = (TableLayout) detail.findViewById(R.id.session_detail_session_hanouts_tableLayout);
        ((View) handouts.getChildAt(2)).performClick();
        // A dialog shows while the handout is fetched from the server.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The viewer intent only appears after the download, so this waits up to ten seconds for
        // it.
        Intent viewer = Screens.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The saved file must be byte for byte the server's file under files/handouts.
        assertArrayEquals(Files.readAllBytes(new File(serverData, "files/handouts/keynote-slides.pdf").toPath()),
                Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
        // The local file is named after the handout title plus ".pdf", not after the server file
        // name.
        assertEquals("Keynote Slides.pdf", viewer.getData().getLastPathSegment());

        detail.findViewById(R.id.exhibitor_profile_mapIt).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(SVGActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getIntExtra("MapID", 0));
        // X is read as a String under "sessionRoomX" and Y as an int under "SessionRoomY",
        // matching the extras the detail screen puts.
        assertEquals("700", map.getStringExtra("sessionRoomX"));
        assertEquals(400, map.getIntExtra("SessionRoomY", 0));

        detail.findViewById(R.id.note_wrapper).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("Sit near the front");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The pause lets the positive button's save finish before the note is read back through a
        // new Session.
        Screens.settle(100);
        assertEquals("Sit near the front", new Session(1).SavedNote());

        detail.findViewById(R.id.calendar_wrapper).performClick();
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The pattern joins the stored date and start time with a space. For example, "09:00 AM"
        // on the first day parses to the begin millis the calendar extra must hold.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm aa");
        assertEquals(format.parse("Tue, 14 Apr 2026 09:00 AM").getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("Tue, 14 Apr 2026 10:00 AM").getTime(),
                calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Sending a session to the calendar also marks it as a favourite.
        assertTrue(new Session(1).IsFavorite());

        detail.findViewById(R.id.rate_this_session).performClick();
        Intent rate = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContentPageActivity.class.getName(), rate.getComponent().getClassName());
        // The title is form-encoded in the query, so its space becomes '+'.
        assertTrue(rate.getStringExtra("ContentUrl"), rate.getStringExtra("ContentUrl").endsWith("?id=1&title=Opening+Keynote"));

        detail.findViewById(R.id.session_qna).performClick();
        Intent qna = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContentPageActivity.class.getName(), qna.getComponent().getClassName());
        assertTrue(qna.getStringExtra("ContentUrl"), qna.getStringExtra("ContentUrl").contains("/SessionQA/Attendee/"));

        // An unknown SessionID makes the detail screen finish during setup.
        assertTrue(Robolectric.buildActivity(SessionDetailActivity.class,
                new Intent().putExtra("SessionID", 99)).setup().get().isFinishing());
    }

    @Test
    public void aSessionGoesToTheCalendarAtItsTimesOnADeviceInAnotherLanguage() throws Exception {
        Locale device = Locale.getDefault();
        // With a German default locale, the stored English day names and AM markers must still
        // parse to the right instant.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity detail = sessionDetail(1);
            detail.findViewById(R.id.calendar_wrapper).performClick();
            Intent calendar = shadowOf(detail).getNextStartedActivity();
            // The expected time is built from an all-numeric pattern, so it does not depend on the
            // locale's day or month names.
            assertEquals(new SimpleDateFormat("dd MM yyyy HH:mm").parse("14 04 2026 09:00").getTime(),
                    calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        } finally {
            // Restored in finally so later tests run in the original locale even when an assertion
            // fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void speakersAreListedSearchedAndShownWithTheirSessions() throws Exception {
        FragmentActivity screen = (FragmentActivity) drawerScreen(SpeakerListActivity.class, "Speakers");
        SpeakerListFragment list = (SpeakerListFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // All three speakers are listed before any search.
        assertEquals(3, list.getListView().getAdapter().getCount());

        // A new search with as many hits as the last one shows the new hits, and taps open them.
        list.doSearch("Ada");
        // Both searches return one hit. The row must still change from Ada to Ben.
        list.doSearch("Ben");
        // The pause lets the second search's results reach the list before row 0 is read.
        Screens.settle(100);
        assertEquals("Ben Ortiz", ((TextView) row(list.getListView(), 0).findViewById(R.id.speaker_name)).getText().toString().trim());
        shadowOf(list.getListView()).performItemClick(0);
        Intent toProfile = shadowOf(screen).getNextStartedActivity();
        // Row 0 is Ben Ortiz, which is SpeakerID 2.
        assertEquals(2, toProfile.getIntExtra("SpeakerID", 0));

        // putExtra replaces the existing SpeakerID, so the same intent now opens speaker 1.
        Activity profile = Screens.open(toProfile.putExtra("SpeakerID", 1));
        List<String> texts = Screens.texts(profile);
        for (String shown : new String[]{"Ada Lane PhD", "Chief Scientist", "Acme Robotics",
                "Ada builds robots that work next to people.", "Opening Keynote", "Robots on the Shop Floor"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        TableLayout sessions = (TableLayout) profile.findViewById(R.id.speaker_profile_speakerSession);
        // The third row of the speaker's session table opens session 4 for a result.
        sessions.getChildAt(2).performClick();
        Intent toSession = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(4, toSession.getIntExtra("SessionID", 0));
    }

    @Test
    public void aSearchRunAgainOnResumeOpensTheTappedSpeaker() throws Exception {
        ActivityController<SpeakerListActivity> screen = Robolectric.buildActivity(SpeakerListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpeakerListActivity.class).putExtra("title", "Speakers")
                        .putExtra("Referrer", "Dashboard").putExtra("selfNavItemId", 1)).setup();
        ((Toolbar) screen.get().findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.searchActionView).expandActionView();
        ((EditText) screen.get().findViewById(R.id.search_bar_text)).setText("Ben");
        // Pausing and resuming runs the search again from the text left in the search bar.
        screen.pause().resume();
        Screens.settle(100);
        ListView list = ((SpeakerListFragment) screen.get().getSupportFragmentManager().getFragments().get(0)).getListView();
        shadowOf(list).performItemClick(0);
        // The tap must open Ben Ortiz, id 2, from the re-run results, not from the unfiltered
        // list.
        assertEquals(2, shadowOf(screen.get()).getNextStartedActivity().getIntExtra("SpeakerID", 0));
    }

    @Test
    public void aDetailScreenBroughtToTheFrontShowsTheNewlyChosenRecord() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Session 1 -> its speaker -> that speaker's session 4: the session screen in front is for session 4.
        ActivityController<SessionDetailActivity> session = Robolectric.buildActivity(SessionDetailActivity.class,
                new Intent(app, SessionDetailActivity.class).putExtra("SessionID", 1)).setup();
        // With REORDER_TO_FRONT and a different SessionID, the running screen finishes and starts
        // a fresh one for session 4.
        session.newIntent(new Intent(app, SessionDetailActivity.class).putExtra("SessionID", 4)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        assertTrue(session.get().isFinishing());
        Activity shown = Screens.open(shadowOf(session.get()).getNextStartedActivity());
        assertEquals("Robots on the Shop Floor",
                ((TextView) shown.findViewById(R.id.session_detail_title)).getText().toString());

        ActivityController<SpeakerProfileActivity> speaker = Robolectric.buildActivity(SpeakerProfileActivity.class,
                new Intent(app, SpeakerProfileActivity.class).putExtra("SpeakerID", 1)).setup();
        // A new intent with the same SpeakerID keeps the current profile screen open.
        speaker.newIntent(new Intent(app, SpeakerProfileActivity.class).putExtra("SpeakerID", 1));
        assertFalse(speaker.get().isFinishing());
        // A different SpeakerID restarts the profile, and the new screen shows Ben Ortiz.
        speaker.newIntent(new Intent(app, SpeakerProfileActivity.class).putExtra("SpeakerID", 2));
        assertTrue(Screens.texts(Screens.open(shadowOf(speaker.get()).getNextStartedActivity())).contains("Ben Ortiz"));
    }

    @Test
    public void plannerShowsTheItinerarySyncedWithTheBackEnd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Signing in first gives the sync a service session and contact 1001.
        signIn(app);
        // Session 3 is favourited only on the device before the planner opens.
        new Session(3).addToItinerary();
        Activity planner = drawerScreen(PlannerActivity.class, "My Itinerary");
        ListView list = (ListView) ((ViewGroup) planner.findViewById(R.id.list_container)).getChildAt(0);
        // The sync with the server fills the list after the screen opens, so this waits for the
        // three expected rows.
        waitFor(list, 3);
        // The server's itinerary (1, 2) and registration (1) are taken in, the device's addition (3) is sent.
        assertEquals(Arrays.asList("Opening Keynote", "Smart Retail Workshop", "Supply Chain Panel"), titles(list));
        // The server's list for contact 1001 now includes the device's session 3 as well as its
        // own 1 and 2.
        assertEquals("[1,2,3]", StandInServer.state().getAsJsonObject("itinerary").get("1001").toString());
        // Only session 1 is registered on the server, so only its row shows the registered icon.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.isRegisteredIcon).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.isRegisteredIcon).getVisibility());

        shadowOf(list).performItemClick(2);
        // Row 2 is "Supply Chain Panel", which opens SessionID 3.
        assertEquals(3, shadowOf(planner).getNextStartedActivity().getIntExtra("SessionID", 0));
    }

    @Test
    public void aPlannerRowReusedFromAMeetingShowsTheSessionsCheckbox() throws Exception {
        A2zApplication.getApp().getChirpEDataHandler(null).executeSql("INSERT INTO Session (SessionID, Title, "
                + "SessionDate, StartTime, EndTime, DateSortID, TimeSortID) VALUES (0, 'Booth tour', "
                + "'Tue, 14 Apr 2026', '08:00 AM', '08:45 AM', 1, 800)");
        new Session(1).addToItinerary();
        Activity planner = drawerScreen(PlannerActivity.class, "My Itinerary");
        ListView list = (ListView) ((ViewGroup) planner.findViewById(R.id.list_container)).getChildAt(0);
        // The view for position 0 is passed as the recycled view for position 1. The session row
        // drawn into it must still show the state-list checkbox, checked.
        View meeting = list.getAdapter().getView(0, null, list);
        CheckBox box = (CheckBox) list.getAdapter().getView(1, meeting, list).findViewById(R.id.chkItinerary);
        assertTrue(box.getButtonDrawable() instanceof StateListDrawable);
        assertTrue(box.isChecked());
    }

    @Test
    public void aRemovalTheBackEndRefusedIsSentAgainOnTheNextSync() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CFunctions.setConfig(app, "ContactID", "1001");
        Session.syncItinerary(app); // no service session yet: the back end refuses the calls
        signIn(app);
        // This sync succeeds and takes in the server's itinerary, 1 and 2.
        Session.syncItinerary(app);
        new Session(2).removeFromItinerary();
        // Clearing the service session makes the next call fail, so the removal of session 2 does
        // not reach the server.
        CFunctions.setConfig(app, "ServiceSessionID", "");
        Session.syncItinerary(app);
        // The refused removal leaves the server unchanged.
        assertEquals("[1,2]", StandInServer.state().getAsJsonObject("itinerary").get("1001").toString());

        signIn(app);
        // After a new sign-in, the pending removal is sent again and the server drops session 2.
        Session.syncItinerary(app);
        assertEquals("[1]", StandInServer.state().getAsJsonObject("itinerary").get("1001").toString());
        // The next sync does not re-add session 2 locally from the server's old list.
        assertFalse(new Session(2).IsFavorite());
    }

    @Test
    public void myNotesListsTheNotedSessionsAndExhibitorsAndOpensThem() throws Exception {
        new Session(3).saveNote("Bring cards");
        Exhibitor acme = new Exhibitor(101);
        acme.saveNote("Ask about RoboArm 5");
        Activity notes = drawerScreen(MyNotesActivity.class, "My Notes");
        List<String> texts = Screens.texts(notes);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Supply Chain Panel", "Bring cards",
                acme.ExhibitorName(), "Ask about RoboArm 5")));
        ListView list = (ListView) ((ViewGroup) notes.findViewById(R.id.list_container)).getChildAt(0);
        // Row 0 is the session note, which opens SessionID 3. Row 1 is the exhibitor note.
        shadowOf(list).performItemClick(0);
        assertEquals(3, shadowOf(notes).getNextStartedActivity().getIntExtra("SessionID", 0));
        shadowOf(list).performItemClick(1);
        Intent toExhibitor = shadowOf(notes).getNextStartedActivity();
        assertEquals(ExhibitorProfileActivity.class.getName(), toExhibitor.getComponent().getClassName());
        // The exhibitor opens by the id it was built with, passed as BoothID.
        assertEquals(101, toExhibitor.getIntExtra("BoothID", 0));
    }

    /** The screen as the drawer opens it. */
    private static Activity drawerScreen(Class<? extends Activity> screen, String title) throws Exception {
        // The extras match what the drawer sends: the screen title, a Dashboard referrer and nav
        // item 1.
        Activity activity = Screens.open(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", title).putExtra("Referrer", "Dashboard").putExtra("selfNavItemId", 1));
        // The pause lets the screen's lists load before callers read them.
        Screens.settle(200);
        return activity;
    }

    /**
     * Opens the session detail screen as the session list does, with a SessionList referrer.
     */
    private static Activity sessionDetail(int sessionId) throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SessionDetailActivity.class)
                .putExtra("SessionID", sessionId).putExtra("Referrer", "SessionList"));
    }

    /** As the splash screen and the login leave it: a service session and the contact's id. */
    private static void signIn(Context context) {
        // The return value is ignored. The call is made for the service session it leaves behind,
        // which later syncs use.
        CFunctions.getServiceSessionID(context);
        CFunctions.setConfig(context, "ContactID", "1001");
    }

    private static SessionListFragment page(ScheduleActivity schedule, int index) {
        ViewPager pager = (ViewPager) schedule.findViewById(R.id.pager);
        // The day's fragment comes from the adapter's getItem, not from the fragment manager.
        return (SessionListFragment) ((ScheduleActivity.SectionsPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static View row(ListView list, int position) {
        // A null recycled view makes the adapter build a fresh row, so this works even when the
        // ListView has not laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's title view gives the list of titles in adapter order.
            titles.add(((TextView) row(list, i).findViewById(R.id.session_list_item_title)).getText().toString());
        }
        return titles;
    }

    private static void waitFor(ListView list, int rows) throws InterruptedException {
        // The deadline is ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        // Polls in 100 ms pauses until the adapter exists and has at least the given number of
        // rows. On timeout it returns quietly, and the caller's next assertion reports the
        // shortfall.
        while ((list.getAdapter() == null || list.getAdapter().getCount() < rows) && System.currentTimeMillis() < end) {
            Screens.settle(100);
        }
    }
}
