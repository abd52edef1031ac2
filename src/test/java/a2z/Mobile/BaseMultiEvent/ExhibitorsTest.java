/*
 * Robolectric tests for the exhibitor categories, exhibitor list and profile, expo plan, meeting
 * requests, planner and product screens, run against a local StandInServer that each test starts
 * in its own temporary folder. Private helpers build launch intents, find list fragments, read row
 * texts, tap rows as a user would, open the toolbar search box and read single integers from the
 * app's database. The tests then check started intents, toasts, database flags, analytics rows,
 * and the requests and state the server recorded. The meeting and plan tests depend on an order of
 * calls: device() first, so a session exists, then logIn, requestMeeting or the list, in whatever
 * order the case needs.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.Appointment;
import a2z.Mobile.BaseMultiEvent.Classes.AppointmentPost;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Controllers.LoginController;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorListActivity;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;
import a2z.Mobile.BaseMultiEvent.planner.PlannerActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.BaseMultiEvent.products.ProductDetailsActivity;
import a2z.Mobile.BaseMultiEvent.products.ProductsListActivity;
import a2z.Mobile.BaseMultiEvent.rest.A2ZExpoService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitor categories, exhibitor list and profile, expo plan, meeting requests and products. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so server files
     * written in one test never reach the next one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws IOException {
        // The server starts before each test, because the screens and the service calls below read
        // from it and the tests inspect what it received. Each test gets a new "server" subfolder.
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        // Stopping the server after each test frees the port, so the next test's start can bind to
        // it again.
        StandInServer.stop();
    }

    /** The drawer's "Exhibitors" item intent. */
    private static Intent drawerIntent(Class<? extends Activity> screen) {
        // The two extras match the drawer's "Exhibitors" item. The screen class varies, so the
        // same item data can open any screen the tests need.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", "Exhibitors").putExtra("selfNavItemId", 1);
    }

    /**
     * Looks the fragment up by its tag. The result is null when no fragment has that tag, and the
     * cast throws if the tagged fragment is not a ListFragment.
     */
    private static ListFragment fragment(AppCompatActivity activity, String tag) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the first ListFragment in the fragment manager's list, or null if there is none.
     * This is used where the tests only need the screen's single list and do not know its tag.
     */
    private static ListFragment listFragment(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListFragment) {
                return (ListFragment) f;
            }
        }
        return null;
    }

    /** The visible texts of a list's rows, row by row. */
    private static List<String> rows(ListFragment fragment) {
        // Each row is built by the adapter with a null convertView, so rows outside the visible
        // area are read as well. If the adapter has not been set yet, an empty list comes back
        // instead of a NullPointerException.
        List<String> out = new ArrayList<>();
        ListView list = fragment.getListView();
        if (list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(textId(row))).getText().toString());
        }
        return out;
    }

    /**
     * Tries the exhibitor row's name view, then the product row's name view, and otherwise falls
     * back to the platform's text1. Plain rows, such as the category rows, are read through that
     * fallback. A row with none of the three makes rows() throw.
     */
    private static int textId(View row) {
        for (int id : new int[]{R.id.exhibitor_list_item_name, R.id.product_list_item_name}) {
            if (row.findViewById(id) != null) {
                return id;
            }
        }
        return android.R.id.text1;
    }

    /** Taps row i of a list fragment as a user would. */
    private static void tap(ListFragment fragment, int i) {
        // Idling first lets pending layout run, so the row views exist. The child index is the
        // adapter position minus the first visible position. For example, after setSelection(1),
        // tapping position 1 clicks child 0. A row that is not laid out gives a null view to
        // performItemClick.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment.getListView();
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
    }

    /** Expands the screen's search box and returns it. */
    private static EditText searchBox(AppCompatActivity activity) {
        // The text field exists only after the action view is expanded. That is why
        // expandActionView runs before the lookup, which searches the whole activity rather than
        // the menu item.
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.searchActionView);
        item.expandActionView();
        return activity.findViewById(R.id.search_bar_text);
    }

    /**
     * Reads the first column of the first row as an int. This serves both COUNT(*) queries and
     * single flag columns such as IsFavorite. A query that matches no row leaves the cursor empty,
     * and getInt then throws. The finally block closes the cursor even in that case.
     */
    private static int count(String sql, String... args) {
        Cursor c = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * setup() runs the activity through create, start and resume. Callers therefore get a profile
     * that has already loaded its booth, or one that has already finished.
     */
    private static ActivityController<ExhibitorProfileActivity> profile(int boothId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExhibitorProfileActivity.class)
                .putExtra("BoothID", boothId).putExtra("Referrer", "ExhibitorList");
        return Robolectric.buildActivity(ExhibitorProfileActivity.class, intent).setup();
    }

    @Test
    public void categoriesListSearchAndOpenTheirExhibitors() throws Exception {
        // The switch menu item swaps the exhibitor list for the "categories" fragment. The
        // server's data has five top-level categories.
        ExhibitorListActivity screen = (ExhibitorListActivity) Screens.open(drawerIntent(ExhibitorListActivity.class));
        Screens.settle(500);
        shadowOf(screen).clickMenuItem(R.id.exhibitor_list_switch_menu_item);
        Screens.settle(500);
        ListFragment categories = fragment(screen, "categories");
        assertTrue(categories.isVisible());
        assertEquals(5, categories.getListView().getAdapter().getCount());

        // Tapping category 0 must start another exhibitor list with that category's id and name as
        // extras. Opening that intent shows only the two exhibitors filed under it.
        tap(categories, 0);
        Intent byCategory = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, byCategory.getIntExtra("ProdCatID", 0));
        assertEquals("Automation", byCategory.getStringExtra("category"));
        ExhibitorListActivity automation = (ExhibitorListActivity) Screens.open(byCategory);
        Screens.settle(500);
        assertEquals("Automation", automation.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Acme Robotics", "Cobalt Logistics"), rows(listFragment(automation)));

        // Typing into the search box filters the categories down to one matching subcategory. Its
        // tap carries the subcategory id, the typed keyword and showMenu=false. The toolbar title
        // then shows the subcategory name.
        searchBox(screen).setText("sign");
        Screens.settle(1000);
        assertEquals(1, categories.getListView().getAdapter().getCount());
        tap(categories, 0);
        Intent bySubcategory = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExhibitorListActivity.class.getName(), bySubcategory.getComponent().getClassName());
        assertEquals(21, bySubcategory.getIntExtra("SubProdCatID", 0));
        assertEquals("sign", bySubcategory.getStringExtra("keyword"));
        assertFalse(bySubcategory.getBooleanExtra("showMenu", true));
        ExhibitorListActivity signage = (ExhibitorListActivity) Screens.open(bySubcategory);
        Screens.settle(500);
        assertEquals("Digital Signage", signage.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Brightline Displays"), rows(listFragment(signage)));
    }

    @Test
    public void exhibitorListSearchesAndOpensTheTappedProfile() throws Exception {
        ExhibitorListActivity screen = (ExhibitorListActivity) Screens.open(drawerIntent(ExhibitorListActivity.class));
        Screens.settle(500);
        ListFragment list = fragment(screen, "exhibitors");
        assertEquals(Arrays.asList("Acme Robotics", "Brightline Displays", "Cobalt Logistics", "Delta Checkout"), rows(list));

        // Two quick edits, each followed by half a second of idling, imitate typing. The count of
        // four, checked after a real 300 ms sleep, shows the list still unfiltered at that point.
        // The single match appears only after the further idle and settle.
        EditText box = searchBox(screen);
        box.setText("col");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        box.setText("cold");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getListView().getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.settle(300);
        assertEquals(Arrays.asList("Cobalt Logistics"), rows(list));

        // A query that matches nothing, submitted with the keyboard's search action, must empty
        // the list and toast "No Results Found".
        box.setText("nothing like this");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(300);
        assertEquals("No Results Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getListView().getAdapter().getCount());

        // Clearing and submitting the box restores all four rows. The list is then shrunk to two
        // rows high, so setSelection(1) really scrolls it. The tap then checks that the row is
        // mapped through the first visible position: child 0 is now position 1.
        box.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.settle(300);
        ListView rows = list.getListView();
        rows.getLayoutParams().height = rows.getChildAt(0).getHeight() * 2;
        rows.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(list, 1);
        assertEquals(1, rows.getFirstVisiblePosition());
        assertTrue(rows.getChildAt(0).isSelected());
        assertFalse(rows.getChildAt(1).isSelected());
        // Position 1 of the alphabetical list is booth 102. Opening the started intent must show
        // that exhibitor's name.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExhibitorProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getExtras().getInt("BoothID"));
        assertEquals("Brightline Displays", ((TextView) Screens.open(next).findViewById(R.id.exhibitor_profile_exhibitorName)).getText().toString());
    }

    @Test
    public void expoPlanFromTheListRowAndTheProfile() throws Exception {
        ExhibitorListActivity screen = (ExhibitorListActivity) Screens.open(drawerIntent(ExhibitorListActivity.class));
        Screens.settle(500);
        // Child 1 of the list is booth 102. The star's text is kept to check both directions of
        // the toggle. Each click writes IsFavorite and appends one analytics row: first
        // AddToExpoPlan, then RemoveFromExpoPlan as the second row.
        TextView star = fragment(screen, "exhibitors").getListView().getChildAt(1).findViewById(R.id.exhibitor_list_item_favorite);
        String off = star.getText().toString();
        star.performClick();
        assertEquals(1, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 102"));
        assertNotEquals(off, star.getText().toString());
        List<Analytics> rows = Analytics.getList();
        assertEquals(1, rows.size());
        assertEquals(Analytics.getActivityID("AddToExpoPlan"), (int) rows.get(0).ActivityID);
        assertEquals(102, (int) rows.get(0).BoothID);
        star.performClick();
        assertEquals(0, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 102"));
        assertEquals(off, star.getText().toString());
        assertEquals(Analytics.getActivityID("RemoveFromExpoPlan"), (int) Analytics.getList().get(1).ActivityID);

        // The list left booth 102 off the plan, so the profile must show the "add" label and the
        // unstarred text. A click flips both the label and the star.
        ExhibitorProfileActivity profile = profile(102).get();
        ChirpEAnalytics.start(profile);
        TextView label = profile.findViewById(R.id.favorites_text);
        TextView profileStar = profile.findViewById(R.id.favorites_check_box);
        assertEquals(profile.getString(R.string.add_exhibitor_to_planner), label.getText().toString());
        assertEquals(off, profileStar.getText().toString());
        profile.findViewById(R.id.favorites_button).performClick();
        assertEquals(profile.getString(R.string.remove_exhibitor_from_planner), label.getText().toString());
        assertNotEquals(off, profileStar.getText().toString());
        // The track request reaches the server in the background. The loop polls up to 50 times,
        // settling 100 between checks, and the assertion after it fails if no request with both
        // values arrived.
        String added = "activityName=AddToExpoPlan&activityValue=102";
        for (int i = 0; i < 50 && StandInServer.received("track").stream().noneMatch(t -> t.contains(added)); i++) {
            Screens.settle(100);
        }
        assertTrue(StandInServer.received("track").stream().anyMatch(t -> t.contains(added)));
        assertEquals(1, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 102"));
        profile.findViewById(R.id.favorites_button).performClick();
        assertEquals(profile.getString(R.string.add_exhibitor_to_planner), label.getText().toString());
        assertEquals(0, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 102"));
    }

    @Test
    public void profileShowsTheExhibitorAndRunsItsActions() throws Exception {
        // Every listed string must appear among the profile's texts. They cover the name, the
        // booth, the phone, the email, the website, the description, the category, the product
        // names and summary, and the video titles.
        ExhibitorProfileActivity profile = profile(101).get();
        Screens.settle(300);
        List<String> texts = Screens.texts(profile);
        for (String shown : new String[]{"Acme Robotics", "Booth: A101", "15550101", "info@acme-robotics.example",
                "www.acme-robotics.example", "Robot arms and carts for small factories.", "Industrial Robots",
                "RoboArm 5", "RoboCart Mini", "RoboArm, RoboCart", "RoboArm in action", "RoboCart tour"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertEquals("Acme Robotics", profile.getSupportActionBar().getTitle());

        profile.findViewById(R.id.exhibitor_profile_phone).performClick();
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550101", call.getDataString());

        profile.findViewById(R.id.exhibitor_profile_email).performClick();
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("info@acme-robotics.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(profile.getString(R.string.exhib_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        profile.findViewById(R.id.exhibitor_profile_url).performClick();
        assertEquals("http://www.acme-robotics.example", shadowOf(profile).getNextStartedActivity().getDataString());

        // The first video's thumbnail opens its URL with ACTION_VIEW. The URL points at the local
        // server.
        ViewGroup videos = profile.findViewById(R.id.medialibrary_listing_linearLayout);
        videos.getChildAt(0).findViewById(R.id.mediaLibraryThumbnail).performClick();
        Intent video = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://localhost:8034/videos/roboarm.mp4", video.getDataString());

        ((ViewGroup) profile.findViewById(R.id.products_list)).getChildAt(1).performClick();
        Intent product = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(2, product.getIntExtra("productId", 0));

        // "Map it" opens the SVG map screen for booth 101 on map 1.
        profile.findViewById(R.id.exhibitor_profile_mapIt).performClick();
        Intent map = shadowOf(profile).getNextStartedActivity();
        assertEquals(SVGActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(101, map.getIntExtra("boothId", 0));
        assertEquals(1, map.getIntExtra("MapID", 0));

        // The notes dialog's field is found by type in the dialog window, not by id. Confirming
        // saves the note, which a fresh Exhibitor(101) reads back.
        profile.findViewById(R.id.exhibitor_profile_notes).performClick();
        AlertDialog notes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        firstEditText(notes.getWindow().getDecorView()).setText("ask about arms");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ask about arms", new Exhibitor(101).SavedNote());

        // Each click on "booth visited" flips the IsVisited column and the image's selected state
        // together.
        View visited = profile.findViewById(R.id.booth_visited_image);
        profile.findViewById(R.id.exhibitor_profile_booth_visited).performClick();
        assertEquals(1, count("SELECT IsVisited FROM Exhibitor WHERE BoothID = 101"));
        assertTrue(visited.isSelected());
        profile.findViewById(R.id.exhibitor_profile_booth_visited).performClick();
        assertEquals(0, count("SELECT IsVisited FROM Exhibitor WHERE BoothID = 101"));
        assertFalse(visited.isSelected());
    }

    /**
     * A depth-first, pre-order walk that returns the first EditText under the view, or null if
     * none exists.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unknownBoothClosesAndANewBoothShowsOnlyItsOwnSections() throws Exception {
        // An unknown booth id makes the profile finish at once with RESULT_CANCELED.
        ExhibitorProfileActivity unknown = profile(999).get();
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());

        // Booth 202 has no products, so the "Products" heading must be absent. The same activity
        // is then reused for two other booths, to check that no section of an earlier booth stays
        // on screen.
        ActivityController<ExhibitorProfileActivity> screen = profile(202);
        List<String> delta = Screens.texts(screen.get());
        assertTrue(delta.contains("Delta Checkout"));
        assertFalse(delta.contains("Products"));

        showBooth(screen, 101);
        List<String> acme = Screens.texts(screen.get());
        assertTrue(acme.toString(), acme.contains("Robot arms and carts for small factories."));
        assertTrue(acme.contains("RoboArm 5"));

        showBooth(screen, 102);
        List<String> brightline = Screens.texts(screen.get());
        assertTrue(brightline.contains("GlowWall demo"));
        assertFalse(brightline.toString(), brightline.contains("RoboArm in action"));
        assertEquals("Brightline Displays", screen.get().getSupportActionBar().getTitle());
    }

    /**
     * Delivers a new booth to the running profile in the way a REORDER_TO_FRONT relaunch does.
     * Android pauses an activity before onNewIntent and resumes it afterwards, and the controller
     * calls follow that order.
     */
    private static void showBooth(ActivityController<ExhibitorProfileActivity> screen, int boothId) {
        screen.pause();
        screen.newIntent(new Intent(screen.get(), ExhibitorProfileActivity.class).putExtra("BoothID", boothId)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        screen.resume();
    }

    @Test
    public void meetingRequestIsSavedThroughTheExpoService() throws Exception {
        // A bare Activity serves as the context. The session call comes first, then the contact id
        // and name are stored. The device id is set because the later appointment query uses the
        // same id.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        CFunctions.getServiceSessionID(app);
        CFunctions.setConfig(app, "ContactID", "1001");
        CFunctions.setConfig(app, "contact_name", "Ann Lee");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ExhibitorProfileActivity profile = profile(101).get();
        profile.findViewById(R.id.exhib_meeting_icon).performClick();
        Screens.settle(200);
        // The meeting dialog is a DialogFragment tagged "dialog". Its recipient reads as name and
        // booth. Opening it has already starred booth 101.
        DialogFragment meeting = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) meeting.getDialog();
        assertEquals("Acme Robotics (A101)", ((TextView) dialog.findViewById(R.id.meeting_recipient)).getText().toString());
        assertEquals(1, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 101"));
        ((EditText) dialog.findViewById(R.id.meeting_title)).setText("Arm demo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
        assertEquals(profile.getString(R.string.meeting_sent), ShadowToast.getTextOfLatestToast());

        // The test reads the server back through the app's own REST adapter, using the same
        // session, device, event and contact ids. It checks that exactly one appointment was
        // stored, with the typed title and the recipient.
        A2ZExpoService service = A2zApplication.getApp().getRestAdapterArray().create(A2ZExpoService.class);
        List<Appointment> saved = service.getAttendeeAppointments(CFunctions.getConfig(app, "ServiceSessionID"),
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                Long.parseLong(AppSettings.get().getExternalEventId()), 1001L);
        assertEquals(1, saved.size());
        assertEquals("Arm demo", saved.get(0).getTitle());
        assertEquals("Acme Robotics (A101)", saved.get(0).getRecipient());

        // With the server stopped, the same send must fail. The toast is reset so that
        // waitForToast waits for the new toast instead of returning on the earlier "sent" one.
        StandInServer.stop();
        ShadowToast.reset();
        profile.findViewById(R.id.exhib_meeting_icon).performClick();
        Screens.settle(200);
        dialog = (AlertDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(profile.getString(R.string.meeting_not_sent)));
    }

    // ---------------------------------------------------------------- meetings and the plan with the back end

    @Test
    public void meetingsOfTheBackEndAndOfTheProfileShowInThePlannerInTimeOrder() throws Exception {
        // One appointment is saved straight to the server for event 5034 and contact 1001, on the
        // 15th, from 09:00 to 09:45. Then the user logs in and requests a meeting from the
        // profile. getNetworkNowAppointments pulls the server's appointments into the app before
        // the planner opens.
        Activity app = device();
        A2zApplication.getApp().getRestAdapterSingle().create(A2ZExpoService.class).saveAttendeeAppointment(
                CFunctions.getConfig(app, "ServiceSessionID"), "device-1", 5034L, 1001L, new AppointmentPost(
                        new Appointment().withTitle("Booth tour").withDate(april(15, 0, 0))
                                .withStartTime(april(15, 9, 0)).withEndTime(april(15, 9, 45))));
        logIn(app);
        ExhibitorProfileActivity profile = requestMeeting(101, "Arm demo"); // the first day, 10:00 to 10:30
        assertEquals(profile.getString(R.string.meeting_sent), ShadowToast.getTextOfLatestToast());
        CFunctions.getNetworkNowAppointments(app);

        Activity planner = Screens.open(new Intent(app, PlannerActivity.class).putExtra("Mode", "My Itinerary"));
        Screens.settle(500);
        // The planner's list is the first child of its container. Each row's title and time are
        // joined for comparison.
        ListView list = (ListView) ((ViewGroup) planner.findViewById(R.id.list_container)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.session_list_item_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.session_list_item_time)).getText());
        }
        // The booth tour starts at 09:00 yet comes last, because it lies on a later day than the
        // other three. This shows the planner orders by date before start time.
        assertEquals(Arrays.asList("Opening Keynote 09:00 AM - 10:00 AM", "Arm demo 10:00 AM - 10:30 AM",
                "Smart Retail Workshop 11:00 AM - 12:00 PM", "Booth tour 09:00 AM - 09:45 AM"), rows);
    }

    @Test
    public void aMeetingAskedForWhileLoggedOutIsKeptAndSentAfterTheLogin() throws Exception {
        // Without a login, the request is kept locally as a Session row with SessionID 0, and the
        // server holds no appointments. After logIn, exactly one appointment appears under the key
        // "5034/1001", with the contact as sender.
        Activity app = device();
        ExhibitorProfileActivity profile = requestMeeting(102, "Signage talk");
        assertEquals(profile.getString(R.string.meeting_kept), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("SELECT COUNT(*) FROM Session WHERE SessionID = 0 AND Title = 'Signage talk'"));
        assertEquals(0, StandInServer.state().getAsJsonObject("appointments").size());

        logIn(app);
        JsonObject held = StandInServer.state().getAsJsonObject("appointments");
        assertEquals(1, held.size());
        JsonObject meeting = held.getAsJsonArray("5034/1001").get(0).getAsJsonObject();
        assertEquals("Signage talk", meeting.get("Title").getAsString());
        assertEquals(1001, meeting.get("SenderID").getAsLong());
    }

    @Test
    public void aBoothUnstarredWhileLoggedInStaysOffThePlanAfterTheSync() throws Exception {
        // Logging in stars booth 101 from the server's plan. Row 0 of the list is that booth, and
        // clicking its star removes it.
        Activity app = device();
        logIn(app);
        assertEquals(1, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 101"));
        ExhibitorListActivity screen = (ExhibitorListActivity) Screens.open(drawerIntent(ExhibitorListActivity.class));
        Screens.settle(500);
        fragment(screen, "exhibitors").getListView().getChildAt(0).findViewById(R.id.exhibitor_list_item_favorite).performClick();

        // The sync runs in the background. The loop polls up to 100 times for the "up to date"
        // toast. Afterwards, the server's plan for contact 1001 must be empty, and the sync must
        // not star the booth again locally.
        screen.ShowSync();
        for (int i = 0; i < 100 && !"The event data is up to date.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Screens.settle(100);
        }
        assertEquals("[]", StandInServer.state().getAsJsonObject("expoPlan").get("1001").toString());
        assertEquals(0, count("SELECT IsFavorite FROM Exhibitor WHERE BoothID = 101"));
    }

    /** A device on which the splash screen got a service session. */
    private static Activity device() {
        // The device id is set before the session call, so that call sees the same id the tests
        // pass to the server later.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        CFunctions.getServiceSessionID(app);
        return app;
    }

    /** Ann Lee logs in with her e-code, as the login screen does. */
    private static void logIn(Activity app) throws Exception {
        // The controller's fields are set by hand instead of through the login screen. get() waits
        // for the task's result, and idling the main looper then runs anything the task posted
        // back to it.
        LoginController login = new LoginController();
        login.context = app;
        login.ecode = "ANNLEE";
        login.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the booth's exhibitor for a meeting with the given subject, from its profile. */
    private static ExhibitorProfileActivity requestMeeting(int boothId, String subject) throws Exception {
        // The dialog is filled and sent like the one in
        // meetingRequestIsSavedThroughTheExpoService. The toast is reset just before the send, so
        // waitForToast returns on this send's toast only.
        ExhibitorProfileActivity profile = profile(boothId).get();
        profile.findViewById(R.id.exhib_meeting_icon).performClick();
        Screens.settle(200);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.meeting_title)).setText(subject);
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();
        return profile;
    }

    /**
     * Calendar months are zero-based, hence the APRIL constant. The time comes from the default
     * time zone. april(15, 0, 0) stands for the day itself, and the other calls give times on that
     * day.
     */
    private static Date april(int day, int hour, int minute) {
        return new GregorianCalendar(2026, Calendar.APRIL, day, hour, minute).getTime();
    }

    /**
     * Polls up to 100 times, settling 100 each time. It returns without failing when no toast
     * shows, which leaves the caller's assertion to report the problem.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Screens.settle(100);
        }
    }

    @Test
    public void productsListSearchByTypeAndDetails() throws Exception {
        // The products list opens as the dashboard drawer would, with item 3. It shows all four
        // products sorted by name.
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
                .putExtra("Referrer", "Dashboard").putExtra("title", "Products").putExtra("selfNavItemId", 3);
        ActivityController<ProductsListActivity> screen = Robolectric.buildActivity(ProductsListActivity.class, drawer).setup();
        Screens.settle(300);
        ListFragment list = listFragment(screen.get());
        assertEquals(Arrays.asList("ColdChain Tag", "GlowWall 55", "RoboArm 5", "RoboCart Mini"), rows(list));

        // Each keyword is submitted with the search action. The first keyword leaves three
        // products, and pausing and resuming keeps that filter. A new keyword refilters all
        // products rather than the current result, which the swap of rows shows. The second pause
        // and resume checks that the newer filter survives too.
        EditText box = searchBox(screen.get());
        box.setText("for");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("ColdChain Tag", "RoboArm 5", "RoboCart Mini"), rows(list));
        screen.pause().resume();
        box.setText("lo");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("ColdChain Tag", "GlowWall 55", "RoboCart Mini"), rows(list));
        screen.pause().resume();
        assertEquals(Arrays.asList("ColdChain Tag", "GlowWall 55", "RoboCart Mini"), rows(list));

        // Position 1 of the filtered list must be marked selected, and its details screen must
        // show that product's name and description.
        tap(list, 1);
        assertTrue(list.getListView().getChildAt(1).isSelected());
        Intent details = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity product = Screens.open(details);
        assertEquals("GlowWall 55", ((TextView) product.findViewById(R.id.product_details_name)).getText().toString());
        assertEquals("A 55-inch shop-window display.", ((TextView) product.findViewById(R.id.product_details_description)).getText().toString());

        // A prodtypeid extra limits the list to the two products of that type.
        Intent byType = new Intent(drawer).putExtra("prodtypeid", 1);
        ListFragment typeList = listFragment(Robolectric.buildActivity(ProductsListActivity.class, byType).setup().get());
        assertEquals(Arrays.asList("RoboArm 5", "RoboCart Mini"), rows(typeList));
    }

    @Test
    public void productsListsThatFindNothingSaySoAndStopLoading() throws Exception {
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
                .putExtra("Referrer", "Dashboard").putExtra("title", "Products").putExtra("selfNavItemId", 3);
        // A type with no products still gets an adapter, so the list stops loading rather than
        // waiting. A "No Results Found" toast is shown. A keyword extra that matches nothing must
        // toast the same text.
        ListFragment byType = listFragment(Robolectric.buildActivity(ProductsListActivity.class,
                new Intent(drawer).putExtra("prodtypeid", 99)).setup().get());
        assertNotNull(byType.getListView().getAdapter());
        assertEquals("No Results Found", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Robolectric.buildActivity(ProductsListActivity.class, new Intent(drawer).putExtra("keyword", "no such product")).setup();
        assertEquals("No Results Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productsClosedJustAsTheirSearchOpensDoNotCrash() throws Exception {
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
                .putExtra("Referrer", "Dashboard").putExtra("title", "Products").putExtra("selfNavItemId", 3);
        // The activity is destroyed right after its search box is expanded. Idling afterwards runs
        // anything still queued on the main looper, and the test passes as long as nothing throws.
        ActivityController<ProductsListActivity> screen = Robolectric.buildActivity(ProductsListActivity.class, drawer).setup();
        searchBox(screen.get());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
