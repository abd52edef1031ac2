/*
 * Runs the app's screens from their start under Robolectric, with the StandInServer answering on
 * its default port from a temporary folder set up before each test. Most tests call home(), which
 * stores event 3034 as current, loads its bundled database without the network and opens the
 * screen Splash would open; they then click a drawer row by its fixed index and follow the Intent
 * that click starts. Downloads, uploads and ad loads finish on other threads, so waitFor
 * alternates running the main looper with short sleeps until a condition holds or 20 seconds pass.
 * After each test the server is stopped and ad visibility is restored, since both are static state
 * that would otherwise reach the next test.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsDataSource;
import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsEvent;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.Controllers.AnalyticsController;
import a2z.Mobile.BaseMultiEvent.Utils.AdUtil;
import a2z.Mobile.BaseMultiEvent.Utils.AppRater;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.Utils.LauncherUtils;
import a2z.Mobile.BaseMultiEvent.Views.AdView;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorListActivity;
import a2z.Mobile.BaseMultiEvent.pressrelease.PressReleaseActivity;
import a2z.Mobile.BaseMultiEvent.showspecials.ShowSpecialsActivity;
import a2z.Mobile.BaseMultiEvent.tasks.UploadAnalyticsTask;
import a2z.Mobile.BaseMultiEvent.web.ContentPageActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Content pages and documents, event info, press releases, show specials, videos, the dashboard, sync and event
 * switch, analytics, the app rater, banner ads and central mode, each run from its start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    // drawer rows of the event database (0-based)
    private static final int VIDEOS = 13, SHOW_SPECIALS = 14, PRESS = 15, ABOUT = 16, GUIDE = 17, SYNC = 21, EVENT = 22;

    /**
     * The server's files live here and are deleted after each test; the document test compares a
     * download's size with the file kept here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context, used for config, intents and shadows.
     */
    private Context app;
    /**
     * Kept so the analytics test can restart the server on the same files.
     */
    private File serverDir;

    /**
     * Runs before each test, so every screen's requests reach a server that is already running.
     */
    @Before
    public void startServer() throws IOException {
        serverDir = tmp.newFolder("server");
        StandInServer.start(StandInServer.DEFAULT_PORT, serverDir);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The banner test hides ads by dismissing one, so visibility is switched back on here.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
        AdUtil.setAdVisible(true);
    }

    /** The event's default screen, as Splash opens it. */
    private BaseDrawerActivity home() throws Exception {
        // The current event must be stored before the database is loaded and before the default
        // screen is chosen, because both read it.
        CFunctions.setConfig(app, "currentEventID", "3034");
        A2zApplication.getApp().getChirpEDataHandler(null).loadDatabaseWithoutNetwork(app, "3034");
        // The Intent Splash would start; for this event it opens event info, which the event info
        // test reads straight from home().
        return (BaseDrawerActivity) Screens.open(Navigation.getDefault(app, "Splash"));
    }

    /**
     * Clicks the drawer row, waits up to 10 seconds for the next started Intent, checks its target
     * class, and opens that screen.
     */
    private Activity openItem(int row, Class<?> expected) throws Exception {
        BaseDrawerActivity home = home();
        home.onItemClick(row);
        Intent next = Screens.nextStarted(10000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    @Test
    public void contentItemLoadsItsPageWhoseLinksDialMailOpenEventLinksAndNeedTheNetwork() throws Exception {
        Activity page = openItem(ABOUT, ContentPageActivity.class);
        assertEquals("About the Show", page.getTitle().toString());
        WebView web = page.findViewById(R.id.content_web_view);
        // The page loads the address stored for the drawer row.
        assertEquals("http://localhost:8034/content/about.html", shadowOf(web).getLastLoadedUrl());

        // tel: and mailto: return true, meaning the page handles them itself by starting a dial or
        // send intent; an http link returns false while online, so the WebView loads it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5551234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.com"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8034/Public/Sponsor1.html"));

        // Event-scheme addresses are caught in shouldInterceptRequest rather than
        // shouldOverrideUrlLoading, and the Intent they start resolves to LoginActivity.
        client.shouldInterceptRequest(web, "event3034://login?ContactID=1001&ChirpEEventID=3034");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // With no active network the same kind of http link is taken over (true) and a Network
        // Error dialog is shown instead of loading it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:8034/Public/Sponsor2.html"));
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void dialAndMailLinksWithoutAnAppForThemLeaveThePageOpen() throws Exception {
        Activity page = openItem(ABOUT, ContentPageActivity.class);
        WebView web = page.findViewById(R.id.content_web_view);
        // checkActivities(true) makes startActivity throw when nothing resolves the Intent, which
        // drives the page into its toast fallback while it stays open.
        shadowOf((android.app.Application) app).checkActivities(true);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5551234"));
        assertEquals("No application available to dial.", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.com"));
        assertEquals("No application available to send mail.", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void cachedImageDownloadTellsItsListenerWhetherTheImageWasSaved() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // Each slot stays null until its listener runs, so waitFor can tell when both downloads
        // have finished, whether they succeeded or failed.
        Boolean[] saved = new Boolean[2];
        IOUtils.downloadAndSaveFileToPrivateCacheStorageAsync("logo.png",
                "http://localhost:8034/mobileinterface/3034/content-icon.png", ok -> saved[0] = ok);
        IOUtils.downloadAndSaveFileToPrivateCacheStorageAsync("gone.png",
                "http://localhost:8034/mobileinterface/3034/missing.png", ok -> saved[1] = ok);
        waitFor(() -> saved[0] != null && saved[1] != null);
        assertTrue(saved[0]);
        assertFalse(saved[1]);
        // Saved files go into a cache folder named after the current event ID, which is why the ID
        // is stored first.
        assertTrue(new File(app.getCacheDir(), "3034/logo.png").exists());
    }

    @Test
    public void documentsAreDownloadedAndOpenedByTheirTypeOrTheirFailureShown() throws Exception {
        BaseDrawerActivity home = home();
        home.onItemClick(GUIDE);
        // The guide row downloads the document and then starts a VIEW Intent on the local copy;
        // the equal sizes show the whole file was copied.
        Intent view = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = new File(view.getData().getPath());
        assertEquals(new File(serverDir, "files/documents/exhibitor-guide.pdf").length(), file.length());

        // a page's download: a type the server leaves open is taken from the file name it gives
        Activity page = openItem(ABOUT, ContentPageActivity.class);
        // The mime type given is the generic octet-stream, so the PDF type has to come from the
        // filename in the content disposition.
        shadowOf((WebView) page.findViewById(R.id.content_web_view)).getDownloadListener().onDownloadStart(
                "http://localhost:8034/documents/roboarm.pdf", "", "attachment; filename=roboarm.pdf",
                "application/octet-stream", 0);
        assertEquals("application/pdf", waitForStarted().getType());

        // The download runs in the background and its failure toast appears later, so the test
        // waits for a toast before reading it.
        home.openDocument("Missing", "http://localhost:8034/documents/missing.pdf", GUIDE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error downloading file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateThisSessionPageLoadsTheRatingAddress() throws Exception {
        // The page loads the rating address unchanged.
        LauncherUtils.startRateThisSessionActivity(home(), "http://localhost:8034/content/about.html?session=1");
        Activity page = Screens.open(Screens.nextStarted(5000));
        assertTrue(page instanceof RateThisSessionActivity);
        assertEquals("Rate This Session", page.getTitle().toString());
        assertEquals("http://localhost:8034/content/about.html?session=1",
                shadowOf((WebView) page.findViewById(R.id.content_web_view)).getLastLoadedUrl());
    }

    @Test
    public void eventInfoShowsTheEventsDescription() throws Exception {
        Activity info = home();
        assertEquals("Three halls of automation, retail technology and logistics.",
                ((TextView) info.findViewById(R.id.event_info_text)).getText().toString());
    }

    @Test
    public void pressReleasesAreListedSearchedAndShownWhenTapped() throws Exception {
        // Searching "award" narrows the two releases to one; tapping it shows a dialog whose
        // message starts with company and booth.
        Activity screen = openItem(PRESS, PressReleaseActivity.class);
        ListFragment list = (ListFragment) ((PressReleaseActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.list_container);
        assertEquals(2, list.getListAdapter().getCount());

        search(screen, "award");
        ListAdapter found = list.getListAdapter();
        assertEquals(1, found.getCount());
        tap(list.getListView());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GlowWall wins design award", shadowOf(shown).getTitle().toString());
        assertTrue(shadowOf(shown).getMessage().toString().startsWith("Brightline Displays (Booth: A102)"));
    }

    @Test
    public void showSpecialsAreSortedByCompanyOrTitleSearchedAndTapped() throws Exception {
        ShowSpecialsActivity screen = (ShowSpecialsActivity) openItem(SHOW_SPECIALS, ShowSpecialsActivity.class);
        ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentShowSpecials);
        // The list first sorts by company; the title sort action puts a different special first
        // and names the sort in the toolbar subtitle.
        assertEquals("Show discount", title(list, 0)); // Brightline before Cobalt
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_sort_title));
        assertEquals("Free tracker trial", title(list, 0));
        assertEquals(app.getString(R.string.action_sort_ss_title), toolbar.getSubtitle().toString());

        // Search matches the company name, and tapping the remaining special shows its title in a
        // toast.
        search(screen, "Cobalt");
        assertEquals(1, list.getListAdapter().getCount());
        tap(list.getListView());
        assertEquals("Free tracker trial", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoGalleryListsTheEventsVideosAndPlaysTheTappedOne() throws Exception {
        Activity screen = openItem(VIDEOS, VideoGalleryActivity.class);
        // The list is found by walking the view tree, and its adapter is only set once the videos
        // have loaded in the background.
        ListView list = findList(screen.getWindow().getDecorView());
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Tapping a video starts a VIEW Intent on its mp4 address.
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString(), play.getDataString().endsWith(".mp4"));
    }

    @Test
    public void dashboardOpensItsScreensAndOffersLoginSyncTheLastSyncAndTheEventsList() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // Opened directly instead of through home(), with only the current event stored.
        NavigationActivity dash = (NavigationActivity) Screens.open(new Intent(app, NavigationActivity.class));
        ListView list = dash.findViewById(R.id.navigation_list);
        // 23 rows, one for each drawer index up to EVENT, 22.
        assertEquals(23, list.getAdapter().getCount());
        dash.onItemClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        Intent exhibitors = Screens.nextStarted(5000);
        assertEquals(ExhibitorListActivity.class.getName(), exhibitors.getComponent().getClassName());
        assertEquals("Exhibitors", exhibitors.getStringExtra("title"));

        // Item 1 is enabled only while no ContactID is stored and item 2 only once one is, so
        // storing one swaps them.
        RoboMenu menu = new RoboMenu(dash);
        dash.onPrepareOptionsMenu(menu);
        assertTrue(menu.getItem(1).isEnabled());
        assertFalse(menu.getItem(2).isEnabled());
        CFunctions.setConfig(app, "ContactID", "1001");
        dash.onPrepareOptionsMenu(menu);
        assertFalse(menu.getItem(1).isEnabled());
        assertTrue(menu.getItem(2).isEnabled());

        // Before a sync the label reads "Last sync: " and after one "Last Sync: ", so the capital
        // S shows that the label was rewritten by the sync through item 0.
        assertTrue(lastSync(dash).startsWith("Last sync: "));
        dash.onOptionsItemSelected(menu.getItem(0));
        Intent splash = Screens.nextStarted(20000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3034", splash.getStringExtra("eventId"));
        NavigationActivity again = (NavigationActivity) Screens.open(new Intent(app, NavigationActivity.class));
        assertTrue(lastSync(again).startsWith("Last Sync: "));

        // this build is the event's own app: the events list is the launcher screen
        assertEquals(View.INVISIBLE, again.findViewById(R.id.events_list_button).getVisibility());
        // Starts the launcher screen even though its button is hidden.
        again.goToEventsList(null);
        assertEquals(LaunchActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void drawerSyncDownloadsTheEventAndRestartsThroughSplash() throws Exception {
        BaseDrawerActivity home = home();
        // The sync row downloads the event, shows the up-to-date toast, finishes the current
        // screen, restarts Splash and stores DBVersion 1 in the event's config.
        home.onItemClick(SYNC);
        Intent splash = Screens.nextStarted(20000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3034", splash.getStringExtra("eventId"));
        assertEquals("The event data is up to date.", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertEquals("1", CFunctions.getEventConfig(app, "3034").getString("DBVersion", ""));
    }

    @Test
    public void splashChecksForANewerDatabaseAndOpensTheDefaultScreen() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // Splash opens the default screen first; the database check writes DBVersion later, so the
        // test waits for it.
        Screens.open(new Intent(app, SplashActivity.class).putExtra("eventId", "3034"));
        Intent next = Screens.nextStarted(20000);
        assertEquals(EventInfoActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> "1".equals(CFunctions.getEventConfig(app, "3034").getString("DBVersion", "")));
    }

    @Test
    public void eventItemRestartsTheStoredEventThroughSplash() throws Exception {
        BaseDrawerActivity home = home();
        // Unlike the sync row, this restarts Splash with the stored event ID without downloading,
        // so 5 seconds is enough.
        home.onItemClick(EVENT);
        Intent splash = Screens.nextStarted(5000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3034", splash.getStringExtra("eventId"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void chirpEEventsThatFailToUploadStayQueuedAndAreResentWithTheirNames() throws Exception {
        // The session ID is created in the background; the queue length is read before the server
        // stops, so the failed event shows up as exactly one more row.
        ChirpEAnalytics.start(app);
        waitFor(() -> !CFunctions.getConfig(app, "analyticsSessionId").isEmpty());
        String sessionId = CFunctions.getConfig(app, "analyticsSessionId");
        AnalyticsDataSource queue = AnalyticsDataSource.getAnalyticsDataSource(app);
        int queued = queue.getQueuedAnalytics().length;
        StandInServer.stop();
        ChirpEAnalytics.trackAnalyticsEvent(app, "Dashboard", "Splash", "Dashboard", "Load", "");
        waitFor(() -> queue.getQueuedAnalytics().length == queued + 1);

        // Once the server is back, trackQueuedAnalyticsEvents sends the queued events and the
        // queue empties; the server log must hold one upload with the page, the referrer, the
        // session ID and the activity fields.
        StandInServer.start(StandInServer.DEFAULT_PORT, serverDir);
        ChirpEAnalytics.trackQueuedAnalyticsEvents(app);
        waitFor(() -> queue.getQueuedAnalytics().length == 0);
        assertTrue(StandInServer.received("track").stream().anyMatch(upload -> upload.contains(
                "currentPage=Dashboard&referrer=Splash&") && upload.contains("&sessionTrackerId=" + sessionId + "&")
                && upload.contains("&activityCategory=Dashboard&activityName=Load&")));
    }

    @Test
    public void uploadTaskGivenAQueueMarksTheUploadedEventInThatQueue() throws Exception {
        List<AnalyticsEvent> marked = new ArrayList<>();
        // Records each event passed to updateAnalyticsEvent before delegating, which shows the
        // task marks events on the queue it was given.
        AnalyticsDataSource queue = new AnalyticsDataSource(app) {
            @Override
            public void updateAnalyticsEvent(AnalyticsEvent event) {
                marked.add(event);
                super.updateAnalyticsEvent(event);
            }
        };
        AnalyticsEvent event = queue.createAnalyticsEvent(app);
        // get() blocks until the task has finished.
        new UploadAnalyticsTask(queue).execute(event).get();
        assertEquals(1, marked.size());
        assertTrue(marked.get(0).isUploaded());
    }

    @Test
    public void legacyTrackingRowsCarryTheEventAndTheAnalyticsUser() throws Exception {
        // Stored before TrackEvent so the row picks up these user and session IDs.
        CFunctions.setConfig(app, "analyticsUserId", "7");
        CFunctions.setConfig(app, "analyticsSessionId", "42");
        Analytics.TrackEvent("Dashboard", "Event Home", null);
        AnalyticsController controller = new AnalyticsController();
        // The controller reads its context from this field, so it is set before execute.
        controller.context = app;
        controller.execute().get();
        // The expected request path joins the row's fields with slashes; the activity ID comes
        // from the same lookup the tracker uses.
        String sent = "TrackEvent/6f1c2a9e-3034-4b7d-9a51-0c2e8d4f7b10/Demo Expo/7/42/0/0/ /"
                + Analytics.getActivityID("Dashboard") + "/3034/Event Home";
        assertTrue(StandInServer.received("tracking").toString(), StandInServer.received("tracking").contains(sent));
        // Rows that were sent are removed from the local list.
        assertTrue(Analytics.getList().isEmpty());
    }

    @Test
    public void googleAnalyticsGetsTheAppStartAndTheDashboard() throws Exception {
        Tracker tracker = A2zApplication.getApp().getTracker();
        CFunctions.setConfig(app, "currentEventID", "3034");
        Screens.open(new Intent(app, NavigationActivity.class));
        // The first hit is the app start, which carries the configured tracking ID; the dashboard
        // hit comes later.
        Map<String, String> start = tracker.getHits().get(0);
        assertEquals("appstart", start.get("&ea"));
        assertEquals("UA-0000000-1", start.get("&tid"));
        assertTrue(tracker.getHits().stream().anyMatch(hit -> "DASHBOARD".equals(hit.get("&ea"))));
    }

    @Test
    public void appRaterAsksOnlyAfterFiveLaunches() throws Exception {
        // AppRater stores the launch count; after four launches opening the event shows no dialog,
        // and the fifth launch brings the rating dialog.
        AppRater launches = new AppRater(app);
        for (int i = 0; i < 4; i++) {
            launches.incrementLaunchCounter();
        }
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launches.incrementLaunchCounter();
        home();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Demo Expo", shadowOf(rate).getTitle().toString());
        assertEquals("Enjoying Demo Expo? Please take a moment to rate the app.", shadowOf(rate).getMessage().toString());
    }

    @Test
    public void bannerAdsAreShownRotatedPausedResumedAndClosed() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // setup runs the activity through create, start and resume; the ads arrive in the
        // background.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class)).setup();
        AdView ad = controller.get().findViewById(R.id.bannerAd);
        waitFor(() -> ad.getAds() != null);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Tapping the banner starts its link; 10 seconds of looper time rotate it to the second
        // ad.
        assertEquals("http://localhost:8034/Public/Sponsor1.html", tapAd(ad));
        idle(10);
        assertEquals("http://localhost:8034/Public/Sponsor2.html", tapAd(ad));

        // Rotation stops while paused, so the second ad stays; after resume, 10 more seconds wrap
        // back around to the first.
        controller.pause();
        idle(10);
        assertEquals("http://localhost:8034/Public/Sponsor2.html", tapAd(ad));
        controller.resume();
        idle(10);
        assertEquals("http://localhost:8034/Public/Sponsor1.html", tapAd(ad));

        // Once dismissed, the banner stays gone even after a pause and resume.
        ad.dismiss();
        controller.pause().resume();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    @Config(shadows = CentralResources.class)
    public void centralModeOpensTheTypedEventDownloadingItOrShowsTheError() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        EditText eventId = launch.findViewById(R.id.enterEventId);
        assertEquals(View.VISIBLE, eventId.getVisibility());
        // Enter on an empty box shows the event ID error.
        eventId.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TextView error = launch.findViewById(R.id.errorLabel);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.chirpe_event_id_error_message), error.getText().toString());

        // The database is absent before Enter; typing 3034 downloads it, starts Splash for it and
        // hides the error again.
        assertFalse(A2zApplication.getApp().getChirpEDataHandler(null).databaseExists(app, "3034"));
        eventId.setText("3034");
        eventId.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent splash = Screens.nextStarted(20000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("3034", splash.getStringExtra("eventId"));
        assertTrue(A2zApplication.getApp().getChirpEDataHandler(null).databaseExists(app, "3034"));
        assertEquals(View.GONE, error.getVisibility());
    }

    /** The resources of a central (multi-event) build, where is_single_event is "0". */
    @Implements(Resources.class)
    public static class CentralResources extends ShadowResources {
        @RealObject
        private Resources real;

        /**
         * Only the single-event flag is replaced; any other ID is read from the real Resources.
         */
        @Implementation
        protected String getString(int id) {
            return id == R.string.is_single_event ? "0" : reflector(Original.class, real).getString(id);
        }

        @ForType(Resources.class)
        interface Original {
            @Direct
            String getString(int id);
        }
    }

    /**
     * Types into the toolbar's search box and sends the IME search action, as the keyboard's
     * search key would.
     */
    private static void search(Activity screen, String keyword) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        EditText box = toolbar.getMenu().findItem(R.id.searchActionView).getActionView().findViewById(R.id.search_bar_text);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * populateItems lays out the rows so getChildAt(0) is not null, then clicks the first row.
     */
    private static void tap(ListView list) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private static String title(ListFragment list, int position) {
        // The show specials adapter holds ShowSpecials items.
        return ((a2z.Mobile.BaseMultiEvent.Classes.ShowSpecials) list.getListAdapter().getItem(position)).getSSTitle();
    }

    /**
     * Depth-first, returning the first ListView in tree order, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String lastSync(Activity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.last_sync_text)).getText().toString();
    }

    /**
     * Clicks the banner's first child and returns the address of the Intent it starts; it fails if
     * nothing was started.
     */
    private String tapAd(AdView ad) {
        ad.getChildAt(0).performClick();
        Intent link = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertNotNull(link);
        return link.getDataString();
    }

    /**
     * Moves the main looper's clock forward, running delayed posts such as ad rotation.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent waitForStarted() throws Exception {
        Intent[] started = new Intent[1];
        // The lambda stores the Intent it pulls, so the one that ends the wait is the one
        // returned.
        waitFor(() -> (started[0] = shadowOf((android.app.Application) app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until done holds, for at most 20 seconds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is taken once; the loop fails with "timed out" when it passes, and the
        // sleep gives background threads time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
