/*
 * Checks the data layer against the event database bundled with the app, reached through
 * A2zApplication.getApp(). It covers settings read by AppSettings, session lists and the
 * itinerary, the per-event DataHandler, and the CFunctions config store. The ids helper turns
 * session lists into their IDs, so an order can be compared with a plain list.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The event settings, the sessions and the config store, on the bundled event database as the
 * application opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The application whose data handler and config store the tests read and write.
     */
    private final A2zApplication app = A2zApplication.getApp();

    /**
     * Keeps list order, so the assertions check both which sessions come back and in what order.
     */
    private static List<Integer> ids(List<Session> sessions) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Session s : sessions) {
            ids.add(s.SessionID());
        }
        return ids;
    }

    @Test
    public void appSettingsAreReadFromTheBundledDatabase() {
        // Values come from the AppSettings table of event 3034's database, and a name that is not
        // there reads as an empty string.
        AppSettings settings = AppSettings.getAppSettings();
        assertEquals("3034", settings.getChirpeEventId());
        assertEquals("5034", settings.getExternalEventId());
        assertEquals("Demo Expo", settings.getAppName());
        assertEquals("splash", settings.getSplashImage());
        assertEquals(2000, settings.getSplashScreenDuration());
        assertFalse(settings.isPrivateEvent());
        assertEquals(Color.parseColor("#1E5B9E"), settings.getThemeColor(app));
        assertEquals("", AppSettings.getStringFromDB("NoSuchSetting"));
        assertEquals("3034", AppSettings.doIntegrityCheckForEventId());

        // An unparseable theme colour falls back to the theme_primary resource instead of
        // throwing.
        settings.setThemeColorStr("not a colour");
        assertEquals(app.getResources().getColor(R.color.theme_primary), settings.getThemeColor(app));
    }

    @Test
    public void sessionsAreListedFoundAndPlannedByDateAndTrack() {
        assertEquals("Opening Keynote", new Session(1).Title());
        // An empty filter lists all four sessions, and a search term narrows them, as Robots gives
        // only session 4.
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(Session.getList("")));
        assertEquals(Arrays.asList(4), ids(Session.getList("Robots")));
        assertEquals(Arrays.asList(3, 4), ids(Session.getListBySessionDate("", 2)));
        assertEquals(Arrays.asList(1, 3), ids(Session.getListByTrack("", 1)));

        // Adding to the itinerary marks local data as unsynced, and removing everything marks it
        // synced again.
        Session.addToItinerary("3");
        assertEquals(Arrays.asList(3), ids(Session.getItinerary()));
        assertFalse(CFunctions.isLocalDataSynced(app));
        // The saved note comes back on the session in the saved-notes list.
        new Session(3).saveNote("Bring cards");
        assertEquals("Bring cards", Session.getSessionListWithSavedNotes().get(0).SavedNote());
        Session.removeAllFromItinerary();
        assertTrue(Session.getItinerary().isEmpty());
        assertTrue(CFunctions.isLocalDataSynced(app));
    }

    @Test
    public void eventDatabasesAreKeptPerEventAndReopenAfterClose() {
        DataHandler handler = app.getChirpEDataHandler("3034");
        // No database for 3034 exists on the device until the first query opens it; after that,
        // the file is there.
        assertFalse(handler.databaseExists(app, "3034"));
        assertNull(handler.executeSql("UPDATE AppSettings SET MyValue='Renamed Expo' WHERE MyName='AppName'"));
        assertTrue(handler.databaseExists(app, "3034"));
        // A second close must do no harm, and a read after closing reopens the database and sees
        // the update.
        handler.close();
        handler.close();
        assertEquals("Renamed Expo", AppSettings.getStringFromDB("AppName"));

        // Event 9999 has nothing to load offline. An HTML body given as a database download must
        // fail and leave no file behind.
        assertFalse(handler.loadDatabaseWithoutNetwork(app, "9999"));
        assertFalse(handler.databaseExists(app, "9999"));
        assertFalse(DataHandler.createNewDB(new ByteArrayInputStream("<html>".getBytes()), "9999"));
        assertFalse(handler.databaseExists(app, "9999"));

        // Loading 3034 offline succeeds, and its Booth table has rows.
        assertTrue(handler.loadDatabaseWithoutNetwork(app, "3034"));
        Cursor probe = handler.executeSql("SELECT BoothID from Booth LIMIT 1;");
        assertTrue(probe.moveToFirst());
        probe.close();
    }

    @Test
    public void configStoreDefaultsClearsAndKeepsValues() {
        // Unset keys read as empty. The contact ID defaults to 0, which counts as logged out, and
        // service URLs default to their string resources.
        assertEquals("", CFunctions.getConfig(app, "currentEventID"));
        assertEquals("0", CFunctions.getContactId(app));
        assertFalse(CFunctions.isUserLoggedIn(app));
        assertEquals(app.getString(R.string.a2zExpoServiceUrl), CFunctions.getConfig(app, "a2zExpoServiceUrl"));
        assertEquals(app.getString(R.string.TrackingServiceURL), CFunctions.getConfig(app, "TrackingServiceURL"));

        CFunctions.setConfig(app, "ContactID", "1001");
        CFunctions.setConfig(app, "a2zExpoServiceUrl", "http://localhost:1/A2ZExpoService");
        assertTrue(CFunctions.isUserLoggedIn(app));
        // A stored URL overrides the resource and can be read even with a null context.
        assertEquals("http://localhost:1/A2ZExpoService", CFunctions.getConfig(null, "a2zExpoServiceUrl"));
        assertEquals("1001", CFunctions.getConfig(app).getString("ContactID", null));

        // Setting a key to null removes its value, so the defaults return.
        CFunctions.setConfig(app, "ContactID", null);
        CFunctions.setConfig(app, "a2zExpoServiceUrl", null);
        assertEquals("0", CFunctions.getContactId(app));
        assertEquals(app.getString(R.string.a2zExpoServiceUrl), CFunctions.getConfig(app, "a2zExpoServiceUrl"));
    }
}
