package a2z.Mobile.BaseMultiEvent.base;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.NavigationActivity;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.RecentTasksStyler;
import a2z.Mobile.BaseMultiEvent.activities.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.lang.reflect.Field;

/**
 * Base class for Activities in the multi-event driven app.
 * <p/>
 * All Activities for the application should inherit from this class. Inheriting activities should inflate their view in the
 * onCreate method and implement any action bar extensions in an onCreateOptionsMenu method.
 */
public class BaseActivity extends AppCompatActivity {

    protected int mThemeColor;
    protected ActionBar mActionBar;
    protected Toolbar mToolbar;
    /**
     * Stays null when the application has no event palette. The two color state lists below then
     * stay null too.
     */
    Palette.Swatch colorSwatch;
    ColorStateList colorStateListButton;
    ColorStateList colorStateListImage;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mThemeColor = AppSettings.get().getThemeColor(getApplicationContext());
        // Style our entry in the recent tasks list.
        RecentTasksStyler.styleRecentTasksEntry(this);

        // setStatusBarColor exists only from API 21. It needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // set and the translucent status flag cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor((darkerColor(mThemeColor)));
        }

        // Each activity instance starts with a null swatch, so this always runs once per onCreate.
        if (colorSwatch == null) {
            setPalette();
            setColorStates();
        }

    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        // getActionBarToolbar also registers the toolbar as the support action bar, which init
        // needs before it calls getSupportActionBar.
        if (getActionBarToolbar() != null) {
            getActionBarToolbar().setBackgroundColor(AppSettings.get().getThemeColor(this));

        }

        // Subclasses rely on mActionBar and the copied URI extras being ready as soon as
        // setContentView returns.
        init();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // Each time this screen resumes, the application's current page becomes the referrer.
        super.onResume();

        //Store the page
        this.setReferrer(A2zApplication.getApp().getCurrentPage());

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // add a home icon
        try {
            // If this is not the default activity
            if (!getClass().equals(Class.forName(Navigation.getDefaultName()))) {
                // The home item is added only when this class is not the one named by
                // Navigation.getDefaultName. If that name does not resolve, returning false means
                // no menu is shown.
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.home_menu, menu);
                menu.findItem(R.id.home_menu_item).setIcon(
                        new IconDrawable(this, Iconify.IconValue.fa_home).colorRes(R.color.white).actionBarSize());
            }
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                try {
                    // A missing parent or missing metadata throws inside this block, and the catch
                    // falls back to back navigation.
                    Intent upIntent = NavUtils.getParentActivityIntent(this);

                    // Read the parent screen name from the manifest's <activity>
                    // metadata
                    ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    String parentScreenName = activityInfo.metaData.getString("PARENT_SCREEN_NAME");
                    upIntent.putExtra("title", parentScreenName);
                    upIntent.putExtra("selfNavItemId", Navigation.getItemIdforItem(parentScreenName));

                    // Launched with an action other than MAIN, for example from a VIEW intent, so
                    // a fresh back stack is built instead of navigating up in the current task.
                    if (shouldUpRecreateTask(this, upIntent)) {
                        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                        finish();
                    } else {
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                } catch (Exception e) {
                    // Fall back to the back navigation
                    onBackPressed();
                }
                break;
            case R.id.home_menu_item:
                // Respond to the action bar's home button
                goHome();
                break;
        }

        // Reports every item as handled, including ids not listed above.
        return true;
    }

    /**
     * Default home behavior.
     */
    protected void goHome() {
        // For a 365 event this always goes to NavigationActivity. Otherwise nothing happens when
        // this is already MainActivity.
        if (AppSettings.get().getIs365Event()) {
            Intent myIntent = new Intent(this, NavigationActivity.class);
            startActivity(myIntent);
            finish();
        } else {
            if (!(this instanceof MainActivity)) {
                Intent myIntent = Navigation.getDefault(this, "HomeButton");
                // Check if they want to open the nav drawer when they hit Home
                if (AppSettings.getAppSettings().isHomeOpenNavDrawer()) {
                    myIntent.putExtra("openNavDrawer", true);
                }
                startActivity(myIntent);
                finish();
            }
        }
    }

    /**
     * Display the overflow button in the ActionBar even on devices with a permanent menu key.
     */
    private void displayActionBarOverflow() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Setting this private field to false makes the overflow button show even on devices
            // with a menu key. Any reflection failure is ignored and the device default stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            // We'll just live with the ActionBar overflow button
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Goes back and stores the current page as the referrer.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //Store the page
        String currentPage = A2zApplication.getApp().getCurrentPage();
        // Runs after super.onBackPressed, which may already have finished this activity.
        setReferrer(currentPage);

    }

    public String getReferrer2() {
        return A2zApplication.getApp().getReferrer();
    }

    public void setReferrer(String referrer) {
        A2zApplication.getApp().setReferrer(referrer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void init() {
        displayActionBarOverflow();

        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);


            // A "title" extra overrides the action bar title. A subclass that sets a title after
            // setContentView overrides it in turn.
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getString("title") != null) {
                mActionBar.setTitle(getIntent().getExtras().getString("title"));
            }


        }

        // Copy the query parameters of the intent's data URI into the extras
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();

            // Values that parse as int are stored as int extras and all others as strings. For
            // example, "?id=7&name=ab" gives id=7 as an int and name="ab". "007" becomes 7, and
            // values beyond int range stay strings.
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);

                try {
                    int intValue = Integer.valueOf(value);
                    getIntent().putExtra(key, intValue);
                } catch (NumberFormatException e) {
                    getIntent().putExtra(key, value);
                }

            }
        }
    }

    protected Toolbar getActionBarToolbar() {
        // The toolbar is cached only once found, and it becomes the support action bar just once.
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
            }
        }

        return mToolbar;
    }

    public boolean shouldUpRecreateTask(Activity activity, Intent targetIntent) {
        String intentAction = activity.getIntent().getAction();
        // A null action or MAIN (a launcher start) gives false; any other action gives true.
        return intentAction != null && !intentAction.equals(Intent.ACTION_MAIN);
    }

    /**
     * this method darkens a color by scaling its value component to 80%.
     * it is useful for making status bar the same color but a little darker
     *
     * @param color : Rgb color integer
     */

    private int darkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Example: pure red #FF0000 (h 0, s 1, v 1) becomes v 0.8, which is #CC0000.
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }

    private void setPalette() {
        Palette mastheadImagePalette = A2zApplication.getApp().getmEventPalette();
        // With no event palette the swatch stays null.
        if (mastheadImagePalette != null) {
            //these if conditions define the order that the swatches will be checked against.
            // first one has been set as the more dominant and progressively get less dominant
            if (mastheadImagePalette.getVibrantSwatch() != null) {
                colorSwatch = mastheadImagePalette.getVibrantSwatch();
            } else if (mastheadImagePalette.getDarkVibrantSwatch() != null) {
                colorSwatch = mastheadImagePalette.getDarkVibrantSwatch();
            } else if (mastheadImagePalette.getLightVibrantSwatch() != null) {
                colorSwatch = mastheadImagePalette.getLightVibrantSwatch();
            } else if (mastheadImagePalette.getDarkMutedSwatch() != null) {
                colorSwatch = mastheadImagePalette.getDarkMutedSwatch();
            } else if (mastheadImagePalette.getMutedSwatch() != null) {
                colorSwatch = mastheadImagePalette.getMutedSwatch();
            } else if (mastheadImagePalette.getLightMutedSwatch() != null) {
                colorSwatch = mastheadImagePalette.getLightMutedSwatch();
            }
        }
    }

    private void setColorStates() {
        if (getColorSwatch() != null) {
            //this creates array of colors for selected option for button states and tint.
            colorStateListButton = new ColorStateList(
                    new int[][]{
                            new int[0]
                    },
                    new int[]{
                            getColorSwatch().getRgb()
                    }
            );
            //this creates array of colors for selected option for image states and tint.
            colorStateListImage = new ColorStateList(
                    new int[][]{
                            new int[0]
                    },
                    new int[]{
                            getColorSwatch().getBodyTextColor()
                    }
            );
        }
    }

    public Palette.Swatch getColorSwatch() {
        return colorSwatch;
    }

    public ColorStateList getColorStateListButton() {
        return colorStateListButton;
    }

    public ColorStateList getColorStateListImage() {
        return colorStateListImage;
    }

}
