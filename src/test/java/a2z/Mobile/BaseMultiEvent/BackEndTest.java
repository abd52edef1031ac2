/*
 * Drives the app's login, sign-up, contact lookup, briefcase URL, password mail, push
 * registration, message list, itinerary, exhibitor plan, appointment, database sync and tracking
 * code against StandInServer on its default port. Each test then checks both what the app stored
 * and what the server recorded. Every test starts a fresh server over a new temporary folder with
 * a plain activity, and stops the server afterwards. The tests finish background work by waiting
 * on AsyncTask.get and then idling the main looper, so callbacks posted to the UI thread have run
 * before the asserts. waitFor polls for work the test cannot join.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.Classes.Tweet;
import a2z.Mobile.BaseMultiEvent.Classes.UpdateChecker;
import a2z.Mobile.BaseMultiEvent.Controllers.AnalyticsController;
import a2z.Mobile.BaseMultiEvent.Controllers.LoginController;
import a2z.Mobile.BaseMultiEvent.Controllers.NewProfileController;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.PushNotificationUtil;
import a2z.Mobile.BaseMultiEvent.activities.ForgotPasswordActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.GetContactDetailsTask;
import a2z.Mobile.BaseMultiEvent.tasks.GetP2PUrlTask;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that call the event's back end, run through the app's own classes against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

    /**
     * Each test gets a new temporary folder, so server data does not carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void startServer() throws IOException {
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CFunctions.getServiceSessionID(activity);
    }

    @After
    public void stopServer() {
        // JUnit runs this even after a failed test, so the next test can bind the same port again.
        StandInServer.stop();
    }

    @Test
    public void emailLoginSignsInAndRefusesAWrongPassword() throws Exception {
        // A successful email login leaves the contact id and name in config and shows a welcome
        // dialog.
        login(null, "ann.lee@example.com", "secret1");
        assertEquals("1001", CFunctions.getConfig(activity, "ContactID"));
        assertEquals("Ann Lee", CFunctions.getConfig(activity, "contact_name"));
        assertEquals("Welcome, Ann Lee", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A wrong password resets ContactID to "0" and shows a refusal dialog instead.
        login(null, "ann.lee@example.com", "wrong");
        assertEquals("0", CFunctions.getConfig(activity, "ContactID"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login Failed", shadowOf(refused).getTitle().toString());
        assertEquals("Incorrect Email / Password", shadowOf(refused).getMessage().toString());
    }

    @Test
    public void badgeAndECodeLoginsFindTheirContact() throws Exception {
        // The code field alone is enough to log in. A numeric badge id and a letter code each
        // resolve to a contact, and an unknown code ends in a refusal dialog.
        login("50002", null, null);
        assertEquals("1002", CFunctions.getConfig(activity, "ContactID"));
        login("ANNLEE", null, null);
        assertEquals("1001", CFunctions.getConfig(activity, "ContactID"));
        login("NOSUCHCODE", null, null);
        assertEquals("Incorrect BadgeID / ECode",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void signUpStoresTheContactAndSignsInButRefusesAnEmailInUse() throws Exception {
        signUp("new.person@example.com");
        // waitFor polls until the new name is stored instead of asserting at once. The new contact
        // gets the next id.
        waitFor(() -> "Anna Maria Person".equals(CFunctions.getConfig(activity, "contact_name")));
        assertEquals("1003", CFunctions.getConfig(activity, "ContactID"));
        // The third entry of the server's contacts array is the contact just created, and it keeps
        // the password as given.
        assertEquals("my pw", StandInServer.state().getAsJsonArray("contacts").get(2).getAsJsonObject()
                .get("Password").getAsString());

        // An email already in use is refused, and the contact count stays at three.
        signUp("ann.lee@example.com");
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Signup Failed", shadowOf(refused).getTitle().toString());
        assertEquals("Email address is already in use", shadowOf(refused).getMessage().toString());
        assertEquals(3, StandInServer.state().getAsJsonArray("contacts").size());
    }

    @Test
    public void contactDetailsGiveTheFullNameOrAnError() throws Exception {
        // run returns whatever the callback wrote: the name for a known id, or text starting with
        // "error" for an unknown one.
        assertEquals("Ann Lee", run(new GetContactDetailsTask(activity, callback()), "1001"));
        assertTrue(run(new GetContactDetailsTask(activity, callback()), "4711").startsWith("error"));
    }

    @Test
    public void p2pUrlLeadsToTheContactsBriefcase() throws Exception {
        String url = run(new GetP2PUrlTask(activity, callback()), "1001");
        // The URL is checked only by its prefix, so any parameters after the contact id are
        // allowed.
        assertTrue(url, url.startsWith("http://localhost:8034/Public/MyBriefcase.aspx?ContactID=1001"));
    }

    @Test
    public void p2pUrlReportsAnEmptyReplyAsAnError() throws Exception {
        // The regular server is stopped, and a bare HttpServer takes its port and answers every
        // path with status 200 and no body. The task therefore receives an empty reply.
        StandInServer.stop();
        HttpServer empty = HttpServer.create(new InetSocketAddress("localhost", StandInServer.DEFAULT_PORT), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            assertTrue(run(new GetP2PUrlTask(activity, callback()), "1001").startsWith("error"));
        } finally {
            // Stopped in finally, so the port is freed even when the assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void forgotPasswordMailsKnownAddressesOnly() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText email = (EditText) screen.findViewById(R.id.forgot_password_email);

        // A known address gets a confirmation toast and exactly one mail recorded by the server.
        // That record starts with the address followed by a tab.
        email.setText("tom.ray@example.com");
        screen.findViewById(R.id.forgot_password_send_email_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You will receive an email with your password shortly.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandInServer.received("mail").size());
        assertTrue(StandInServer.received("mail").get(0).startsWith("tom.ray@example.com\t"));

        // The toast is reset so that waitFor waits for the second toast and not the first.
        ShadowToast.reset();
        email.setText("nobody@example.com");
        screen.findViewById(R.id.forgot_password_send_email_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An error occurred while sending your password. Please try again.", ShadowToast.getTextOfLatestToast());
        // The count is still one, because an unknown address sends no mail and gets the error
        // toast.
        assertEquals(1, StandInServer.received("mail").size());
    }

    @Test
    public void pushRegistrationIsStoredByTheBackEnd() throws Exception {
        // Registration reads the current event id from config. The test waits until that id is
        // written back under the key the code uses, then checks the device row on the server.
        CFunctions.setConfig(activity, "currentEventID", "3034");
        PushNotificationUtil.registerChirpEEventForPushNotifications(activity, "REG-42");
        waitFor(() -> "3034".equals(CFunctions.getConfig(activity, "Demo Expo")));
        JsonElement device = StandInServer.state().getAsJsonArray("devices").get(0);
        assertEquals("REG-42", device.getAsJsonObject().get("RegistrationID").getAsString());
        assertEquals("3034", device.getAsJsonObject().get("ChirpEEventID").getAsString());
    }

    @Test
    public void buzzListShowsTheEventsMessagesNewestFirst() throws Exception {
        CFunctions.setConfig(activity, "currentEventID", "3034");
        // The Referrer extra goes in with the launch intent. The test waits until the adapter
        // holds two items, and item 0 must be the newest message.
        BuzzListActivity screen = Robolectric.buildActivity(BuzzListActivity.class,
                new Intent(activity, BuzzListActivity.class).putExtra("Referrer", "Test")).setup().get();
        waitFor(() -> screen.getListView().getAdapter() != null && screen.getListView().getAdapter().getCount() == 2);
        Tweet newest = (Tweet) screen.getListView().getAdapter().getItem(0);
        assertEquals("Keynote", newest.content);
        assertEquals("Show Office", newest.author);
    }

    @Test
    public void itinerarySyncSendsTheDevicesChangesAndTakesTheServersPlan() throws Exception {
        CFunctions.setConfig(activity, "ContactID", "1001");
        // The first sync takes this contact's itinerary from the server: sessions 1 and 2. Only
        // session 1 is marked registered in the local Session table.
        Session.syncItinerary(activity);
        assertEquals(Arrays.asList(1, 2), itinerary());
        assertEquals(Arrays.asList(1), ids("SELECT SessionID FROM Session WHERE IsRegistered=1"));

        // After removing 2 and adding 3 on the device and syncing again, sessions 1 and 3 must
        // remain, both locally and in the server's itinerary for the contact.
        new Session(2).removeFromItinerary();
        Session.addToItinerary("3");
        Session.syncItinerary(activity);
        assertEquals(Arrays.asList(1, 3), itinerary());
        assertEquals("[1,3]", StandInServer.state().getAsJsonObject("itinerary").get("1001").toString());
    }

    @Test
    public void expoPlanSyncJoinsTheDevicesAndTheServersPlans() throws Exception {
        CFunctions.setConfig(activity, "ContactID", "1001");
        ContentValues favorite = new ContentValues();
        favorite.put("IsFavorite", 1);
        // Booth 102 is marked as a favourite locally. After syncLocalData, the server's plan and
        // the local favourites both hold 101 and 102, the union of the two sides.
        A2zApplication.getApp().getChirpEDataHandler(null).update("Exhibitor", favorite, "BoothID=?", new String[]{"102"});

        assertTrue(CFunctions.syncLocalData(activity));
        assertEquals("[101,102]", StandInServer.state().getAsJsonObject("expoPlan").get("1001").toString());
        assertEquals(Arrays.asList(101, 102), ids("SELECT BoothID FROM Exhibitor WHERE IsFavorite=1 ORDER BY BoothID"));
    }

    @Test
    public void appointmentsMadeOnTheDeviceAreSavedAndFetchedBack() throws Exception {
        // A fixed device id is set in the secure settings before the appointment is sent.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        CFunctions.setConfig(activity, "ContactID", "1001");
        CFunctions.setConfig(activity, "currentEventID", "3034");
        // Puts one unsynced local appointment with ID 0 into the event's preferences, ready to be
        // sent.
        CFunctions.getEventConfig(activity, "3034").edit().putString(CFunctions.APPOINTMENTS_KEY,
                "[{\"ID\":0,\"Title\":\"Meet Acme\",\"SenderID\":1001,\"RecipientID\":101,"
                        + "\"TableType\":\"MobileAppointment\",\"Local\":true,\"Synced\":false}]").commit();

        CFunctions.sendUnsyncedNetworkNowAppointments(activity);
        // The server keeps appointments in a JSON object under a combined key. Exactly one
        // appointment, with the same title, must have arrived.
        JsonArray saved = StandInServer.state().getAsJsonObject("appointments").getAsJsonArray("5034/1001");
        assertEquals(1, saved.size());
        assertEquals("Meet Acme", saved.get(0).getAsJsonObject().get("Title").getAsString());

        // The local store is cleared, so the fetch has to bring the appointment back from the
        // server, now with ID 1.
        CFunctions.getEventConfig(activity, "3034").edit().clear().commit();
        CFunctions.getNetworkNowAppointments(activity);
        String kept = CFunctions.getEventConfig(activity, "3034").getString(CFunctions.APPOINTMENTS_KEY, "");
        assertTrue(kept, kept.contains("\"Title\":\"Meet Acme\"") && kept.contains("\"ID\":1,"));
    }

    @Test
    public void eventDatabaseSyncDownloadsTheNewVersionOrReportsTheFailure() throws Exception {
        CFunctions.setConfig(activity, "currentEventID", "3034");
        // execute().get() blocks until the checker finishes, and its first value is true when a
        // newer version exists. After the sync succeeds, the same check returns false.
        assertTrue(new UpdateChecker(activity).execute().get()[0]);
        CFunctions.SyncDatabase(activity, true, true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The event data is up to date.", ShadowToast.getTextOfLatestToast());
        assertFalse(new UpdateChecker(activity).execute().get()[0]);

        ShadowToast.reset();
        // An event id the server does not know makes the sync fail with the error toast.
        CFunctions.setConfig(activity, "currentEventID", "4711");
        CFunctions.SyncDatabase(activity, true, true);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error Syncing the database.  Please manually sync again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queuedTrackingRowsAreSentAndMarkedSynced() throws Exception {
        // Two rows are queued locally. The controller sends them in queue order, which the checks
        // on each path rely on, and then empties the queue.
        Analytics.TrackEvent("Dashboard", "Splash Screen", null);
        Analytics.AddToItinerary(2, "Schedule");
        AnalyticsController controller = new AnalyticsController();
        controller.context = activity;
        controller.execute().get();

        List<String> received = StandInServer.received("tracking");
        assertEquals(2, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("TrackEvent/") && received.get(0).endsWith("/Splash Screen"));
        assertTrue(received.get(1), received.get(1).startsWith("AddToItinerary/") && received.get(1).contains("/2/"));
        assertTrue(Analytics.getList().isEmpty());
    }

    @Test
    public void queuedTrackingRowsWithoutAReferrerAreSentToo() throws Exception {
        // A row with a null referrer is still sent, and its path ends with none in the referrer's
        // place.
        Analytics.AddToExpoPlan(101, 5, null);
        Analytics.TrackEvent("Dashboard", "Splash Screen", null);
        AnalyticsController controller = new AnalyticsController();
        controller.context = activity;
        controller.execute().get();

        List<String> received = StandInServer.received("tracking");
        assertEquals(2, received.size());
        assertTrue(received.get(0), received.get(0).startsWith("AddToExpoPlan/") && received.get(0).endsWith("/101/none"));
        assertTrue(Analytics.getList().isEmpty());
    }

    @Test
    public void asyncSessionRefreshFetchesAMissingUserIdOffTheCallersThread() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so nothing reaches the server until the
        // test runs them itself.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ChirpEAnalytics.refreshAnalyticsSessionIdAsync(activity, true, null);
        assertTrue(StandInServer.received("userid").isEmpty());

        // Running the collected task fetches the user id once and stores a session id.
        background.forEach(Runnable::run);
        assertEquals(1, StandInServer.received("userid").size());
        assertFalse(CFunctions.getConfig(activity, "analyticsSessionId").isEmpty());
    }

    @Test
    public void analyticsEventsAreUploadedWithTheServersUserAndSessionIds() throws Exception {
        ChirpEAnalytics.start(activity);
        ChirpEAnalytics.trackAnalyticsEvent(activity, "BuzzList", "Dashboard", "BuzzList", "Load", "");
        // The upload happens later, so the test waits for it. It then reads the user id the server
        // handed out from the server's tab-separated record.
        waitFor(() -> !StandInServer.received("track").isEmpty());
        String upload = StandInServer.received("track").get(0);
        String userId = StandInServer.received("userid").get(0).split("\t")[1];
        // The upload must carry the page, the referrer and that user id, and the same user id must
        // also be kept in config.
        assertTrue(upload, upload.contains("currentPage=BuzzList&referrer=Dashboard&userTrackerId=" + userId + "&"));
        assertEquals(userId, CFunctions.getConfig(activity, "analyticsUserId"));
    }

    /**
     * Fills the controller's public fields and waits for its background part. It then idles the
     * main looper, so work posted to the main thread, such as the dialogs, has run before the
     * caller asserts.
     */
    private void login(String ecode, String email, String password) throws Exception {
        LoginController login = new LoginController();
        login.context = activity;
        login.ecode = ecode;
        login.email = email;
        login.password = password;
        login.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Follows the same pattern as login, with a fixed password and a two-word first name.
     */
    private void signUp(String email) throws Exception {
        NewProfileController signUp = new NewProfileController();
        signUp.context = activity;
        signUp.email = email;
        signUp.password = "my pw";
        signUp.firstName = "Anna Maria";
        signUp.lastName = "Person";
        signUp.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a query through the app's data handler and collects the first column as ints. The
     * cursor is closed before the list is returned.
     */
    private static List<Integer> ids(String sql) {
        Cursor cursor = A2zApplication.getApp().getChirpEDataHandler(null).executeSql(sql);
        List<Integer> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Collects the session ids of the local itinerary, sorted so the storage order does not
     * matter.
     */
    private static List<Integer> itinerary() {
        List<Integer> ids = new ArrayList<>();
        for (Session session : Session.getItinerary()) {
            ids.add(session.SessionID());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Shared by callback and run. Each callback() call clears it, so one run reads only one task's
     * output.
     */
    private final StringBuilder result = new StringBuilder();

    /** A callback that writes the success value, or "error: " and the message, into result. */
    private IAsyncTaskCallback<String> callback() {
        result.setLength(0);
        return new IAsyncTaskCallback<String>() {
            @Override
            public void onSuccess(String value) {
                result.append(value);
            }

            @Override
            public void onError(AsyncTaskError error) {
                result.append("error: ").append(error.getMessage());
            }
        };
    }

    /**
     * get waits for doInBackground to finish. Idling the main looper then runs onPostExecute,
     * which calls the callback that fills result.
     */
    private String run(android.os.AsyncTask<String, ?, ?> task, String contactId) throws Exception {
        task.execute(contactId).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result.toString();
    }

    /** Runs the main looper until done holds, for at most 15 seconds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms and idles the main looper each time, so posted callbacks can change
        // the state being checked. It fails with "timed out" once 15 seconds have passed.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
