/*
 * Drives the Buzz and push-message flows end to end under Robolectric, against a StandInServer
 * that is started on a temporary folder before each test and stopped after it. Tests seed config
 * values with CFunctions.setConfig, open screens through Screens, and poll with waitFor, which
 * idles the main looper between checks so that server replies reach the UI. The register helper
 * puts this device's registration on the server. The deliver helper replays a push as a broadcast
 * through GCMIntentService and returns the last posted notification. The devices helper reads the
 * registrations the server has recorded.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.Utils.PushNotificationUtil;
import a2z.Mobile.BaseMultiEvent.Utils.URLSpanConverter;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.activities.BuzzDetailsActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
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
import org.robolectric.shadows.ShadowProgressDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buzz and push messages, from the drawer, the push service and the notification to the Buzz screens. */
@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

    /**
     * Gives each test its own folders for server data, and JUnit deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each test begins with a server holding only the data created
        // in its own folder.
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Stopping after each test frees DEFAULT_PORT for the next test's start.
        StandInServer.stop();
    }

    @Test
    public void buzzFromTheDrawerListsTheMessagesAndShowsOneWithItsLink() throws Exception {
        // Adds a message to event 3034 before the list opens. The list is then expected to show
        // three rows, so the server already holds two other messages, one of them titled Keynote.
        StandInServer.sendBuzz("3034", "Hall map", "Show Office", "See http://www.example.com/map for the halls.");
        BaseDrawerActivity home = Screens.startToDefaultScreen();
        // The intent that this drawer click starts is taken from the recorded starts and opened as
        // a screen.
        home.onItemClick(Navigation.getItemIdforItem("Buzz"));
        BuzzListActivity list = (BuzzListActivity) Screens.open(Screens.nextStarted(10000));
        // Polls until the adapter is set, because counting rows before then would fail on a null
        // adapter.
        waitFor(() -> list.getListView().getAdapter() != null);
        assertEquals(3, list.getListView().getAdapter().getCount());
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Hall map", "Show Office", "Keynote")));

        // Tapping position 0 must open the message sent above, so that message has to sort first
        // in the list.
        list.getListView().performItemClick(null, 0, 0);
        Activity details = Screens.open(Screens.nextStarted(5000));
        assertTrue(details instanceof BuzzDetailsActivity);
        assertEquals("Show Office", text(details, R.id.buzzSender));
        assertEquals("Hall map", text(details, R.id.buzzTitle));
        // The body is checked as Spanned: its plain text must be unchanged, and it must carry
        // exactly one ThemedURLSpan, covering the URL.
        Spanned message = (Spanned) ((TextView) details.findViewById(R.id.buzzDetailTextView)).getText();
        assertEquals("See http://www.example.com/map for the halls.", message.toString());
        URLSpanConverter.ThemedURLSpan[] links = message.getSpans(0, message.length(), URLSpanConverter.ThemedURLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://www.example.com/map", links[0].getURL());
    }

    @Test
    public void pushRegistrationIsSentOncePerAppVersion() throws Exception {
        // Reaching the default screen must register for push on its own. The wait ends once the
        // server holds one device and the registration ID is stored locally.
        Screens.startToDefaultScreen();
        waitFor(() -> devices().size() == 1 && !PushNotificationUtil.getRegistrationId(app).isEmpty());
        String regId = PushNotificationUtil.getRegistrationId(app);
        assertTrue(regId.startsWith("APA91"));
        // The server's record must carry the same ID and the event the device registered for.
        JsonObject device = devices().get(0).getAsJsonObject();
        assertEquals(regId, device.get("RegistrationID").getAsString());
        assertEquals("3034", device.get("ChirpEEventID").getAsString());

        // Reopening the dashboard with the same app version must not send the registration again,
        // so the device count stays at 1 after settling.
        Screens.open(new Intent(app, NavigationActivity.class));
        Screens.settle(1000);
        assertEquals(1, devices().size());

        // Raising versionCode in the shadowed package info makes the next dashboard start register
        // again. The count goes to 2, but the ID stays the same.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode++;
        Screens.open(new Intent(app, NavigationActivity.class));
        waitFor(() -> devices().size() == 2 && !PushNotificationUtil.getRegistrationId(app).isEmpty());
        assertEquals(regId, PushNotificationUtil.getRegistrationId(app));
    }

    @Test
    public void pushRegistrationTheServerMissedIsSentAgain() throws Exception {
        // Registration needs a current event. With the server stopped the send fails, and the
        // registration ID must be left empty rather than stored.
        CFunctions.setConfig(app, "currentEventID", "3034");
        StandInServer.stop();
        PushNotificationUtil.registerEventForPushNotifications(app);
        Screens.settle(1000);
        assertEquals("", PushNotificationUtil.getRegistrationId(app));

        // Uses a new folder name, because TemporaryFolder.newFolder throws on a name that already
        // exists. register then checks that the retry reaches the server.
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("again"));
        register();
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheBuzzListOfItsEvent() throws Exception {
        register();
        // Switches the app to another event, so the notification tap must move it back to the
        // push's event 3034.
        CFunctions.setConfig(app, "currentEventID", "4045");
        // sendBuzz returns the pushes the server sent out: here one, addressed to this device's
        // registration ID.
        JsonArray pushes = StandInServer.sendBuzz("3034", "Doors", "Show Office", "Doors open in 10 minutes");
        assertEquals(1, pushes.size());
        assertEquals(PushNotificationUtil.getRegistrationId(app), pushes.get(0).getAsJsonObject().get("to").getAsString());

        // The notification's title is the app name and its text is the message body, not the
        // message title.
        Notification notification = deliver(pushes.get(0).getAsJsonObject());
        assertNotNull(notification);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Doors open in 10 minutes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opens the intent saved in the notification's PendingIntent directly, as a tap would.
        BuzzListActivity list = (BuzzListActivity) Screens.open(shadowOf(notification.contentIntent).getSavedIntent());
        waitFor(() -> list.getListView().getAdapter() != null);
        assertEquals("3034", CFunctions.getConfig(app, "currentEventID"));
        // Three rows: the Doors message plus the two messages already held for 3034.
        assertEquals(3, list.getListView().getAdapter().getCount());
        assertTrue(Screens.texts(list).contains("Doors"));
    }

    @Test
    public void notificationOpensTheBuzzListThroughSplashOrTheDashboardOnce() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // A tap can land on the splash screen first, with target naming the screen to reach.
        Intent tapped = new Intent(app, SplashActivity.class).putExtra("target", "BuzzListActivity");
        Screens.open(tapped);
        // Splash must pass the target on to the dashboard rather than open the list itself.
        Intent dashboard = Screens.nextStarted(5000);
        assertEquals(NavigationActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("BuzzListActivity", dashboard.getStringExtra("target"));

        ActivityController<NavigationActivity> nav =
                Robolectric.buildActivity(NavigationActivity.class, dashboard).setup();
        nav.pause().resume(); // back from the Buzz list: the dashboard stays
        // Runs pending main-thread work, so any start made during setup or the resume is recorded
        // before counting.
        shadowOf(Looper.getMainLooper()).idle();
        int buzzLists = 0;
        // Drains every recorded start. Exactly one must be the Buzz list, so a resume after
        // returning from it must not follow the target again.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            buzzLists += BuzzListActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, buzzLists);
    }

    @Test
    public void closedDashboardStopsItsAnalyticsTimer() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // Snapshot of live threads before the dashboard lives and is destroyed; java.util.Timer
        // names its threads Timer-N by default.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class))
                .setup().pause().stop().destroy();
        // Gives a cancelled timer thread time to end.
        Thread.sleep(200);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any Timer- thread still alive must have existed before, so a timer started by the
            // dashboard has to end with destroy.
            assertTrue(thread.getName(), before.contains(thread) || !thread.getName().startsWith("Timer-"));
        }
    }

    @Test
    public void buzzListStaysEmptyWhenTheServiceRefusesTheSession() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // Seeds a session ID that the service refuses. The list must still get an adapter with no
        // rows, and the progress dialog must be closed.
        CFunctions.setConfig(app, "ServiceSessionID", "999");
        BuzzListActivity list = (BuzzListActivity) Screens.open(new Intent(app, BuzzListActivity.class));
        waitFor(() -> list.getListView().getAdapter() != null);
        assertEquals(0, list.getListView().getAdapter().getCount());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buzzListTurnedWhileLoadingIsLoadedOnTheNewScreenOnly() throws Exception {
        CFunctions.setConfig(app, "currentEventID", "3034");
        // Obtains a service session ID before the screen starts, unlike the refused one in the
        // previous test.
        CFunctions.getServiceSessionID(app);
        ActivityController<BuzzListActivity> screen = Robolectric.buildActivity(BuzzListActivity.class).create().start().resume();
        BuzzListActivity turned = screen.get();
        // Recreates the activity while its load may still be running. The result must land in the
        // new instance, and the old one kept in turned must never get an adapter.
        screen.recreate();
        waitFor(() -> screen.get().getListView().getAdapter() != null);
        // Two rows: the messages the server holds for 3034 when no buzz has been sent.
        assertEquals(2, screen.get().getListView().getAdapter().getCount());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertNull(turned.getListView().getAdapter());
    }

    @Test
    public void otherPushTypesAreIgnoredAndAnEventNotOnTheDeviceKeepsTheCurrentOne() throws Exception {
        register();
        // A push whose message_type is deleted_messages must post nothing, so deliver returns
        // null.
        JsonObject deleted = new JsonObject();
        deleted.addProperty("message_type", "deleted_messages");
        JsonObject push = new JsonObject();
        push.add("data", deleted);
        assertNull(deliver(push));

        // Replacing data turns the same push into a normal message for event 9999, which the test
        // never sets up on the device.
        JsonObject data = new JsonObject();
        data.addProperty("title", "Elsewhere");
        data.addProperty("eventId", "9999");
        push.add("data", data);
        Notification notification = deliver(push);
        BuzzListActivity list = (BuzzListActivity) Screens.open(shadowOf(notification.contentIntent).getSavedIntent());
        waitFor(() -> list.getListView().getAdapter() != null);
        // The current event stays 3034, and the list shows its two messages instead of switching
        // to 9999.
        assertEquals("3034", CFunctions.getConfig(app, "currentEventID"));
        assertEquals(2, list.getListView().getAdapter().getCount());
    }

    /** From the launcher to the event's default screen, as the app starts. */
    /** Registers this device for the current event, as the dashboard does. */
    private void register() throws Exception {
        // Takes the same steps as the dashboard: set the event, get a service session, then
        // register. It returns once the server has one device and the ID is stored.
        CFunctions.setConfig(app, "currentEventID", "3034");
        CFunctions.getServiceSessionID(app);
        PushNotificationUtil.registerEventForPushNotifications(app);
        waitFor(() -> devices().size() == 1 && !PushNotificationUtil.getRegistrationId(app).isEmpty());
    }

    /** Hands a push message to the device as the push service does; the notification it posts, if any. */
    private Notification deliver(JsonObject push) throws Exception {
        // Builds the broadcast the push service would send, limited to this package, with every
        // data field as a string extra.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (String key : push.getAsJsonObject("data").keySet()) {
            received.putExtra(key, push.getAsJsonObject("data").get(key).getAsString());
        }
        app.sendBroadcast(received);
        // Idling delivers the broadcast. Its receiver must start GCMIntentService, whose intent is
        // checked and then run by hand through buildService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1).get();
        // The command runs with startId 1. The service stopping itself with that ID marks that it
        // has finished handling the message.
        waitFor(() -> shadowOf(gcm).getStopSelfId() == 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The newest notification is the last one in the list; when none was posted, the result is
        // null.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Registrations recorded by the server, one JSON object per device.
     */
    private static JsonArray devices() {
        return StandInServer.state().getAsJsonArray("devices");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls done, idling the main looper every 20 ms so posted callbacks run, and fails with
     * "timed out" once 15 seconds pass.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
