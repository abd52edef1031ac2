/*
 * Base activity for the event app's screens. It puts a left navigation drawer built from
 * Navigation.getList() on each screen, turns a drawer row tap into the launch of that entry's
 * screen, drives two banner ad views, and hides or shows the action bar as registered list views
 * scroll. onCreate works out which drawer row belongs to this screen, and setContentView caches
 * the toolbar, drawer ad and masthead views. onPostCreate then builds the drawer through
 * setupNavDrawer, populateNavDrawer, createNavDrawerItems and makeNavDrawerItem. A row tap closes
 * the drawer and, after a delay, onItemClick matches the row's ScreenName to a Show* method; most
 * of these pass title and selfNavItemId extras and finish this activity. List scrolling feeds
 * onMainContentScrolled, which runs onActionBarAutoShowOrHide to animate the status bar colour,
 * header views and list top padding.
 */
package a2z.Mobile.BaseMultiEvent.activities;

import a2z.Mobile.BaseMultiEvent.BuzzListActivity;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Map;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.EventInfoActivity;
import a2z.Mobile.BaseMultiEvent.FloorplanActivity;
import a2z.Mobile.BaseMultiEvent.LaunchActivity;
import a2z.Mobile.BaseMultiEvent.LoginActivity;
import a2z.Mobile.BaseMultiEvent.MapListActivity;
import a2z.Mobile.BaseMultiEvent.MyNotesActivity;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.SplashActivity;
import a2z.Mobile.BaseMultiEvent.TwitterFeedActivity;
import a2z.Mobile.BaseMultiEvent.Utils.AdUtil;
import a2z.Mobile.BaseMultiEvent.Utils.AppRater;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.Utils.LUtils;
import a2z.Mobile.BaseMultiEvent.Utils.MemUtils;
import a2z.Mobile.BaseMultiEvent.Utils.PaletteTransformation;
import a2z.Mobile.BaseMultiEvent.Utils.PushNotificationUtil;
import a2z.Mobile.BaseMultiEvent.Utils.RecentTasksStyler;
import a2z.Mobile.BaseMultiEvent.Utils.UIUtils;
import a2z.Mobile.BaseMultiEvent.VideoGalleryActivity;
import a2z.Mobile.BaseMultiEvent.Views.AdView;
import a2z.Mobile.BaseMultiEvent.WalkingMapActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorListActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;
import a2z.Mobile.BaseMultiEvent.planner.PlannerActivity;
import a2z.Mobile.BaseMultiEvent.pressrelease.PressReleaseActivity;
import a2z.Mobile.BaseMultiEvent.products.ProductsListActivity;
import a2z.Mobile.BaseMultiEvent.qrscanner.QRScannerActivity;
import a2z.Mobile.BaseMultiEvent.schedule.ScheduleActivity;
import a2z.Mobile.BaseMultiEvent.schedule.TrackListActivity;
import a2z.Mobile.BaseMultiEvent.showspecials.ShowSpecialsActivity;
import a2z.Mobile.BaseMultiEvent.speakers.SpeakerListActivity;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.DownloadAndSaveFileTask;
import a2z.Mobile.BaseMultiEvent.tasks.GetP2PUrlTask;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;
import a2z.Mobile.BaseMultiEvent.web.ContentPageActivity;
import a2z.Mobile.BaseMultiEvent.web.P2PWebViewActivity;
import a2z.Mobile.BaseMultiEvent.widgets.MultiSwipeRefreshLayout;
import a2z.Mobile.BaseMultiEvent.widgets.SwipeRefreshLayout;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A base activity that hosts the navigation drawer, the banner ads and the
 * action bar auto-hide behaviour. The selected nav drawer item is taken from
 * the launching intent.
 */
