/*
 * Drives the map screens under Robolectric with native graphics, so the bitmaps hold really
 * rendered pixels that the tests read back and compare by colour channel. The map list leads to
 * the SVG map, where taps are turned into view coordinates through the image matrix and must open
 * the right booth's exhibitor. The floor plan on the image viewer is checked for its scene size,
 * panning, booth taps, restored viewport, Locate Me and its cached slice file. The walking map is
 * checked for the download, offline, sample and missing-viewer paths. A StandInServer is started
 * for each test on the default port, and helpers find drawer items, register a PDF viewer, wait
 * for pictures and views, and send synthetic touches.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.ListAdapters.NavigationAdapter;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.ImageViewer.ImageSliceRenderer;
import a2z.Mobile.ImageViewer.ImageSliceRendererScene;
import a2z.Mobile.ImageViewer.ImageSlicer;
import a2z.Mobile.ImageViewer.ImageSurfaceView;
import a2z.Mobile.ImageViewer.Scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map list, the SVG map, the floor plan on the image viewer and the walking map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    @Rule
    public TemporaryFolder serverData = new TemporaryFolder();

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started fresh for every test, with its data in the rule's root folder, which JUnit
        // deletes afterwards.
        StandInServer.start(StandInServer.DEFAULT_PORT, serverData.getRoot());
    }

    @After
    public void tearDown() {
        // Frees the default port for the next test's server, even after a failure.
        StandInServer.stop();
    }

    // ---------------------------------------------------------------- map list and SVG map

    @Test
    public void drawerMapsOpensListTappedMapAndTappedBoothsExhibitor() throws Exception {
        // Navigation.getDefault gives the intent for the event's default screen from Launch, and
        // that screen is a drawer activity.
        BaseDrawerActivity home = (BaseDrawerActivity) Screens.open(Navigation.getDefault(app, "Launch"));
        // onItemClick takes a position in the drawer list, which drawerItem finds by screen name.
        home.onItemClick(drawerItem("Maps"));
        Intent next = Screens.nextStarted(5000);
        assertEquals(MapListActivity.class.getName(), next.getComponent().getClassName());
        MapListActivity list = (MapListActivity) Screens.open(next);
        List<String> texts = Screens.texts(list);
        assertTrue(texts.toString(), texts.contains("Hall A") && texts.contains("Hall B"));

        ListView lv = list.getListView();
        // Position 1 is Hall B, whose MapID is 2.
        shadowOf(lv).performItemClick(1);
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(SVGActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("MapID", 0));

        // Hall B: booth 201 (100,300)-(300,450) and booth 202 (400,300)-(600,450); nothing at (700,100).
        SVGActivity svg = (SVGActivity) Screens.open(map);
        // tapMap maps points through the image's matrix, so the picture must be in place before
        // the first tap.
        svgPicture(svg);
        // A tap inside booth 201's box opens BoothID 201. The second tap is also checked for the
        // exhibitor profile, and the empty spot starts nothing, which gives null.
        assertEquals(201, tapMap(svg, 200, 375).getIntExtra("BoothID", 0));
        Intent profile = tapMap(svg, 500, 375);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(202, profile.getIntExtra("BoothID", 0));
        assertEquals(null, tapMap(svg, 700, 100));
    }

    @Test
    public void svgMapMarksMapItBooth() throws Exception {
        // boothId asks the map to mark one booth.
        Intent intent = new Intent(app, SVGActivity.class).putExtra("MapID", 1).putExtra("boothId", 102);
        Bitmap b = svgPicture((SVGActivity) Screens.open(intent));
        // Booth 102 (300,100)-(450,200) gets the yellow mark over the plan; booth 101 keeps the plan's fill.
        int marked = b.getPixel(375, 150), plain = b.getPixel(175, 150);
        // The mark lowers blue by more than 40 and leaves red within 10 of the plan's own colour.
        assertTrue(Color.blue(marked) + 40 < Color.blue(plain));
        assertEquals(Color.red(plain), Color.red(marked), 10);
    }

    @Test
    public void svgMapMarksSessionRoomAndFollowsMapIt() throws Exception {
        // The room's position is passed as strings, in map pixels.
        Intent intent = new Intent(app, SVGActivity.class).putExtra("MapID", 1)
                .putExtra("sessionRoomX", "700").putExtra("sessionRoomY", "400");
        ActivityController<SVGActivity> c = Robolectric.buildActivity(SVGActivity.class, intent).setup();
        Bitmap b = svgPicture(c.get());
        Bitmap dot = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.red_dot)).getBitmap();
        // The probe is half the dot's size past the room's point, so the dot's top-left sits at
        // (700, 400). For example, a 20 x 20 dot puts the probe at (710, 410).
        int p = b.getPixel(700 + dot.getWidth() / 2, 400 + dot.getHeight() / 2);
        assertTrue(Integer.toHexString(p), Color.red(p) > 180 && Color.green(p) < 100);

        // "Map it" brings the running map screen to the front with another map.
        c.newIntent(new Intent(app, SVGActivity.class).putExtra("MapID", 2).putExtra("boothId", 201));
        SVGActivity again = c.get();
        // Polls up to 50 times for 100 ms each, until the shown Bitmap is a different object from
        // the first map's.
        for (int i = 0; i < 50 && svgPicture(again) == b; i++) {
            Screens.settle(100);
        }
        b = svgPicture(again);
        // Booth 201's centre on Hall B is marked, and the title follows the new map.
        int marked = b.getPixel(200, 375);
        assertTrue(Color.blue(marked) < 150 && Color.red(marked) > 200);
        assertEquals("Hall B", again.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void missingMapPictureShowsNotFoundAndCloses() throws Exception {
        // MapID 9 has no picture. The SVG screen toasts and finishes itself.
        Activity svg = Screens.open(new Intent(app, SVGActivity.class).putExtra("MapID", 9));
        Screens.settle(1500);
        assertEquals("Error - Map Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(svg.isFinishing());

        // Clears the first toast, so the next assertion can pass only on the floor plan's own
        // toast.
        ShadowToast.reset();
        Activity plan = Screens.open(new Intent(app, FloorplanActivity.class).putExtra("MapID", 9));
        Screens.settle(1500);
        assertEquals("Error - Map Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(plan.isFinishing());
    }

    // ---------------------------------------------------------------- floor plan

    @Test
    public void floorPlanShowsMapOpensTappedBoothAndRestoresPosition() throws Exception {
        ActivityController<FloorplanActivity> c = Robolectric.buildActivity(FloorplanActivity.class,
                new Intent(app, FloorplanActivity.class).putExtra("MapID", 1)).setup();
        ImageSurfaceView view = mapView(c.get());
        assertEquals("Press the menu key for options", ShadowToast.getTextOfLatestToast());
        // The plan is cached in a file named after the map and the event. More than the 7-byte
        // header means that slice data was written.
        assertTrue(new File(app.getCacheDir(), "map1event5034").length() > 7);
        Scene scene = view.getScene();
        Point size = new Point();
        scene.getSceneSize(size);
        assertEquals(new Point(800, 600), size);
        // Show all: the whole plan fits the view.
        Scene.Viewport v = scene.getViewport();
        // A scene point x shows at (x - origin) / zoom on screen. So the 800 x 600 plan takes 800
        // / zoom by 600 / zoom view pixels, each allowed 1 pixel of rounding over the view.
        assertTrue(800 / v.getZoom() <= v.getPhysicalWidth() + 1 && 600 / v.getZoom() <= v.getPhysicalHeight() + 1);
        // Saves a picture of the screen under target/screens.
        Screens.screenshot(c.get(), new File("target/screens/maps-floorplan.png"));

        // A drag pans the plan by the finger's way times the zoom.
        view.setViewport(100, 50, 0.5F);
        Point before = origin(view);
        drag(view, 200, 200, 150, 180);
        Point after = origin(view);
        assertEquals(before.x + 25, after.x, 2);
        assertEquals(before.y + 10, after.y, 2);

        // A tap on booth 102 (300,100)-(450,200) opens its exhibitor.
        Point o = origin(view);
        // Turns booth 102's centre (375, 150) into view coordinates with the same formula. With
        // the origin at (125, 60), the tap lands at (500, 180).
        tap(view, (375 - o.x) / 0.5F, (150 - o.y) / 0.5F);
        Intent profile = Screens.nextStarted(3000);
        assertEquals(ExhibitorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(102, profile.getIntExtra("BoothID", 0));

        // Back on the plan, the position the user left is shown again.
        c.pause().stop().restart().resume();
        view = mapView(c.get());
        assertEquals(o, origin(view));
        assertEquals(0.5F, view.getScene().getViewport().getZoom(), 0.001F);
    }

    @Test
    public void locateMeMarksNamedExhibitorOrTellsNoneFound() throws Exception {
        FloorplanActivity plan = (FloorplanActivity) Screens.open(
                new Intent(app, FloorplanActivity.class).putExtra("MapID", 1));
        mapView(plan);

        // A name with no match toasts and leaves the plan open.
        locate(plan, "nobody here");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No exhibitor named"));
        assertFalse(plan.isFinishing());

        // The partial name matches booth 102's exhibitor. The plan starts itself again with
        // MapItBoothID set, then finishes.
        locate(plan, "bright");
        Intent again = shadowOf(plan).getNextStartedActivity();
        assertEquals(FloorplanActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("MapID", 0));
        assertEquals(102, again.getIntExtra("MapItBoothID", 0));
        assertTrue(plan.isFinishing());

        // The new plan marks the booth found with the red dot above it; none stands above booth 101.
        FloorplanActivity marked = (FloorplanActivity) Screens.open(again);
        ImageSurfaceView view = mapView(marked);
        // The view is drawn into its own bitmap. The points above each booth, at scene y 88, are
        // turned into view pixels as (scene - origin) / zoom.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        Point o = origin(view);
        float z = view.getScene().getViewport().getZoom();
        int plain = shot.getPixel((int) ((175 - o.x) / z), (int) ((88 - o.y) / z));
        int found = shot.getPixel((int) ((375 - o.x) / z), (int) ((88 - o.y) / z));
        // The spot above booth 101 is the plan's blue, and the spot above booth 102 is the red
        // dot.
        assertTrue(Integer.toHexString(plain), Color.blue(plain) > 200);
        assertTrue(Integer.toHexString(found), Color.red(found) > 180 && Color.blue(found) < 100);
    }

    @Test
    public void mapItOnReusedFloorPlanShowsNewMap() throws Exception {
        ActivityController<FloorplanActivity> c = Robolectric.buildActivity(FloorplanActivity.class,
                new Intent(app, FloorplanActivity.class).putExtra("MapID", 1)).setup();
        mapView(c.get());
        // The screen is paused and stopped before the new intent arrives, then restarted, as when
        // a running plan is reused.
        c.pause().stop();
        c.newIntent(new Intent(app, FloorplanActivity.class).putExtra("MapID", 2).putExtra("MapItBoothID", 201)
                .putExtra("Referrer", "ExhibitorProfile"));
        c.restart().resume();
        mapView(c.get());
        // mapID must switch to 2, and a cache file for map 2 must now exist.
        assertEquals(2, c.get().mapID);
        assertTrue(new File(app.getCacheDir(), "map2event5034").exists());
    }

    @Test
    public void floorPlanStoppedWhileSlicingFinishesMapForNextStart() throws Exception {
        // Holding the event database keeps the load task in its slicing until the screen has stopped.
        ActivityController<FloorplanActivity> c;
        // The handler object returned by getChirpEDataHandler is the lock. It is released only
        // after stop, at the end of the block.
        synchronized (A2zApplication.getApp().getChirpEDataHandler(null)) {
            c = Robolectric.buildActivity(FloorplanActivity.class,
                    new Intent(app, FloorplanActivity.class).putExtra("MapID", 1)).setup();
            c.pause().stop();
        }
        // 12 slices of 200 x 200 RGB_565 after the 7-byte header.
        File cache = new File(app.getCacheDir(), "map1event5034");
        // Waits up to 100 rounds of 100 ms for the full size: 80000 bytes per slice at 2 bytes a
        // pixel, so 7 + 960000 = 960007 bytes in all.
        for (int i = 0; i < 100 && cache.length() < 7 + 12 * 80000; i++) {
            Screens.settle(100);
        }
        // The extra settle lets any write past that size land before the exact length is checked.
        Screens.settle(300);
        assertEquals(7 + 12 * 80000, cache.length());
        // The restarted screen must show the plan from the finished cache.
        c.restart().resume();
        mapView(c.get());
    }

    @Test
    public void imageViewerSamplesStreamAndReadsArgb8888Slices() throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // A sample size of 2 halves each side, so the 800 x 600 plan comes back 400 x 300.
        opts.inSampleSize = 2;
        Bitmap sample = ImageSliceRendererScene.sampleImage(app.getResources().openRawResource(R.drawable.map1event5034), opts);
        assertEquals(400, sample.getWidth());
        assertEquals(300, sample.getHeight());

        // Two 2 x 2 slices side by side, red then blue.
        File f = new File(app.getCacheDir(), "slices");
        try (OutputStream out = new FileOutputStream(f)) {
            // A 7-byte header whose first byte is the ordinal of ARGB_8888.
            out.write(new byte[] {ImageSlicer.getBitmapConfigOrdinal(Bitmap.Config.ARGB_8888), 0, 2, 0, 4, 0, 2});
            for (int color : new int[] {Color.RED, Color.BLUE}) {
                Bitmap s = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                s.eraseColor(color);
                // A 2 x 2 ARGB_8888 slice is 16 bytes, 4 per pixel, copied out in the bitmap's own
                // pixel order.
                ByteBuffer buf = ByteBuffer.allocate(16);
                s.copyPixelsToBuffer(buf);
                out.write(buf.array());
            }
        }
        ImageSliceRenderer isr = new ImageSliceRenderer();
        isr.set(f.getPath());
        // Rect (2, 0)-(4, 2) covers the right-hand slice, so its pixel (1, 1) reads blue.
        assertEquals(Color.BLUE, isr.getBitmap(new Rect(2, 0, 4, 2)).getPixel(1, 1));
        isr.dispose();
    }

    // ---------------------------------------------------------------- walking map

    @Test
    public void loggedInWalkingMapDownloadsAndOpensPdf() throws Exception {
        // With a ContactID in the config, the drawer opens the walking map without asking first,
        // unlike the not-logged-in test.
        CFunctions.setConfig(app, "ContactID", "1001");
        // The viewer is registered before the screen opens, so a view intent for the PDF can be
        // resolved.
        pdfViewer();
        BaseDrawerActivity home = (BaseDrawerActivity) Screens.open(Navigation.getDefault(app, "Launch"));
        home.onItemClick(drawerItem("WalkingMap"));
        Intent next = Screens.nextStarted(5000);
        WalkingMapActivity walk = (WalkingMapActivity) Screens.open(next);
        assertTrue(Screens.texts(walk).contains(app.getString(R.string.pdf_downloading_text)));

        // The system's download service: fetches the request from the stand-in and reports it done.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue is the screen's private field holding the DownloadManager id of its request.
        long id = ReflectionHelpers.getField(walk, "enqueue");
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The request's URL carries the configured ContactID.
        assertTrue(shadow.getUri().toString().contains("ContactID=1001"));
        File pdf = new File(shadow.getDestination().getPath());
        // The test fetches the file itself to the request's destination, 4096 bytes at a time
        // until read reports the end.
        try (InputStream in = new URL(shadow.getUri().toString()).openStream();
             OutputStream out = new FileOutputStream(pdf)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // The status is set before the broadcast, so a status query for this id already reports
        // success when the screen hears the download is complete.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.settle(200);

        Intent view = shadowOf(walk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(WalkingMapActivity.MIME_TYPE_PDF, view.getType());
        assertEquals(pdf.getAbsolutePath(), view.getData().getPath());
        // The saved file starts with the PDF signature, and the screen's text switches to the
        // downloaded message.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(Screens.texts(walk).contains(app.getString(R.string.pdf_downloaded_text)));
    }

    @Test
    public void offlineWalkingMapOpensSavedFileOrTellsNoConnection() throws Exception {
        pdfViewer();
        // With no active network, the screen shows the internet error and starts no viewer.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, WalkingMapActivity.class).putExtra("isSample", "false").putExtra("ContactID", "1001");

        WalkingMapActivity walk = (WalkingMapActivity) Screens.open(intent);
        assertTrue(Screens.texts(walk).contains(app.getString(R.string.pdf_internet_error)));
        assertEquals(null, shadowOf(walk).getNextStartedActivity());
        // Another app's download ends; this screen enqueued none.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        Screens.settle(200);
        assertEquals(null, shadowOf(walk).getNextStartedActivity());

        // The saved file's name is built from the event and the app's name. Writing it first makes
        // the next open show it, still without a network.
        File pdf = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Event3034_"
                + a2z.Mobile.BaseMultiEvent.Classes.AppSettings.get().getAppName() + ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes("US-ASCII"));
        walk = (WalkingMapActivity) Screens.open(intent);
        Intent view = shadowOf(walk).getNextStartedActivity();
        assertEquals(pdf.getAbsolutePath(), view.getData().getPath());
        assertEquals(WalkingMapActivity.MIME_TYPE_PDF, view.getType());
    }

    @Test
    public void walkingMapRotatedWhileDownloadingOpensPdf() throws Exception {
        pdfViewer();
        ActivityController<WalkingMapActivity> c = Robolectric.buildActivity(WalkingMapActivity.class, new Intent(app,
                WalkingMapActivity.class).putExtra("isSample", "false").putExtra("ContactID", "1001")).setup();
        // The id is read before recreate destroys this activity object.
        long id = ReflectionHelpers.getField(c.get(), "enqueue");
        c.recreate();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The recreated screen, from c.get(), must open the PDF when the first object's request
        // completes.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.settle(200);
        Intent view = shadowOf(c.get()).getNextStartedActivity();
        // A missing view intent gives a null type, so a failure reports null against the PDF type.
        assertEquals(WalkingMapActivity.MIME_TYPE_PDF, view == null ? null : view.getType());
    }

    @Test
    public void notLoggedInDrawerOffersSampleWalkingMap() throws Exception {
        pdfViewer();
        BaseDrawerActivity home = (BaseDrawerActivity) Screens.open(Navigation.getDefault(app, "Launch"));
        home.onItemClick(drawerItem("WalkingMap"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // With no ContactID, the drawer asks first. The negative button chooses the sample, passed
        // on as the string "true".
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = Screens.nextStarted(5000);
        assertEquals("true", next.getStringExtra("isSample"));

        WalkingMapActivity walk = (WalkingMapActivity) Screens.open(next);
        // The sample is written into the app's own Downloads folder and starts with the PDF
        // signature.
        File sample = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "walkingMapSample.pdf");
        assertTrue(new String(Files.readAllBytes(sample.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Intent view = shadowOf(walk).getNextStartedActivity();
        assertEquals(sample.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void walkingMapWithoutPdfViewerOffersInstall() throws Exception {
        // pdfViewer is not called here, so nothing can show the PDF and the screen offers the
        // install dialog.
        WalkingMapActivity walk = (WalkingMapActivity) Screens.open(new Intent(app, WalkingMapActivity.class)
                .putExtra("isSample", "true").putExtra("ContactID", "0"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pdf_reader_not_found_error), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work before the market intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent market = shadowOf(walk).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getString(R.string.pdf_viewer_package), market.getDataString());
    }

    // ---------------------------------------------------------------- helpers

    private static int drawerItem(String screenName) {
        // Returns the position of the first item whose ScreenName matches. A missing name fails
        // the test.
        List<Navigation> items = NavigationAdapter.getList();
        for (int i = 0; i < items.size(); i++) {
            if (screenName.equals(items.get(i).ScreenName())) {
                return i;
            }
        }
        throw new AssertionError("no drawer item " + screenName);
    }

    private void pdfViewer() throws Exception {
        // The activity accepts ACTION_VIEW in the default category for the PDF type, so the
        // walking map finds a viewer for its view intent.
        ComponentName viewer = new ComponentName("viewer.pdf", "viewer.pdf.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(WalkingMapActivity.MIME_TYPE_PDF);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static Bitmap svgPicture(SVGActivity activity) throws InterruptedException {
        ViewGroup frame = (FrameLayout) activity.findViewById(R.id.content_frame);
        // The map image is the last child of the content frame.
        ImageView image = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        // Polls up to 50 times for 100 ms each, until the picture has been set.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Screens.settle(100);
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Taps the shown map where the map pixel (x, y) is, and returns the activity that the tap starts. */
    private static Intent tapMap(SVGActivity activity, float x, float y) throws InterruptedException {
        ViewGroup frame = (FrameLayout) activity.findViewById(R.id.content_frame);
        ImageView image = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        float[] p = {x, y};
        // The image matrix maps picture pixels to view pixels, so the tap lands where the map
        // point is drawn.
        image.getImageMatrix().mapPoints(p);
        tap(image, p[0], p[1]);
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ImageSurfaceView mapView(FloorplanActivity activity) throws InterruptedException {
        // Up to 100 rounds of 100 ms, until the private imageSurfaceView exists, has a scene, and
        // has been laid out with a width.
        for (int i = 0; i < 100; i++) {
            ImageSurfaceView view = ReflectionHelpers.getField(activity, "imageSurfaceView");
            if (view != null && view.getScene() != null && view.getWidth() > 0) {
                return view;
            }
            Screens.settle(100);
        }
        throw new AssertionError("the floor plan was not shown");
    }

    private static Point origin(ImageSurfaceView view) {
        Point p = new Point();
        view.getScene().getViewport().getOrigin(p);
        return p;
    }

    private static void locate(FloorplanActivity plan, String name) {
        plan.onOptionsItemSelected(new RoboMenuItem().setTitle("Locate Me..."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.locate_me_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap. The settle then lets the
        // click's work run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(400);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five moves in equal steps. From (200, 200) to (150, 180), the first is (190, 196) and
        // the fifth ends on the target.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        // Runs the work the touches queued, so the new origin can be read right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
