/*
 * Drives the sign-in, sign-up, forgot-password, single sign-on, QR badge and networking screens
 * under Robolectric while StandInServer answers on its default port. Each test opens a screen
 * through Screens.open or openLogin, fills fields with type, clicks, and then waits with dialog or
 * waitFor, both of which pump the main looper. It then checks config values from CFunctions, rows
 * of the local database through count, or what the server stored or received. Before each test a
 * fresh server starts in a new temporary folder and a service session is requested; after each
 * test the server is stopped. Some tests stop it early to produce the failure paths.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.activities.ForgotPasswordActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.qrscanner.QRScannerActivity;
import a2z.Mobile.BaseMultiEvent.web.P2PWebViewActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, sign-up and the networking page, run from their screens against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Gives every test a new empty directory, so the folder handed to StandInServer never holds
     * anything from an earlier test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in startServer before any test body runs; the tests use it for config reads and writes
     * and to build explicit intents.
     */
    private Context app;

    /**
     * Runs before each test; the server is started first so that the session request below can
     * reach it.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
        app = RuntimeEnvironment.getApplication();
        // Called only for its effect; the returned session id is not kept.
        CFunctions.getServiceSessionID(app);
    }

    /**
     * Runs after every test, including those that already stopped the server partway through.
     */
    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * E-code login without a requestCode extra: the test expects a welcome dialog, a synced plan,
     * and then a new screen rather than a returned result.
     */
    @Test
    public void eCodeLoginSyncsThePlanAndGoesToTheDefaultScreen() throws Exception {
        LoginActivity login = openLogin(new Intent().putExtra("Referrer", "Test"));
        type(login, R.id.login_ecode, "ANNLEE");
        login.findViewById(R.id.login_login).performClick();

        // The welcome dialog is the sync point; the assertions after it expect contact 1001, two
        // itinerary entries and booth 101 as a favorite to be in place by then.
        AlertDialog welcome = dialog("Welcome, Ann Lee");
        assertEquals("1001", CFunctions.getConfig(app, "ContactID"));
        assertEquals(2, Session.getItinerary().size());
        assertEquals(1, count("SELECT BoothID FROM Exhibitor WHERE IsFavorite=1 AND BoothID=101"));

        // Only after OK is pressed is the next screen expected, within 5 seconds, and the login
        // screen expected to be finishing.
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = Screens.nextStarted(5000);
        assertEquals(EventInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * With the requestCode extra set, login runs in result mode: a failure must keep the screen
     * open, and a success must finish it with the contact id.
     */
    @Test
    public void emailLoginInResultModeReturnsTheContactOnlyWhenItSucceeds() throws Exception {
        LoginActivity login = openLogin(new Intent().putExtra("a2z.Mobile.BaseMultiEvent.requestCode",
                LoginActivity.REQUEST_CODE_LOGIN));
        type(login, R.id.login_email, "ann.lee@example.com");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_login).performClick();
        // The screen stays up after the failure, so the second attempt changes only the password
        // and reuses the email already typed.
        dialog("Login Failed");
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_login).performClick();
        // No calling activity exists to receive the result, so the result code and intent are read
        // from the shadow once the screen is finishing.
        waitFor(login::isFinishing);
        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1001", shadow.getResultIntent().getStringExtra("contactId"));
    }

    @Test
    public void loginWithoutTheBackEndFailsInsteadOfReturningAnEmptyContact() throws Exception {
        LoginActivity login = openLogin(new Intent().putExtra("a2z.Mobile.BaseMultiEvent.requestCode",
                LoginActivity.REQUEST_CODE_LOGIN));
        // The server is stopped after the screen has opened but before the click, so only the
        // login request itself meets no server.
        StandInServer.stop();
        type(login, R.id.login_email, "ann.lee@example.com");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_login).performClick();
        // The expected message is the same one a wrong password would give, and the screen must
        // not finish with an empty contact.
        assertEquals("Incorrect Email / Password", shadowOf(dialog("Login Failed")).getMessage().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginOpenedWithoutExtrasShowsTheLoginPanel() throws Exception {
        // Built directly rather than through openLogin, so not even the title extra is present.
        LoginActivity login = (LoginActivity) Screens.open(new Intent(app, LoginActivity.class));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel).getVisibility());
    }

    @Test
    public void logoutShowsTheLoginPanelsAgain() throws Exception {
        // Stores a logged-in contact before the screen opens, so the screen is expected to start
        // on its logout panel showing the stored name.
        CFunctions.setConfig(app, "ContactID", "1001");
        CFunctions.setConfig(app, "contact_name", "Ann Lee");
        LoginActivity login = openLogin(new Intent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.logout_panel).getVisibility());
        assertEquals("Ann Lee", ((TextView) login.findViewById(R.id.contactName)).getText().toString());

        login.findViewById(R.id.logout).performClick();
        waitFor(() -> login.findViewById(R.id.login_panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.logout_panel).getVisibility());
        // After logout, ContactID is expected to read "0", which these tests treat as nobody being
        // logged in.
        assertEquals("0", CFunctions.getConfig(app, "ContactID"));
    }

    @Test
    public void inlineSignUpCreatesTheContactAndLogsIn() throws Exception {
        // Uses the sign-up panel embedded in the login screen, not the separate sign-up screen.
        LoginActivity login = openLogin(new Intent());
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_panel).getVisibility());
        type(login, R.id.profile_first_name, "New");
        type(login, R.id.profile_last_name, "Person");
        type(login, R.id.profile_email, "new.person@example.com");
        type(login, R.id.profile_password, "pw");
        login.findViewById(R.id.profile_submit).performClick();

        dialog("Welcome, New Person");
        // Ann Lee is 1001 and Tom Ray is 1002 in these tests, so the new contact is expected to
        // get the next id, 1003.
        assertEquals("1003", CFunctions.getConfig(app, "ContactID"));
    }

    @Test
    public void signUpScreenRefusesAnEmailInUse() throws Exception {
        LoginActivity login = openLogin(new Intent());
        // The sign-up button starts NewProfileActivity as its own activity; nextStarted picks up
        // that intent and Screens.open builds it.
        login.findViewById(R.id.login_signup).performClick();
        NewProfileActivity signUp = (NewProfileActivity) Screens.open(Screens.nextStarted(5000));
        type(signUp, R.id.profile_first_name, "Ann");
        type(signUp, R.id.profile_last_name, "Other");
        type(signUp, R.id.profile_email, "ann.lee@example.com");
        type(signUp, R.id.profile_password, "pw");
        signUp.findViewById(R.id.profile_submit).performClick();

        assertEquals("Email address is already in use", shadowOf(dialog("Signup Failed")).getMessage().toString());
        assertEquals("0", CFunctions.getConfig(app, "ContactID"));
        // The server state still lists 2 contacts, so the refused sign-up added none.
        assertEquals(2, StandInServer.state().getAsJsonArray("contacts").size());
    }

    @Test
    public void signUpWithoutTheBackEndFailsInsteadOfLoggingIn() throws Exception {
        LoginActivity login = openLogin(new Intent());
        StandInServer.stop();
        // Only email and password are filled and the names stay empty; the failure expected here
        // comes from the stopped server.
        type(login, R.id.profile_email, "new.person@example.com");
        type(login, R.id.profile_password, "pw");
        login.findViewById(R.id.profile_submit).performClick();
        dialog("Signup Failed");
    }

    @Test
    public void forgotPasswordAsksForTheEmailFirst() throws Exception {
        LoginActivity login = openLogin(new Intent());
        // The icon starts ForgotPasswordActivity, which is opened from the started intent just
        // like the sign-up screen.
        login.findViewById(R.id.forgot_password_icon).performClick();
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) Screens.open(Screens.nextStarted(5000));
        forgot.findViewById(R.id.forgot_password_send_email_button).performClick();

        EditText email = (EditText) forgot.findViewById(R.id.forgot_password_email);
        assertEquals("Email field must not be empty", email.getError().toString());
        // Gives any background send 300 ms to run before checking that the server received no mail
        // request.
        Screens.settle(300);
        assertTrue(StandInServer.received("mail").isEmpty());
    }

    @Test
    public void forgotPasswordScreenClosedWhileSendingLeavesNoDialog() throws Exception {
        // Built with a kept ActivityController so the test can pause, stop and destroy the screen
        // right after the click, while the send may still be running.
        ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(app, ForgotPasswordActivity.class)).setup();
        type(forgot.get(), R.id.forgot_password_email, "ann.lee@example.com");
        forgot.get().findViewById(R.id.forgot_password_send_email_button).performClick();
        forgot.pause().stop().destroy();
        // The latest progress dialog, the one shown for the send, must no longer be showing once
        // the activity is destroyed.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void singleSignOnLinkLogsInAndSwitchesToTheLinkedEvent() throws Exception {
        // Starts from event 3033 so that the switch to 3034 named in the link can be seen.
        CFunctions.setConfig(app, "currentEventID", "3033");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("event3034://login?ContactID=1001&ChirpEEventID=3034"));
        // The package manager finds the activity that handles the event3034 scheme; setClassName
        // makes the intent explicit, because Screens.open loads the class from the intent's
        // component name.
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivity login = (LoginActivity) Screens.open(link);

        // This title carries a trailing period; because dialog matches by prefix, the shorter
        // "Welcome, Ann Lee" used elsewhere would match it too.
        dialog("Welcome, Ann Lee.");
        assertEquals("1001", CFunctions.getConfig(app, "ContactID"));
        assertEquals("3034", CFunctions.getConfig(app, "currentEventID"));
        assertEquals(1, count("SELECT BoothID FROM Exhibitor WHERE IsFavorite=1 AND BoothID=101"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.logout_panel).getVisibility());
    }

    @Test
    public void singleSignOnWithAnUnknownContactFails() throws Exception {
        // The link names an unknown contact, 4711, and no event id, and is sent straight to
        // LoginActivity without resolving the scheme.
        Screens.open(new Intent(Intent.ACTION_VIEW, Uri.parse("event3034://login?ContactID=4711"))
                .setClass(app, LoginActivity.class));
        assertEquals("Login failed. Please try again.", shadowOf(dialog("Login")).getMessage().toString());
        assertEquals("0", CFunctions.getConfig(app, "ContactID"));
    }

    @Test
    public void qrBadgeScanLogsInWithTheBadgeId() throws Exception {
        LoginActivity login = openLogin(new Intent());
        // The click handler is called with a null view.
        login.onQRLoginClick(null);
        QRScannerActivity scanner = (QRScannerActivity) Screens.open(Screens.nextStarted(5000));
        // The scanner is expected to start the camera for a result as soon as it opens.
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The same camera start also sits in the application's queue of started activities; taking
        // it off here makes nextStarted below return what follows the scan.
        shadowOf((android.app.Application) app).getNextStartedActivity();

        // ACTION_IMAGE_CAPTURE returns its picture as a Bitmap in the "data" extra, so the QR
        // image of badge 50002 is delivered that way; the badge is expected to log in Tom Ray,
        // contact 1002.
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", qr("50002")));
        Intent next = Screens.nextStarted(5000);
        assertEquals("50002", next.getStringExtra("badgeId"));
        Screens.open(next);
        dialog("Welcome, Tom Ray");
        assertEquals("1002", CFunctions.getConfig(app, "ContactID"));
    }

    @Test
    public void privateEventOpensTheLoginFirstAndNavigationAfterTheLogin() throws Exception {
        ContentValues yes = new ContentValues();
        yes.put("MyValue", "true");
        // Sets the PrivateEvent row of AppSettings to "true" in the local database, then calls
        // getAppSettings(true) after the update and before the splash screen opens.
        A2zApplication.getApp().getChirpEDataHandler(null).update("AppSettings", yes, "MyName=?", new String[]{"PrivateEvent"});
        A2zApplication.getApp().getAppSettings(true);
        Screens.open(new Intent(app, SplashActivity.class));
        Intent next = Screens.nextStarted(30000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = (LoginActivity) Screens.open(next);
        DrawerLayout drawer = (DrawerLayout) login.findViewById(R.id.drawer_layout);
        // Before login the drawer must be locked closed; after the welcome it must be unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        type(login, R.id.login_ecode, "50001");
        login.findViewById(R.id.login_login).performClick();
        dialog("Welcome, Ann Lee");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void networkingPageAsksForALoginThenLoadsTheContactsPage() throws Exception {
        // The empty prefix makes dialog accept whatever title the page's login prompt has.
        P2PWebViewActivity page = openNetworking();
        dialog("").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the login request has been started before the test
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult loginRequest = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_CODE_LOGIN, loginRequest.requestCode);
        assertFalse(page.isFinishing());

        // Opened with the page's own request intent, so login runs in result mode as in the email
        // test.
        LoginActivity login = (LoginActivity) Screens.open(loginRequest.intent);
        type(login, R.id.login_email, "ann.lee@example.com");
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_login).performClick();
        waitFor(login::isFinishing);

        // Robolectric does not pass results between activities it built separately, so the login's
        // result is handed to the page by hand.
        shadowOf(page).receiveResult(loginRequest.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        WebView web = (WebView) page.findViewById(R.id.content_web_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The URL is passed as the failure message; the page is expected to load MyBriefcase for
        // contact 1001 on localhost:8034.
        assertTrue(shadowOf(web).getLastLoadedUrl(),
                shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:8034/Public/MyBriefcase.aspx?ContactID=1001"));
    }

    @Test
    public void cancellingTheNetworkingLoginGoesHome() throws Exception {
        P2PWebViewActivity page = openNetworking();
        // The negative button of the prompt is expected to start EventInfoActivity and finish the
        // page.
        dialog("").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent next = Screens.nextStarted(5000);
        assertEquals(EventInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /**
     * Opens the networking page with the Dashboard referrer and the Networking title.
     */
    private P2PWebViewActivity openNetworking() throws Exception {
        return (P2PWebViewActivity) Screens.open(new Intent(app, P2PWebViewActivity.class)
                .putExtra("Referrer", "Dashboard").putExtra("title", "Networking"));
    }

    /**
     * Keeps the caller's extras, then always targets LoginActivity and adds the title "Login".
     */
    private LoginActivity openLogin(Intent intent) throws Exception {
        return (LoginActivity) Screens.open(intent.setClass(app, LoginActivity.class).putExtra("title", "Login"));
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The alert dialog (not a progress dialog) that shows with a title starting with the given text. */
    private static AlertDialog dialog(String title) throws Exception {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; a missing title
        // becomes "null" through String.valueOf, which an empty prefix still matches.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog)
                    && String.valueOf(shadowOf(d).getTitle()).startsWith(title);
        });
        // No looper runs between the last check and this read, so the dialog returned is the one
        // that passed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns the number of rows the query gives and closes the cursor before returning.
     */
    private static int count(String sql) {
        Cursor cursor = A2zApplication.getApp().getChirpEDataHandler(null).executeSql(sql);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** A camera picture of a QR code holding the text. */
    private static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 200 by 200 QR matrix, so one pixel stands for each matrix cell.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixels are row-major, so the cell at x=3, y=2 goes to index 2*200+3=403; set
                // cells become opaque black and the rest opaque white.
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    /** Runs the main looper until done holds, for at most 15 seconds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is checked only while done is still false, so a condition that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs whatever is due on the main looper, and the short sleep lets background threads
            // such as network calls make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
