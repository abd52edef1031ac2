/*
 * Checks how the app starts and what its navigation drawer offers, running under Robolectric
 * against StandInServer. The launch test follows LaunchActivity, SplashActivity and
 * EventInfoActivity in turn: it takes each started intent with Screens.nextStarted, builds it with
 * Screens.open, and then reads the shown texts and config. The other tests change the Navigation
 * or Map tables directly through the data handler and get the start screen from
 * Navigation.getDefault. The drawer test matches every drawer row with NavigationAdapter's list,
 * then clicks each known item and checks which screen opens and a text it shows.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.ListAdapters.NavigationAdapter;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.activities.MainActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, as Android starts the app, and the drawer's items. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A new empty folder for each test's server, so no server state carries over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unlike SignInTest, no service session is requested here before the test body runs.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void launcherOpensTheEventsDefaultScreenWithItsData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent from the package manager, the same intent the home screen would
        // send.
        Activity launch = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(launch instanceof LaunchActivity);

        // Allows up to 30 seconds for each step, since the screens may load event data before
        // moving on.
        Intent splash = Screens.nextStarted(30000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Screens.open(splash);

        Intent home = Screens.nextStarted(30000);
        assertEquals(EventInfoActivity.class.getName(), home.getComponent().getClassName());
        Activity info = Screens.open(home);
        // The description text must be on screen, and the config must then name event 3034 as the
        // single current event.
        assertTrue(Screens.texts(info).contains("Three halls of automation, retail technology and logistics."));
        assertEquals("3034", CFunctions.getConfig(app, "currentEventID"));
        assertEquals("true", CFunctions.getConfig(app, "isSingleEvent"));
    }

    @Test
    public void defaultItemWithoutAScreenClassOpensTheMainScreen() throws Exception {
        // The CASE expression leaves Show Specials as the only row with IsDefault '1'; the test
        // expects the default then to resolve to MainActivity.
        A2zApplication.getApp().getChirpEDataHandler(null).executeSql(
                "UPDATE Navigation SET IsDefault = CASE ScreenName WHEN 'Show Specials' THEN '1' ELSE '0' END");
        Intent home = Navigation.getDefault(RuntimeEnvironment.getApplication(), "Splash");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void mapsItemOfAnEventWithoutMapsOpensTheMapScreen() throws Exception {
        // The screen is built before the Map table is emptied, so it starts with maps and only the
        // click meets an empty table.
        BaseDrawerActivity home = (BaseDrawerActivity) Screens.open(Navigation.getDefault(RuntimeEnvironment.getApplication(), "Splash"));
        A2zApplication.getApp().getChirpEDataHandler(null).executeSql("DELETE FROM Map");
        home.onItemClick(Navigation.getItemIdforItem("Maps"));
        assertEquals(SVGActivity.class.getName(), Screens.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void drawerListsTheEventsItemsAndEachOpensItsScreenWithItsData() throws Exception {
        // screen name -> the screen it opens, and a text of the event's data that the screen shows
        Map<String, String[]> expected = new HashMap<>();
        expected.put("Event Info", new String[]{"EventInfoActivity", "Three halls of automation, retail technology and logistics."});
        expected.put("Exhibitors", new String[]{"exhibitors.ExhibitorListActivity", "Acme Robotics"});
        expected.put("Maps", new String[]{"MapListActivity", "Hall B"});
        expected.put("Products", new String[]{"products.ProductsListActivity", "GlowWall 55"});
        expected.put("Schedule", new String[]{"schedule.ScheduleActivity", "Opening Keynote"});
        expected.put("Tracks", new String[]{"schedule.TrackListActivity", "Technology"});
        expected.put("Speakers", new String[]{"speakers.SpeakerListActivity", "Carla Diaz"});
        expected.put("Planner", new String[]{"planner.PlannerActivity", "My Planner"});
        expected.put("MyNotes", new String[]{"MyNotesActivity", "My Notes"});
        expected.put("Buzz", new String[]{"BuzzListActivity", "Buzz"});
        expected.put("LiveFeed", new String[]{"activities.MainActivity", "Live Feed"});
        expected.put("Twitter", new String[]{"TwitterFeedActivity", "Twitter"});
        expected.put("VideoGallery", new String[]{"VideoGalleryActivity", "RoboArm in action"});
        expected.put("Show Specials", new String[]{"showspecials.ShowSpecialsActivity", "Show discount"});
        expected.put("Press Release", new String[]{"pressrelease.PressReleaseActivity", "Acme launches RoboArm 5"});
        expected.put("Content", new String[]{"web.ContentPageActivity", "About the Show"});
        expected.put("Networking", new String[]{"web.P2PWebViewActivity", "Networking"});
        expected.put("QRReader", new String[]{"qrscanner.QRScannerActivity", "Scan Badge"});
        expected.put("Login", new String[]{"LoginActivity", "Create Profile"});
        expected.put("Event", new String[]{"SplashActivity", null});

        Intent defaultScreen = Navigation.getDefault(RuntimeEnvironment.getApplication(), "Splash");
        Activity home = Screens.open(defaultScreen);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        Screens.settle(300);
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.navdrawer_items_list);
        List<Navigation> items = NavigationAdapter.getList();
        // Row i of the list view is expected to belong to item i of the adapter's list, and their
        // counts must match.
        assertEquals(items.size(), rows.getChildCount());
        int opened = 0;
        for (int i = 0; i < items.size(); i++) {
            View row = rows.getChildAt(i);
            assertEquals(items.get(i).Name(), ((TextView) row.findViewById(R.id.title)).getText().toString());
            String[] screen = expected.get(items.get(i).ScreenName());
            // Items missing from the map are skipped and not counted.
            if (screen == null) {
                continue;   // items that open no screen of their own: documents, walking map, sync
            }
            // The default item id is compared with the row position; its screen is already open,
            // so its text is checked there instead of clicking the row.
            if (i == Navigation.getDefaultItemId()) {
                assertTrue(Screens.texts(home).contains(screen[1]));   // the screen that is open already
                opened++;
                continue;
            }
            row.performClick();
            // Allows 10 seconds for the click to start a screen, and names the item if none
            // starts.
            Intent next = Screens.nextStarted(10000);
            assertNotNull(items.get(i).ScreenName(), next);
            assertEquals("a2z.Mobile.BaseMultiEvent." + screen[0], next.getComponent().getClassName());
            Activity shown = Screens.open(next);
            if (screen[1] != null) {
                // Lets the new screen load for 300 ms before its visible texts are read.
                Screens.settle(300);
                assertTrue(screen[0] + " shows " + screen[1], Screens.texts(shown).contains(screen[1]));
            }
            // Drains every other start that is still queued, so the next row's nextStarted returns
            // that row's screen.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // what the screen itself started (the scanner's camera) is not the next item's screen
            }
            opened++;
        }
        // Each handled item adds one, so all 20 entries of the map must have been handled.
        assertEquals(expected.size(), opened);
    }
}