public abstract class BaseDrawerActivity extends BaseActivity implements MultiSwipeRefreshLayout.CanChildScrollUpCallback,
        DrawerLayout.DrawerListener {

    /**
     * Boolean intent extra; when it is true, onPostCreate opens the drawer DRAWER_DELAY ms after
     * creation, whatever the launch count is.
     */
    public static final String OPEN_NAV_DRAWER_BUNDLE_KEY = "openNavDrawer";

    /**
     * Id meaning "this screen has no drawer row"; setupNavDrawer then removes the drawer view and
     * nulls mDrawerLayout.
     */
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    /**
     * Separator ids: isSeparator accepts both, and formatNavDrawerItem leaves such rows unstyled.
     */
    protected static final int NAVDRAWER_ITEM_SEPARATOR = -2;
    protected static final int NAVDRAWER_ITEM_SEPARATOR_SPECIAL = -3;
    /**
     * The one id that isSpecialItem reports as special.
     */
    protected static final int NAVDRAWER_ITEM_SETTINGS = 99;
    protected static final int NAVDRAWER_ITEM_VALID = 101;

    private static final String TAG = "BaseDrawerActivity";
    // delay to launch nav drawer item, to allow close animation to play
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    // fade in and fade out durations for the main content when switching
    // between different nav drawer items
    private static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
    private static final int MAIN_CONTENT_FADEIN_DURATION = 250;
    // delay to open the drawer on first launch
    private static final int DRAWER_DELAY = 350;
    /**
     * Static, so one count is shared by every instance in the process; onPostCreate increments it
     * on each call, so the settings-driven auto-open can fire only on the first post-create.
     */
    private static int mLaunchCount = 0;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Variable used for General Google Cloud Messaging
     **/
    GoogleCloudMessaging gcm;
    String regid;
    /**
     * AsyncTask to register device in GCM Server. it wraps the AsyncTask params
     * in Void, Void and Void
     **/
    private AsyncTask<Void, Void, Void> mGCMRegisterTask;
    // Primary toolbar
    private Toolbar mActionBarToolbar;
    // header views that are hidden and shown along with the action bar
    private ArrayList<View> mHideableHeaderViews = new ArrayList<View>();
    // map of nav drawer items to their views
    private View[] mNavDrawerItemViews = null;
    Thread mDataBootstrapThread = null;
    // Banner ads
    private AdView mActivityBannerAdView;
    private AdView mBannerAdView;
    // Swipe refresh
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Top offset, in pixels, for the swipe-refresh progress bar while the action bar is visible;
     * while it is hidden the bar is placed at 0.
     */
    private int mProgressBarTopWhenActionBarShown;
    // Auto-hide ActionBar
    private boolean mActionBarAutoHideEnabled = false;
    /**
     * Largest scroll delta counted per event, and also the size of the upward signal needed to
     * bring the bar back.
     */
    private int mActionBarAutoHideSensitivity = 0;
    /**
     * Scroll positions below this value always keep the action bar visible.
     */
    private int mActionBarAutoHideMinY = 0;
    /**
     * Scroll deltas summed in one direction; it restarts from the new delta as soon as the
     * direction flips.
     */
    private int mActionBarAutoHideSignal = 0;
    /**
     * Changed only through autoShowOrHideActionBar, which ignores requests that match the current
     * value.
     */
    private boolean mActionBarShown = true;
    /**
     * List views whose top padding follows the action bar; created lazily by
     * enableActionBarAutoHide, and each list is added only once.
     */
    protected List<ListView> mRegisteredListViews;
    /**
     * Bitmap cache keyed by string, with its budget and entry sizes both counted in kilobytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private boolean mManualSyncRequest;
    /**
     * Index into navigationList of this screen's row; it is also the id passed with
     * "selfNavItemId" and the index into mNavDrawerItemViews.
     */
    private int mSelfNavDrawerItem;
    /**
     * True when the is_single_event string resource is "0"; goToEventsList reads it.
     */
    private boolean mIsChirpECentral;
    /**
     * True when this class's full name equals Navigation.getDefaultName(); only then does onResume
     * resume the activity banner ad.
     */
    private boolean mIsDefaultScreen;
    /**
     * Sync status listener handle; onPause removes it and clears it, so it is removed at most
     * once.
     */
    private Object mSyncObserverHandle;
    // Handler
    private Handler mHandler;
    private AppSettings mAppSettings;
    private boolean mIsOnCreate;
    private ScrollView mDrawerScrollView;
    private ViewGroup mDrawerItemsListContainer;
    private A2zApplication mApp;
    /**
     * Current top padding, in pixels, shared by every registered list view; setContentTopClearance
     * compares against it to skip animations that would change nothing.
     */
    private int mContentTopClearance;
    private ImageView mMastheadImageView;
    /**
     * Drawer entries; a row's position in this list is its item id throughout the class.
     */
    private ArrayList<Navigation> navigationList;
    private IconTextView mAdCloseIcon;
    private LUtils mLUtils;
    /**
     * The themed colour comes from the app settings. The normal colour is the one the status bar
     * animates back to when the action bar shows, and setNormalStatusBarColor can change it.
     */
    private int mThemedStatusBarColor;
    private int mNormalStatusBarColor;
    /**
     * Kept so that a new show or hide can cancel a colour animation still running.
     */
    private ObjectAnimator mStatusBarColorAnimator;
    private boolean mIsPostHoneyComb;
    /**
     * Run once and cleared in the toggle's onDrawerClosed, so work can wait until the drawer has
     * fully closed.
     */
    private Runnable mDeferredOnDrawerClosedRunnable;
    private ViewGroup mAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maximum memory available to this VM, in kilobytes
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Cached so sizeOf does not query the API level for every cache entry.
        mIsPostHoneyComb = MemUtils.isHoneycombOrAbove();

        // Entries are weighed in kilobytes against cacheSize. With a 64 MB heap, maxMemory is
        // 65536 KB and cacheSize is 8192 KB. A 1024x1024 ARGB_8888 bitmap weighs 4096, so two such
        // bitmaps fill the cache.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number
                // of items.
                if (mIsPostHoneyComb) {
                    return bitmap.getByteCount() / 1024;
                } else {
                    // Pre-Honeycomb path: computes the same byte size from row bytes times height
                    // before dividing by 1024.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            }
        };

        mApp = A2zApplication.getApp();
        mAppSettings = mApp.getAppSettings(false);

        // Extra set by the Show* launchers in this class; it defaults to -1 when the screen was
        // opened some other way.
        int selfNavDrawerItem = getIntent().getIntExtra("selfNavItemId", NAVDRAWER_ITEM_INVALID);
        // The fallback runs only when there is no row extra and the intent carries an action. It
        // reads the SCREEN_NAME meta-data from this activity's manifest entry and maps it to a
        // drawer id. Any failure, such as missing meta-data, is logged and leaves the id at -1,
        // which means no drawer.
        if (selfNavDrawerItem == NAVDRAWER_ITEM_INVALID && getIntent() != null && getIntent().getAction() != null) {
            try {
                ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                String screen_name = ai.metaData.getString("SCREEN_NAME");
                selfNavDrawerItem = Navigation
                        .getItemIdforItem(screen_name);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "oops");
            }
        }

        // onResume overwrites this value with the intent extra again, so a SCREEN_NAME-derived id
        // lasts only until the first resume.
        setSelfNavDrawerItem(selfNavDrawerItem);

        RecentTasksStyler.styleRecentTasksEntry(this);

        mIsOnCreate = true;
        // Compares fully qualified class names, so a subclass of the default screen does not count
        // as default.
        mIsDefaultScreen = this.getClass().getName().equals(Navigation.getDefaultName());

        // mIsChirpECentral is decided by the resource string alone, not by runtime configuration.
        mIsChirpECentral = getString(R.string.is_single_event).equals("0");

        // initialize some variables that the nav drawer setup step will read
        mHandler = new Handler();

        mLUtils = LUtils.getInstance(this);

        // Both colours start equal; only setNormalStatusBarColor makes them differ.
        mThemedStatusBarColor = AppSettings.get().getThemeColor(this);
        mNormalStatusBarColor = mThemedStatusBarColor;

        // Rating prompt settings: after 5 launches, with no day delay. The body text is the
        // "RatingPrompt" value from the database, or the rate_explanation string when that value
        // is empty.
        AppRater app_rater = new AppRater(this);
        app_rater.setLaunchesBeforePrompt(5);
        app_rater.setDaysBeforePrompt(0);
        String rating_prompt_text = AppSettings
                .getStringFromDB("RatingPrompt");
        String title = "Rate " + AppSettings.get().getAppName();
        if (rating_prompt_text.isEmpty())
            app_rater.setPhrases(title, getString(R.string.rate_explanation), getString(R.string.rate_now), getString(R.string.rate_later), getString(R.string.rate_never));
        else
            app_rater.setPhrases(title, rating_prompt_text, getString(R.string.rate_now), getString(R.string.rate_later), getString(R.string.rate_never));
        app_rater.showRateDialog();

    }

    /**
     * Binds the per-screen banner ad, hands it its container and lets the close icon dismiss it.
     * It looks the views up by id, so subclasses call it after setContentView with a layout that
     * holds ad_container, bannerAd and ad_close_icon.
     */
    protected void onCreateAdView() {

        mAdContainer = (ViewGroup) findViewById(R.id.ad_container);
        mActivityBannerAdView = (AdView) findViewById(R.id.bannerAd);
        mAdCloseIcon = (IconTextView) findViewById(R.id.ad_close_icon);

        mActivityBannerAdView.setAdContainer(mAdContainer);

        mAdCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityBannerAdView.dismiss();
            }
        });


    }

    /**
     * Sets the progress bar top position to use when the Action Bar is shown. This
     * is used to adjust the position of the progress bar in cases like when there
     * is a persistent search box under the Action Bar.
     */
    protected void setProgressBarTopWhenActionBarShown(int progressBarTopWhenActionBarShown) {
        // The new offset is stored first and then applied at once, so it takes effect without
        // waiting for the next show or hide.
        mProgressBarTopWhenActionBarShown = progressBarTopWhenActionBarShown;
        updateSwipeRefreshProgressBarTop();
    }

    /**
     * Does nothing until a swipe-refresh layout exists; otherwise it places the progress bar for
     * the current action bar state.
     */
    private void updateSwipeRefreshProgressBarTop() {
        if (mSwipeRefreshLayout == null) {
            return;
        }
        if (mActionBarShown) {
            mSwipeRefreshLayout.setProgressBarTop(mProgressBarTopWhenActionBarShown);
        } else {
            mSwipeRefreshLayout.setProgressBarTop(0);
        }
    }

    /**
     * Returns the nav drawer item corresponding to this Activity.
     */
    protected int getSelfNavDrawerItem() {
        return mSelfNavDrawerItem;
    }

    /**
     * Changing the id does not recolour rows that already exist; it only affects rows built or
     * formatted afterwards.
     */
    protected void setSelfNavDrawerItem(int navDrawerItem) {
        mSelfNavDrawerItem = navDrawerItem;
    }

    /**
     * Sets up the navigation drawer as appropriate. Without a valid nav drawer item
     * the drawer is removed from the layout.
     */
    private void setupNavDrawer() {

        // What nav drawer item should be selected?
        int selfItem = getSelfNavDrawerItem();

        // Without a drawer_layout in the content view the method stops here, leaving mDrawerToggle
        // null; onOptionsItemSelected and onConfigurationChanged then skip the toggle.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null)
            return;
        // The masthead is loaded before the invalid-item check, from settings fetched with a true
        // argument.
        AppSettings appSettings = A2zApplication.getApp().getAppSettings(true);
        String logo = appSettings.getMastheadImage();
        // The safe name is what displayImage uses as the drawable resource name and as the base of
        // the stored .png file name.
        String textName = AppSettings.toAndroidSafeName(logo);

        this.displayImage(mMastheadImageView, logo, textName);

        mDrawerLayout.setStatusBarBackgroundColor(getThemedStatusBarColor());
        RelativeLayout navDrawer = (RelativeLayout) mDrawerLayout.findViewById(R.id.navdrawer);
        // Removing the drawer view and nulling mDrawerLayout makes isNavDrawerOpen return false
        // and openDrawerRunnable do nothing, and onPostCreate then skips adding this activity as a
        // drawer listener.
        if (selfItem == NAVDRAWER_ITEM_INVALID) {
            // do not show a nav drawer
            if (navDrawer != null) {
                ((ViewGroup) navDrawer.getParent()).removeView(navDrawer);
            }
            mDrawerLayout = null;
            return;
        }

        // The toolbar from getActionBarToolbar carries the drawer indicator, and app_name serves
        // as both accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, getActionBarToolbar(),
                R.string.app_name, // "open drawer" description
                R.string.app_name  // "close drawer" description
        ) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                // Passes isAnimating false; in the base class this only forces the action bar back
                // into view when auto-hide is on.
                onNavDrawerStateChanged(true, false);
            }

            @Override
            public void onDrawerClosed(View view) {
                // The deferred runnable runs once and is then cleared, so a later close does not
                // repeat it.
                if (mDeferredOnDrawerClosedRunnable != null) {
                    mDeferredOnDrawerClosedRunnable.run();
                    mDeferredOnDrawerClosedRunnable = null;
                }

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                onNavDrawerSlide(slideOffset);
            }

        };


        // Posted so syncState runs after the drawer layout has been laid out and has restored its
        // open or closed state, letting the indicator match it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Populate the nav drawer with the correct items
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Rows are built only after the toggle is installed, and only when the screen has a valid
        // item id.
        populateNavDrawer();

    }

    /**
     * Tries three sources in order. First a bundled drawable, used only when the package name
     * contains the current event id. Next a stored internal file named safe name + ".png".
     * Otherwise a remote URL, which is also saved to private storage so later calls take the
     * second branch. For the masthead view a palette is taken, and only the first palette is kept
     * app-wide, because it is set only while none is stored.
     */
    private ImageView displayImage(ImageView imageView, String imageName, String imageNameAndroidSafe) {
        boolean isChildEvent = false;
        // getIdentifier returns 0 when no drawable has that name, which sends the lookup to the
        // file and remote branches.
        int resId = getResources().getIdentifier(imageNameAndroidSafe, "drawable", getPackageName());
        String packageName = getPackageName();

        String eventId = A2zApplication.getApp().getAppSettings(false).getChirpeEventId();

        // If the event id is "123", a package name ending in "event123" is not a child event,
        // while any package name without "123" is, and child events never use bundled drawables.
        if (!packageName.contains(eventId))
            isChildEvent = true;

        if (resId != 0 && !isChildEvent) {
            if (imageView.getId() == R.id.masthead_image) {
                Picasso.with(BaseDrawerActivity.this)
                        .load(resId)
                        .transform(PaletteTransformation.instance())
                        .into(imageView, new PaletteTransformation.PaletteCallback(imageView) {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess(Palette palette) {

                                if (A2zApplication.getApp().getmEventPalette() == null) {
                                    A2zApplication.getApp().setmEventPalette(palette);
                                }
                            }
                        });
            } else
                Picasso.with(BaseDrawerActivity.this).
                        load(resId).into(imageView);
        } else if (IOUtils.internalFileExists(imageNameAndroidSafe + ".png")) {
            File imgFile = IOUtils.getFileFromInternalStorage(imageNameAndroidSafe + ".png");
            if (imgFile != null && imgFile.exists()) {
                if (imageView.getId() == R.id.masthead_image) {
                    Picasso.with(BaseDrawerActivity.this)
                            .load(imgFile)
                            .transform(PaletteTransformation.instance())
                            .into(imageView, new PaletteTransformation.PaletteCallback(imageView) {
                                @Override
                                public void onError() {

                                }

                                @Override
                                public void onSuccess(Palette palette) {
                                    if (A2zApplication.getApp().getmEventPalette() == null) {
                                        A2zApplication.getApp().setmEventPalette(palette);
                                    }
                                }
                            });
                } else
                    Picasso.with(BaseDrawerActivity.this).load(imgFile).into(imageView);
            }

        } else {
            // The URL is the NavigationIconUrl resource, then the event id, a slash and the
            // unmodified image name. For example, event "42" and image "logo" give the base
            // followed by "42/logo.png".
            String finalImageUrl = getResources().getString(R.string.NavigationIconUrl)
                    + eventId + "/" + imageName + ".png";

            // The background save and Picasso's own fetch of the same URL run independently of
            // each other.
            IOUtils.downloadAndSaveFileToPrivateStorageAsync(imageNameAndroidSafe + ".png",
                    finalImageUrl);
            if (imageView.getId() == R.id.masthead_image) {
                Picasso.with(BaseDrawerActivity.this)
                        .load(finalImageUrl)
                        .transform(PaletteTransformation.instance())
                        .into(imageView, new PaletteTransformation.PaletteCallback(imageView) {
                            @Override
                            public void onError() {

                            }

                            @Override
                            public void onSuccess(Palette palette) {
                                if (A2zApplication.getApp().getmEventPalette() == null) {
                                    A2zApplication.getApp().setmEventPalette(palette);
                                }
                            }
                        });
            } else
                Picasso.with(BaseDrawerActivity.this).load(finalImageUrl).into(imageView);
        }

        // Returns the same view it was given, now with a load queued.
        return imageView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The toolbar is installed and the drawer ad and masthead views are cached right after
        // inflation, so onPostCreate and onResume find them. Either cached view is null when the
        // layout lacks its id.
        super.setContentView(layoutResID);
        getActionBarToolbar();
        mBannerAdView = (AdView) findViewById(R.id.drawerBannerAd);
        mMastheadImageView = (ImageView) findViewById(R.id.masthead_image);
    }

    /**
     * Hook for subclasses; the base version only reveals an auto-hidden action bar when the drawer
     * opens.
     */
    protected void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
        if (mActionBarAutoHideEnabled && isOpen) {
            autoShowOrHideActionBar(true);
        }
    }

    /**
     * Empty hook, fed by the toggle's onDrawerSlide with the slide offset, from 0 when closed to 1
     * when fully open.
     */
    protected void onNavDrawerSlide(float offset) {

    }

    protected boolean isNavDrawerOpen() {
        // False when there is no drawer, including after setupNavDrawer has removed it.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Reloads the entries, rebuilds every row, then scrolls the drawer so that this screen's row
     * is in view.
     */
    private void populateNavDrawer() {

        refreshNavigationList();
        createNavDrawerItems();

        if (mNavDrawerItemViews != null && getSelfNavDrawerItem() != -1) {
            View view = mNavDrawerItemViews[getSelfNavDrawerItem()];
            // scroll so that the selected item (48dp per row) is visible
            final int y = (int) (dpToPx(48) * getSelfNavDrawerItem());
            // Posted so the scroll happens after the freshly added rows have been laid out.
            mDrawerScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerScrollView.scrollTo(0, y);
                }
            });
        }
    }

    /**
     * Returns quietly when the layout has no items container, leaving mNavDrawerItemViews as it
     * was.
     */
    private void createNavDrawerItems() {
        mDrawerScrollView = (ScrollView) findViewById(R.id.navdrawer_scroll_view);
        mDrawerItemsListContainer = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        if (mDrawerItemsListContainer == null) {
            return;
        }

        mNavDrawerItemViews = new View[navigationList.size()];
        // Cleared first so that a repeated call replaces the rows instead of appending duplicates;
        // row i is always navigationList entry i.
        mDrawerItemsListContainer.removeAllViews();
        int i = 0;
        for (i = 0; i < navigationList.size(); i++) {
            mNavDrawerItemViews[i] = makeNavDrawerItem(i, mDrawerItemsListContainer);
            mDrawerItemsListContainer.addView(mNavDrawerItemViews[i]);
        }
    }

    /**
     * Recolours the rows already built without rebuilding them; the size check keeps the loop
     * inside navigationList when the view array is longer.
     */
    private void setSelectedNavDrawerItem(int itemId) {
        if (mNavDrawerItemViews != null) {
            for (int i = 0; i < mNavDrawerItemViews.length; i++) {
                if (i < navigationList.size()) {
                    int thisItemId = getSelfNavDrawerItem();
                    formatNavDrawerItem(mNavDrawerItemViews[i], itemId, itemId == thisItemId);
                }
            }
        }
    }

    /**
     * Runs after the subclass's onCreate has set the content view, so the views looked up here
     * exist. The drawer is built first, then the progress bar is placed, the content fades in, and
     * the drawer may auto-open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupNavDrawer();
        updateSwipeRefreshProgressBarTop();

        View mainContent = findViewById(R.id.main_content);
        if (mainContent != null) {
            // The content starts transparent and fades to opaque over 250 ms.
            mainContent.setAlpha(0);
            mainContent.animate().alpha(1).setDuration(MAIN_CONTENT_FADEIN_DURATION);
        }

        // The post-increment is evaluated first, so the count rises on every call. Only the first
        // post-create in the process, with count 0, checks the open-drawer setting.
        if (mLaunchCount++ == 0 && mAppSettings.getOpenNavDrawer()) {
            new Handler().postDelayed(openDrawerRunnable(), DRAWER_DELAY);
        }

        // Added beside the toggle installed in setupNavDrawer, so both the toggle and the
        // activity's own onDrawerOpened/Closed/Slide/StateChanged methods receive the drawer events.
        if (mDrawerLayout != null)
            mDrawerLayout.addDrawerListener(this);

        // Independent of the launch count: any intent with this extra opens the drawer after the
        // same 350 ms delay.
        if (getIntent() != null && getIntent().getBooleanExtra(OPEN_NAV_DRAWER_BUNDLE_KEY, false)) {
            new Handler().postDelayed(openDrawerRunnable(), DRAWER_DELAY);
        }

    }

    /**
     * Tapping the current screen's row only closes the drawer. Any other row records its id, posts
     * onItemClick 250 ms later and closes the drawer at once, so the close animation plays before
     * the next screen starts.
     */
    private void onNavDrawerItemClicked(final int itemId) {

        if (itemId == getSelfNavDrawerItem()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // launch the target Activity after a short delay, to allow the close animation to play
        setSelfNavDrawerItem(itemId);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onItemClick(itemId);
            }
        }, NAVDRAWER_LAUNCH_DELAY);

        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so an id set by a row tap or from SCREEN_NAME meta-data is
        // replaced by the intent extra, or by -1 when there is none.
        setSelfNavDrawerItem(getIntent().getIntExtra("selfNavItemId", NAVDRAWER_ITEM_INVALID));
        View mainContent = findViewById(R.id.main_content);
        if (mainContent != null) {
            // Brings the content back to full opacity when the screen returns.
            mainContent.animate().alpha(1).setDuration(MAIN_CONTENT_FADEIN_DURATION);
        }
        // Push registration is repeated on every resume, not only on the first creation.
        PushNotificationUtil.registerEventForPushNotifications(this);

        // The drawer ad resumes only when the layout had drawerBannerAd; the activity ad also
        // needs the default screen and AdUtil reporting ads as visible.
        if (mBannerAdView != null)
            resumeBannerAds();

        if (mIsDefaultScreen && AdUtil.isAdVisible() && mActivityBannerAdView != null)
            resumeActivityBannerAds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Remove the sync status listener, if one was registered
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }

        // Pauses both ad views when they exist, matching the resumes in onResume.
        if (mBannerAdView != null)
            mBannerAdView.pause();

        if (mActivityBannerAdView != null)
            mActivityBannerAdView.pause();
    }

    /**
     * Converts an intent into a {@link Bundle} suitable for use as
     * fragment arguments.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        // Never returns null; a null intent gives an empty bundle. The intent's data URI is stored
        // under "_uri" and all of its extras are copied alongside it.
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Converts a fragment arguments bundle into an intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        // Inverse of intentToFragmentArguments: "_uri" becomes the intent data and is then removed
        // from the extras, so it is not duplicated as an extra.
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads both thresholds in pixels from dimension resources; it runs on every list
     * registration, so it re-reads them each time.
     */
    private void initActionBarAutoHide() {
        mActionBarAutoHideEnabled = true;
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensitivity = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_sensivity);
    }

    private void onMainContentScrolled(int currentY, int deltaY) {
        // Use a (capped) deltaY value when auto-hiding the action bar, this helps prevent
        // the action bar from coming back into view when scrolls to the top of the list too quickly
        deltaY = deltaY > mActionBarAutoHideSensitivity ?
                mActionBarAutoHideSensitivity :
                deltaY < -mActionBarAutoHideSensitivity ?
                        -mActionBarAutoHideSensitivity :
                        deltaY;

        // The product of the signs is negative only when both values are non-zero and point
        // opposite ways. A zero delta leaves the signal unchanged, and a reversal restarts it from
        // the new delta.
        if (Math.signum(deltaY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            // deltaY is a motion opposite to the accumulated signal, so reset signal
            mActionBarAutoHideSignal = deltaY;
        } else {
            // add to accumulated signal
            mActionBarAutoHideSignal += deltaY;
        }

        // Take sensitivity S as 10. A downward scroll clamps to +10, so the signal is 10 and the
        // bar hides unless currentY is below the minimum. An upward scroll then clamps to -10,
        // resets the signal to -10, meets the -S threshold, and the bar shows.
        boolean shouldShow = currentY < mActionBarAutoHideMinY ||
                (mActionBarAutoHideSignal <= -mActionBarAutoHideSensitivity);

        autoShowOrHideActionBar(shouldShow);
    }

    @Override
    protected Toolbar getActionBarToolbar() {
        // The toolbar is looked up and installed once. If the layout has no toolbar, null is
        // returned and the lookup is tried again on the next call.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    protected void autoShowOrHideActionBar(boolean show) {
        // Scroll events arrive often with the same outcome, so repeated requests must not restart
        // the animations.
        if (show == mActionBarShown) {
            return;
        }

        mActionBarShown = show;
        onActionBarAutoShowOrHide(show);
    }

    /**
     * Registers the list once, giving it a top padding of twice calculateActionBarSize. Every call
     * turns auto-hide on and replaces the list's scroll listener.
     */
    protected void enableActionBarAutoHide(final ListView listView) {
        if (mRegisteredListViews == null) {
            mRegisteredListViews = new ArrayList<>();
        }
        if (!mRegisteredListViews.contains(listView)) {
            mRegisteredListViews.add(listView);
            // The shared clearance field is overwritten by each newly registered list.
            mContentTopClearance = UIUtils.calculateActionBarSize(this) * 2;
            listView.setPadding(listView.getPaddingLeft(), mContentTopClearance, listView.getPaddingRight(), listView.getPaddingBottom());
        }

        initActionBarAutoHide();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // If the first visible item is at position 3 or less, the list counts as being at the
            // top, so the action bar stays shown.
            static final int ITEMS_THRESHOLD = 3;

            int lastFvi = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // List positions become synthetic scroll values. Being near the top gives y 0,
                // otherwise MAX_VALUE. Moving back toward the start gives delta MIN_VALUE, moving
                // forward gives MAX_VALUE, and no change gives 0. onMainContentScrolled clamps the
                // deltas to ±sensitivity.
                onMainContentScrolled(
                        firstVisibleItem <= ITEMS_THRESHOLD ? 0 : Integer.MAX_VALUE,
                        lastFvi - firstVisibleItem > 0 ? Integer.MIN_VALUE :
                                lastFvi == firstVisibleItem ? 0 : Integer.MAX_VALUE
                );

                // lastFvi belongs to this listener instance, so each registered list tracks its
                // own previous position.
                lastFvi = firstVisibleItem;
            }
        });
    }

    /**
     * Builds one drawer row for navigationList entry itemId; the row's highlight depends on
     * whether that position is this screen's item.
     */
    private View makeNavDrawerItem(final int itemId, ViewGroup container) {

        Navigation navigationItem = navigationList.get(itemId);

        boolean selected = getSelfNavDrawerItem() == itemId;

        int layoutToInflate = 0;
        if (itemId == NAVDRAWER_ITEM_SEPARATOR) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else if (itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else {
            layoutToInflate = R.layout.navdrawer_item;
        }

        // Inflated without attaching, because createNavDrawerItems adds the row to the container
        // itself.
        View view = getLayoutInflater().inflate(layoutToInflate, container, false);
        // bind data
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setVisibility(View.VISIBLE);

        TextView titleView = (TextView) view.findViewById(R.id.title);

        String imageURL = "";

        String eventId = mAppSettings.getChirpeEventId();
        if (mApp.getPackageName().equals("a2z.Mobile.BaseMultiEvent") || mApp.getPackageName().contains(eventId)) {
            imageURL = navigationItem.ImageName();
        }

        try {
            // Icon font names use hyphens but the enum constants use underscores, so "fa-calendar"
            // becomes fa_calendar. valueOf throws IllegalArgumentException for a name with no
            // constant, which sends the row to the image fallback below.
            Iconify.IconValue fa_icon_value = Iconify.IconValue.valueOf(navigationItem.FontAwesomeIconName().replace("-", "_"));
            if (fa_icon_value == null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(getResources().getDrawable(navigationItem.imageResID()));
            } else {
                iconView.setVisibility(View.VISIBLE);
                // Font icons are drawn at 20dp and tinted by formatNavDrawerIcon; image icons keep
                // their own colours.
                IconDrawable fa_icon = new IconDrawable(getApplicationContext(), fa_icon_value).sizeDp(20);
                if (fa_icon != null) {
                    iconView.setImageDrawable(fa_icon);
                    formatNavDrawerIcon(view, selected);
                }
            }
        } catch (IllegalArgumentException e) {
            // not a known icon font name: use a stored or downloaded image instead

            File temp = new File(IOUtils.getFullFileName(navigationItem.ImageName() + ".png"));
            // A stored image is preferred. Otherwise the URL is built from NavigationIconUrl, the
            // "currentEventID" config value and the image name with underscores turned into
            // hyphens, so "my_icon" becomes ".../<event>/my-icon.png".
            if (temp.exists()) {
                Picasso.with(BaseDrawerActivity.this).load(temp).centerCrop().fit().into(iconView);

            } else {

                String chirpeEventId = CFunctions.getConfig(mApp, "currentEventID");
                String format = "%s%s/%s.png";
                String logoUrl = String.format(format, getResources().getString(R.string.NavigationIconUrl), chirpeEventId, navigationItem.ImageName().replace("_", "-"));

                Picasso.with(BaseDrawerActivity.this).load(logoUrl).centerCrop().fit().into(iconView);

            }

        }

        // The title shows the entry's Name(), while onItemClick chooses the target screen by
        // ScreenName().
        titleView.setText(navigationItem.Name());

        formatNavDrawerItem(view, itemId, selected);

        // The click passes the row's position, which becomes the next screen's selfNavItemId.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavDrawerItemClicked(itemId);
            }
        });

        return view;
    }

    private boolean isSpecialItem(int itemId) {
        return itemId == NAVDRAWER_ITEM_SETTINGS;
    }

    private boolean isSeparator(int itemId) {
        return itemId == NAVDRAWER_ITEM_SEPARATOR || itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL;
    }

    /**
     * Separator rows have no styled title and are left alone. A selected row takes the theme
     * colour and others take navdrawer_text_color.
     */
    private void formatNavDrawerItem(View view, int itemId, boolean selected) {
        if (isSeparator(itemId)) {
            // not applicable
            return;
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setTextColor(selected ?
                AppSettings.get().getThemeColor(this) :
                getResources().getColor(R.color.navdrawer_text_color));


    }

    private void formatNavDrawerIcon(View view, boolean selected) {
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);

        // The icon tint follows the same rule as the title: theme colour when selected,
        // navdrawer_icon_tint otherwise.
        iconView.setColorFilter(selected ?
                AppSettings.get().getThemeColor(this) :
                getResources().getColor(R.color.navdrawer_icon_tint));


    }

    /**
     * The base class always reports that the content cannot scroll up, so it never blocks the
     * refresh gesture; screens with scrollable content override this.
     */
    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    /**
     * Subclasses can override this for custom behavior
     */
    protected void onRefreshingStateChanged(boolean refreshing) {
        // Does nothing while there is no swipe-refresh layout.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Enables or disables the "swipe-to-refresh" gesture. Subclasses can call this
     * at any point to enabled or disable the "swipe-to-refresh" dynamically.
     */
    protected void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Registers a header view that is hidden and shown along with the action bar.
     */
    protected void registerHideableHeaderView(View hideableHeaderView) {
        // Null views and views already registered are ignored, so each header is animated only
        // once per change.
        if (hideableHeaderView != null && !mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.add(hideableHeaderView);
        }
    }

    /**
     * De-registers a header view that was previously registered via
     * {@link #registerHideableHeaderView}.
     */
    protected void deregisterHideableHeaderView(View hideableHeaderView) {
        if (mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.remove(hideableHeaderView);
        }
    }

    public LUtils getLUtils() {
        return mLUtils;
    }

    /**
     * Returns the current themed status bar color to use for this activity.
     */
    public int getThemedStatusBarColor() {
        return mThemedStatusBarColor;
    }

    /**
     * Only the drawer layout is recoloured immediately; without a drawer the new colour is first
     * used by the next show or hide animation.
     */
    public void setNormalStatusBarColor(int color) {
        mNormalStatusBarColor = color;
        if (mDrawerLayout != null) {
            mDrawerLayout.setStatusBarBackgroundColor(mNormalStatusBarColor);
        }
    }

    /**
     * Called when the action bar needs to be toggled on an automatic fashion.
     * The default implementation builds a status bar color transition and
     * animates the translationY and alpha of the header views that were
     * registered using {@link #registerHideableHeaderView(android.view.View)},
     * as well as the top padding of the registered list views.
     *
     * To customize this behavior, simply override this method.
     *
     * @param shown True if the action bar should be shown, otherwise, false.
     */
    protected void onActionBarAutoShowOrHide(boolean shown) {


        // build a color transition
        // from black <--> normal status bar color
        if (mStatusBarColorAnimator != null) {
            // Cancelling the previous animator keeps two colour animations from fighting over the
            // same property.
            mStatusBarColorAnimator.cancel();
        }
        // The animated property is chosen by name: the drawer's statusBarBackgroundColor setter,
        // or LUtils' statusBarColor setter when there is no drawer. Showing runs from opaque black
        // to the normal colour and hiding runs the reverse, over 250 ms.
        mStatusBarColorAnimator =
                ObjectAnimator.ofInt((mDrawerLayout != null ? mDrawerLayout : mLUtils),
                        mDrawerLayout != null ? "statusBarBackgroundColor" : "statusBarColor",
                        shown ? 0xFF000000 : mNormalStatusBarColor,
                        shown ? mNormalStatusBarColor : 0xFF000000).setDuration(250);
        if (mDrawerLayout != null) {
            // DrawerLayout paints the status bar background itself, so it is invalidated on every
            // frame for the new colour to appear.
            mStatusBarColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ViewCompat.postInvalidateOnAnimation(mDrawerLayout);
                }
            });
        }
        mStatusBarColorAnimator.start();
        // The progress bar follows the new mActionBarShown value, which autoShowOrHideActionBar
        // set before calling here.
        updateSwipeRefreshProgressBarTop();
        // Notify the included content elements
        for (View view : mHideableHeaderViews) {
            if (shown) {
                view.animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator());
            } else {
                // Hiding slides each header up by its own bottom edge, so a header whose bottom is
                // at 120 px moves to -120 and ends fully above its parent's top.
                view.animate()
                        .translationY(-view.getBottom())
                        .alpha(0)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }

        // Runs only after a list view has been registered through enableActionBarAutoHide.
        for (ListView listView : mRegisteredListViews) {
            if (shown) {
                View headerView = findViewById(R.id.headerbar2);
                // Once the second header bar has been measured, the clearance follows its height.
                // Before measurement, the clearance given at registration is put back without animation.
                if (headerView != null && headerView.getMeasuredHeight() != 0) {
                    setContentTopClearance(headerView.getMeasuredHeight(), listView);
                } else {
                    setTopClearanceWithoutSlidingTab(UIUtils.calculateActionBarSize(this) * 2, listView);
                }
            } else {
                // Hiding animates the padding down to 0; because the clearance is shared, a later
                // list in this loop finds 0 already stored and is skipped.
                setContentTopClearance(0, listView);
            }
        }


    }

    /**
     * On failure the error is logged and the previous list is kept; before any successful load
     * that list is null.
     */
    private void refreshNavigationList() {

        try {
            navigationList = Navigation.getList();
        } catch (Exception e) {
            Log.e("Dashboard", "NavigationAdapter.getList() failed");
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding keeps the drawer indicator in step with the new configuration, and both ad
        // views are then told the new orientation.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }

        onBannerAdOrientationChanged(newConfig.orientation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home and indicator taps that open or close the drawer, before
        // other menu handling runs.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Dispatches on the entry's ScreenName with exact, case-sensitive matches. "Event Info" and
     * "EventInfo" reach the same screen, and an unrecognised name does nothing. The position is
     * passed on so the next screen can highlight its row.
     */
    public void onItemClick(int position) {

        String navText = navigationList.get(position).Name();
        String ScreenName = navigationList.get(position).ScreenName();

        if (ScreenName.equals("Buzz")) {
            ShowBuzzList(navText, position);
        } else if (ScreenName.equals("Content")) {
            // For Content rows, AdditionalInfo holds either a link or a page reference.
            final String addInfo = navigationList.get(position).AdditionalInfo();

            String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");

            // links into the event's own scheme are opened as in-app screens
            if (addInfo.contains("event" + eventId + "://")) {
                launchScreen(addInfo, mNavDrawerItemViews[position]);
            } else
                ShowContentPage(navText, addInfo, position);

        } else if (ScreenName.equals("Documents")) {

            // For Documents rows, AdditionalInfo is the download URL and Name() is the fallback
            // file name.
            openDocument(navigationList.get(position).Name(),
                    navigationList.get(position).AdditionalInfo(), position);
        } else if (ScreenName.equals("Event Info") || ScreenName.equals("EventInfo")) {

            ShowEventInfo(navText, position);
        } else if (ScreenName.equals("Exhibitors")) {

            ShowExhibitorList(navText, position);
        } else if (ScreenName.equals("Login")) {

            ShowLogin(navText, position);
        } else if (ScreenName.equals("Maps")) {

            ShowMap(navText, position);
        } else if (ScreenName.equals("MyNotes")) {

            showMyNotes(navText, position);
        } else if (ScreenName.equals("Planner")) {

            ShowPlanner(navText, position);
        } else if (ScreenName.equals("Schedule")) {

            ShowSession(navText, position);
        } else if (ScreenName.equals("Speakers")) {

            ShowSpeakerList(navText, position);
        } else if (ScreenName.equals("Tracks")) {

            ShowTrackList(navText, position);
        } else if (ScreenName.equals("Twitter")) {

            ShowTwitterFeed(navText, position);
        } else if (ScreenName.equals("VideoGallery")) {

            ShowVideoGallery(navText);
        } else if (ScreenName.equals("WalkingMap")) {

            ShowWalkingMap(navText, position);
        } else if (ScreenName.equals("Products")) {

            showProductsList(navText, position);
        } else if (ScreenName.equals("Sync")) {

            ShowSync();
        } else if (ScreenName.equals("QRReader")) {

            showQRScanner(navText, position);
        } else if (ScreenName.equals("Event")) {

            // For Event rows, AdditionalInfo is the id of the event to switch to;
            // showAlternativeContent is false, so unsynced data may trigger a sync first.
            startEvent(navigationList.get(position).AdditionalInfo(), navText, false);
        } else if (ScreenName.equals("Networking")) {

            showAttendeeNetworking(navText, position);
        } else if (ScreenName.equals("LiveFeed")) {

            ShowLiveFeed(navText, position);
        } else if (ScreenName.equals("Show Specials")) {

            ShowShowSpecials(navText, position);
        } else if (ScreenName.equals("Press Release")) {

            ShowPressRelease(navText, position);
        }

    }

    /**
     * Typical launcher: it sends an analytics event, starts the screen with title and
     * selfNavItemId, and finishes so drawer screens replace one another rather than stacking.
     */
    public void ShowExhibitorList(String navText, int position) {


        ChirpEGoogleAnalytics.sendEvent("", "EXHIBITOR_LIST", "BaseDrawerActivity", 0, 0, 0, "EventHome");

        Intent myIntent = new Intent(this, ExhibitorListActivity.class);
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    public void ShowMap(String navText, int position) {

        // The SVG viewer is used on Honeycomb and later, and FloorplanActivity before it.
        boolean isSVGSupported = MemUtils.isHoneycombOrAbove();
        ArrayList<Map> lstMapList = new ArrayList<>();
        lstMapList = Map.getList();

        // With more than one map the list screen replaces this one. With zero or one map a single
        // viewer opens with MapID 0 or the only map's id, without selfNavItemId, and this activity
        // stays in the back stack.
        if (lstMapList.size() > 1) {
            ChirpEGoogleAnalytics.sendEvent("", "MAP_LIST", "BaseDrawerActivity", 0, 0, 0, "EventHome");

            Intent myIntent = new Intent(this, MapListActivity.class);
            myIntent.putExtra("Referrer", "Dashboard");
            myIntent.putExtra("title", navText);
            myIntent.putExtra("selfNavItemId", position);
            startActivity(myIntent);
            finish();
        } else {

            if (isSVGSupported) {
                Intent intent = new Intent(this, SVGActivity.class);
                intent.putExtra("MapID", lstMapList.isEmpty() ? 0 : lstMapList.get(0).MapID());
                intent.putExtra("Referrer", "Dashboard");
                intent.putExtra("title", navText);
                startActivity(intent);
            } else {
                Intent myIntent = new Intent(this, FloorplanActivity.class);
                myIntent.putExtra("MapID", lstMapList.isEmpty() ? 0 : lstMapList.get(0).MapID());
                myIntent.putExtra("Referrer", "Dashboard");
                myIntent.putExtra("title", navText);
                startActivity(myIntent);
            }
        }
    }

    public void ShowPlanner(String navText, int position) {


        ChirpEGoogleAnalytics.sendEvent("", "VIEWEXPOPLAN", "BaseDrawerActivity", 0, 0, 0, "EventHome");

        Intent myIntent = new Intent(this, PlannerActivity.class);
        // Appointments are fetched and unsynced ones sent before the planner starts, and the
        // planner opens in "My Itinerary" mode.
        CFunctions.getNetworkNowAppointments(getApplicationContext());

        CFunctions.sendUnsyncedNetworkNowAppointments(getApplicationContext());
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("Mode", "My Itinerary");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);

        startActivity(myIntent);
        finish();
    }

    /**
     * Same launch pattern as the other drawer screens, sending the live feed analytics event
     * first.
     */
    public void ShowLiveFeed(String navText, int position) {



        ChirpEGoogleAnalytics.sendEvent("", "LIVEEVENTFEED", "BaseDrawerActivity", 0, 0, 0, "EventHome");

        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    /**
     * Same launch pattern, with the session list analytics event.
     */
    public void ShowSession(String navText, int position) {


        ChirpEGoogleAnalytics.sendEvent("", "SESSION_LIST", "BaseDrawerActivity", 0, 0, 0, "EventHome");

        Intent myIntent = new Intent(this, ScheduleActivity.class);
        myIntent.putExtra("title", navText);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("selfNavItemId", position);

        startActivity(myIntent);
        finish();
    }

    /**
     * Same pattern without an analytics event; ShowTrackList below differs only in the target
     * screen.
     */
    public void ShowSpeakerList(String navText, int position) {


        Intent myIntent = new Intent(this, SpeakerListActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    public void ShowTrackList(String navText, int position) {


        Intent myIntent = new Intent(this, TrackListActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    /**
     * Hands the link to the platform as if the user had tapped a link in the row's view.
     */
    public void launchScreen(String addInfo, View itemView) {
        URLSpan span = new URLSpan(addInfo);
        span.onClick(itemView);
    }

    /**
     * Picks the web view by the link: "from=p2p" in any letter case selects P2PWebViewActivity;
     * anything else opens ContentPageActivity with NO_HISTORY so it is not kept in the back stack.
     */
    public void ShowContentPage(String navText, final String addInfo, int position) {

        Intent myIntent = new Intent(this, ContentPageActivity.class);

        if (addInfo.toLowerCase().contains("from=p2p")) {
            myIntent = new Intent(this, P2PWebViewActivity.class);
        } else {
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        myIntent.putExtra("referrer", "Dashboard");
        myIntent.putExtra("selfNavItemId", position);

        String contentUrl = "";
        String eventId = A2zApplication.getApp()
                .getAppSettings(false).getChirpeEventId();
        // An empty reference is passed on unchanged as an empty ContentUrl.
        if (addInfo.equals("")) {
            myIntent.putExtra("ContentUrl", contentUrl);
            myIntent.putExtra("PageTitle", navText);
            startActivity(myIntent);
        } else {
            if (!addInfo.contains("http")) {
                // References without "http" name a bundled asset page with "%20" removed, so
                // "About%20Us" opens AboutUs.html from the assets folder. The check is
                // case-sensitive, and "https" links also match "http".
                final String format = "file:///android_asset/%s.html";
                contentUrl = String.format(format, addInfo.replace("%20", ""));
                myIntent.putExtra("ContentUrl", contentUrl);
                myIntent.putExtra("PageTitle", navText);
                startActivity(myIntent);
            } else {
                contentUrl = addInfo;
                myIntent.putExtra("ContentUrl", contentUrl);
                myIntent.putExtra("PageTitle", navText);
                startActivity(myIntent);
            }
        }

        // This activity finishes in every branch, once the content screen has been started.
        finish();
    }

    public void openDocument(final String navText, final String url, int position) {
        // When the URL yields no name containing a dot, the row title is used, so a link ending in
        // "/download" is saved under the row's name.
        String fileName = IOUtils.getFileNameFromUrl(url, true);
        if (fileName == null || !fileName.contains("."))
            fileName = navText;

        // Downloads the file and then tries to open it in an external viewer chosen by MIME type;
        // the false argument is passed straight to the task.
        DownloadAndSaveFileTask task = new DownloadAndSaveFileTask(this, fileName, url, false,
                new IAsyncTaskCallback<File>() {

                    @Override
                    public void onSuccess(File file) {
                        try {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW);

                            Uri uri = Uri.fromFile(file);
                            // The type comes from the saved file's extension, so ".../agenda.pdf"
                            // gives "pdf" and then "application/pdf".
                            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            // An unknown type falls back to showing the URL in a content page,
                            // which also finishes this activity.
                            if (mimetype == null || mimetype.equals(""))
                                ShowContentPage(navText, url, position);
                            else {
                                myIntent.setDataAndType(uri, mimetype);
                                // NO_HISTORY keeps the viewer out of the back stack, and NEW_TASK
                                // lets it start in its own task.
                                myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(myIntent);
                                } catch (ActivityNotFoundException e) {
                                    // A missing viewer gives a long toast naming the upper-cased
                                    // extension, such as "PDF".
                                    String message = "No application available to view ";
                                    if (extension != null)
                                        message += extension.toUpperCase() + " file.";
                                    else message += "file.";
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception ex) {
                            // Any other failure while preparing the viewer intent ends in a short
                            // toast instead of a crash.
                            Toast.makeText(getApplicationContext(), "Error opening file.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(AsyncTaskError error) {
                        // A failed download only shows a toast; nothing is opened.
                        Toast.makeText(getApplicationContext(), "Error downloading file.", Toast.LENGTH_SHORT).show();
                    }
                });
        task.execute();
    }

    public void ShowWalkingMap(String navText, final int position) {
        // A "ContactID" config value other than "0" counts as logged in and opens the personal
        // walking map. Otherwise a dialog that cannot be cancelled offers a login or a sample map.
        // This activity is not finished on either path.
        if (CFunctions.getConfig(getApplicationContext(), "ContactID")
                .compareTo("0") != 0) {
            Intent myIntent = new Intent(this, WalkingMapActivity.class);
            myIntent.putExtra("Referrer", "Dashboard");
            myIntent.putExtra("PageTitle", navText);
            myIntent.putExtra("isSample", "false");
            myIntent.putExtra("ContactID", CFunctions.getConfig(getApplicationContext(), "ContactID"));
            startActivity(myIntent);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You must login to see your customized Walking Map.  Would you like to view a sample Walking Map?")
                    .setCancelable(false)
                    .setPositiveButton("Login",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    ShowLogin("Login", position);
                                }
                            })
                    .setNegativeButton("View Sample",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {
                                    // The sample map gets a fixed "Walking Map" title and isSample
                                    // "true", but still carries the stored ContactID.
                                    Intent myIntent = new Intent(
                                            getApplicationContext(),
                                            WalkingMapActivity.class);
                                    myIntent.putExtra(
                                            "Referrer",
                                            "Dashboard");
                                    myIntent.putExtra(
                                            "PageTitle",
                                            "Walking Map");
                                    myIntent.putExtra("isSample", "true");
                                    myIntent.putExtra("ContactID", CFunctions.getConfig(getApplicationContext(), "ContactID"));
                                    startActivity(myIntent);
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Same launch pattern as the other drawer screens; ShowLogin below differs only in the target
     * screen.
     */
    public void ShowEventInfo(String navText, int position) {


        Intent myIntent = new Intent(this, EventInfoActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    public void ShowLogin(String navText, int position) {


        Intent myIntent = new Intent(this, LoginActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    public void ShowSync() {


        ChirpEGoogleAnalytics.sendEvent("", "SYNC", "Dashboard", 0, 0, 0, "Dashboard");

        // A sync starts only when a network is available; otherwise the network error is shown and
        // the screen stays.
        if (CFunctions.IsInternetAvailable(this)) {
            CFunctions.SyncDatabase(this, true, true);
        } else {
            CFunctions.ShowNetworkError(this);
        }
    }

    public void ShowBuzzList(String navText, int position) {



        ChirpEGoogleAnalytics.sendEvent("", "BUZZLIST", "BaseDrawerActivity", 0, 0, 0, "EventHome");
        // Like the Twitter feed, the buzz list needs a network; without one the user stays here
        // and sees the network error.
        if (CFunctions.IsInternetAvailable(this)) {
            Intent myIntent = new Intent(this, BuzzListActivity.class);
            myIntent.putExtra("Referrer", "Dashboard");
            myIntent.putExtra("title", navText);
            myIntent.putExtra("selfNavItemId", position);
            startActivity(myIntent);
            finish();
        } else {
            CFunctions.ShowNetworkError(this);
        }
    }

    public void ShowTwitterFeed(String navText, int position) {
        if (CFunctions.IsInternetAvailable(this)) {
            Intent myIntent = new Intent(this, TwitterFeedActivity.class);
            myIntent.putExtra("Referrer", "EventHome");
            myIntent.putExtra("title", navText);
            myIntent.putExtra("selfNavItemId", position);
            startActivity(myIntent);
            finish();
        } else {
            CFunctions.ShowNetworkError(this);
        }
    }

    /**
     * Same launch pattern; it sends no analytics event.
     */
    private void showProductsList(String navText, int position) {
        Intent myIntent = new Intent(this, ProductsListActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    /**
     * Needs a network. Unlike most launchers it does not finish this activity or pass
     * selfNavItemId.
     */
    private void ShowVideoGallery(String navText) {
        if (CFunctions.IsInternetAvailable(this)) {
            Intent myIntent = new Intent(this, VideoGalleryActivity.class);
            myIntent.putExtra("Referrer", "Dashboard");
            myIntent.putExtra("title", navText);
            startActivity(myIntent);
            myIntent.putExtra("NetCnxn", "true");
        } else
            CFunctions.ShowNetworkError(this);
    }

    /**
     * Same launch pattern as the other drawer screens.
     */
    private void showMyNotes(String navText, int position) {
        Intent myIntent = new Intent(this, MyNotesActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back goes to the default home screen unless this screen already is it. The two are
        // compared by their selfNavItemId extras, with 0 when an extra is missing. For example,
        // from item 4 with home item 0, home starts and this screen finishes. If either intent has
        // no extras, back just finishes.
        Intent myIntent = Navigation.getDefault(this, "HomeButton");
        if (getIntent() != null && getIntent().getExtras() != null
                && myIntent != null && myIntent.getExtras() != null) {
            if (getIntent().getExtras().getInt("selfNavItemId")
                    != myIntent.getExtras().getInt("selfNavItemId"))
                startActivity(myIntent);
        }
        super.onBackPressed();
    }

    /**
     * The scanner is started without finishing this screen, so back returns here.
     */
    private void showQRScanner(String navText, int position) {
        Intent myIntent = new Intent(this, QRScannerActivity.class);
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
    }

    /**
     * View click handler, usable from a layout's onClick attribute.
     */
    public void sync(View v) {
        ShowSync();
    }

    public void goToEventsList(View v) {
        String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");
        String eventId365 = CFunctions.getConfig(getApplicationContext(), "365EventId");
        String eventName365 = CFunctions.getConfig(getApplicationContext(), "365EventName");

        String packageName = getPackageName();
        // A single-event package, whose name contains the current event id, goes back to the
        // launch screen. So does the central app when the "365EventId" event is already current.
        // Otherwise it switches to that event, with alternative content.
        if (packageName.contains(eventId)) {
            Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
            startActivity(intent);
        } else {
            if (mIsChirpECentral && eventId365.equals(eventId)) {
                Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
                startActivity(intent);
            } else {
                startEvent(eventId365, eventName365, true);
            }
        }
    }

    private void startEvent(String eventId, String eventName, boolean showAlternativeContent) {
        // Stored first, so the database check, sync and splash below all work on the new event.
        CFunctions.setConfig(getApplicationContext(), "currentEventID", eventId);
        ChirpEGoogleAnalytics.sendEvent("", "SYNC", "Dashboard", 0, 0, 0, "Dashboard");


        boolean isEventDBFound = A2zApplication.getApp()
                .getChirpEDataHandler(null).databaseExists(getApplicationContext(), eventId);

        if (isEventDBFound) {
            String contactId = CFunctions.getConfig(this, "ContactID");

            boolean isLocalDataSynced = CFunctions.isLocalDataSynced(getApplicationContext());

            // If the event database exists, a logged-in user with unsynced local data, outside
            // alternative content, syncs when online and otherwise goes to the splash screen.
            // Every other case goes straight to the splash screen, and this screen finishes
            // whenever the splash screen is shown.
            if (contactId != null && !contactId.equals("0") && !isLocalDataSynced && !showAlternativeContent) {
                if (CFunctions.IsInternetAvailable(this)) {
                    CFunctions.SyncDatabase(this, false, false);
                } else {
                    this.startSplashActivity(eventId);
                    finish();
                }
            } else {
                this.startSplashActivity(eventId);
                finish();
            }
        } else {

            // Without a local database the event needs a network to register for push and sync;
            // offline, only the network error appears.
            if (CFunctions.IsInternetAvailable(this)) {
                PushNotificationUtil.registerEventForPushNotifications(this);
                CFunctions.SyncDatabase(this, false, false);
            } else {
                CFunctions.ShowNetworkError(this);
            }

        }

    }

    /**
     * The event id goes with the intent; callers decide whether to finish this activity
     * afterwards.
     */
    public void startSplashActivity(String eventId) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("eventId", eventId);
        startActivity(intent);
    }

    /**
     * Each ad view that exists is told the new orientation; a missing one is skipped.
     */
    private void onBannerAdOrientationChanged(int orientation) {
        if (mBannerAdView != null)
            mBannerAdView.onOrientationChanged(orientation);

        if (mActivityBannerAdView != null)
            mActivityBannerAdView.onOrientationChanged(orientation);
    }


    /**
     * Runs only when ads are enabled. If the ads URL for the current event matches the stored one
     * and ads are already loaded, playback resumes. Otherwise the new URL is set and loading
     * starts again, so switching events reloads the ads.
     */
    private void resumeBannerAds() {
        if (AppSettings.get().isAdEnabled()) {
            String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");
            String url = String.format("http://www.event-app.example/EventApp/%s/ads.xml", eventId);
            final int orientation = getResources().getConfiguration().orientation;
            mBannerAdView.setCurrentAdOrientation(orientation);

            if ((url.equals(mBannerAdView.getAdsUrl()) && mBannerAdView.getAds() != null)) {
                mBannerAdView.resume();
            } else {
                mBannerAdView.setAdsUrl(url);
                mBannerAdView.start();
            }
        }
    }

    private void resumeActivityBannerAds() {
        String eventId = CFunctions.getConfig(getApplicationContext(), "currentEventID");
        String url = String.format("http://www.event-app.example/EventApp/%s/ads.xml", eventId);
        final int orientation = getResources().getConfiguration().orientation;
        // Unlike resumeBannerAds, the orientation is set even when ads are disabled.
        mActivityBannerAdView.setCurrentAdOrientation(orientation);

        if (AppSettings.get().isAdEnabled()) {
            if ((url.equals(mActivityBannerAdView.getAdsUrl()) && mActivityBannerAdView.getAds() != null)) {
                mActivityBannerAdView.resume();
            } else {
                mActivityBannerAdView.setAdsUrl(url);
                mActivityBannerAdView.start();
            }
        }
    }


    /**
     * Uses the system's display metrics rather than this activity's resources. At density 2.0,
     * 48dp becomes 96 px.
     */
    public static float dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public void showAttendeeNetworking(final String navText, final int position) {
        String contactId = CFunctions.getContactId(this);
        // A contact id other than "0" counts as logged in: the task fetches the networking URL for
        // that contact, and the result opens through ShowContentPage.
        if (!contactId.equals("0")) {
            GetP2PUrlTask task = new GetP2PUrlTask(this,
                    new IAsyncTaskCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (AppSettings.get().getChirpeEventId().equals("3034")) {
                                // swap the site part of the url for the event's public site url
                                StringBuilder sb = new StringBuilder(result);
                                // For the one event id checked above, everything before
                                // "/Public/MyBriefcase.aspx?" is replaced by the
                                // "PublicSiteUrlv14" setting. So a result of
                                // "X/Public/MyBriefcase.aspx?a=1" with the setting "Y" becomes
                                // "Y/Public/MyBriefcase.aspx?a=1".
                                sb.replace(0, result.indexOf("/Public/MyBriefcase.aspx?"), AppSettings.getStringFromDB("PublicSiteUrlv14"));
                                result = sb.toString();
                            }
                            ShowContentPage(navText, result, position);
                        }

                        @Override
                        public void onError(AsyncTaskError error) {
                            Toast.makeText(getBaseContext(), "Oops! Please retry. ", Toast.LENGTH_LONG).show();
                        }
                    });
            task.execute(contactId);
        } else {
            // The string contains "from=p2p", so ShowContentPage routes it to P2PWebViewActivity
            // even without a login.
            String contentUrl = "http://from=p2p";
            ShowContentPage(navText, contentUrl, position);
        }
    }


    /**
     * Does nothing when the shared clearance already has this value. Otherwise it stores the value
     * and animates the list's top padding from 0 up to it over 300 ms.
     */
    public void setContentTopClearance(int topClearance, final ListView listView) {
        if (mContentTopClearance != topClearance) {

            mContentTopClearance = topClearance;

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Padding is the target times the interpolated time, so a 200 px target gives
                    // 100 px when the interpolated time is 0.5. The animation always starts from
                    // 0, not from the current padding.
                    listView.setPadding(listView.getPaddingLeft(), (int) (mContentTopClearance * interpolatedTime), listView.getPaddingRight(), listView.getPaddingBottom());
                }
            };

            animation.setDuration(300);
            listView.startAnimation(animation);
        }

    }

    /**
     * Sets the padding at once with no animation and updates the shared clearance, so a later
     * setContentTopClearance with the same value does nothing.
     */
    public void setTopClearanceWithoutSlidingTab(int topClearance, ListView listview) {
        mContentTopClearance = topClearance;
        listview.setPadding(listview.getPaddingLeft(), mContentTopClearance, listview.getPaddingRight(), listview.getPaddingBottom());
    }

    private Runnable openDrawerRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs rather than when it is posted, because the drawer
                // may be removed during the delay.
                if (mDrawerLayout != null)
                    mDrawerLayout.openDrawer(GravityCompat.START);
            }
        };
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {


    }

    /**
     * This activity's own drawer listener: each time the drawer opens, it records the current page
     * as the referrer and sends two dashboard analytics events.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        setReferrer(A2zApplication.getApp().getCurrentPage());
        ChirpEGoogleAnalytics.sendEvent("", "DASHBOARD", getClass().getSimpleName(), 0, 0, 0, "");
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "Dashboard", getReferrer2(), "Dashboard", "Load","");
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Same launch pattern as the other drawer screens; ShowShowSpecials below differs only in the
     * target screen.
     */
    private void ShowPressRelease(String navText, int position) {
        Intent myIntent = new Intent(this, PressReleaseActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }

    private void ShowShowSpecials(String navText, int position) {
        Intent myIntent = new Intent(this, ShowSpecialsActivity.class);
        myIntent.putExtra("Referrer", "Dashboard");
        myIntent.putExtra("title", navText);
        myIntent.putExtra("selfNavItemId", position);
        startActivity(myIntent);
        finish();
    }
}
