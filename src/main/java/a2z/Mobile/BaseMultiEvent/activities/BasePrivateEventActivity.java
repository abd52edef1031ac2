package a2z.Mobile.BaseMultiEvent.activities;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;

import android.os.Bundle;
import android.view.Menu;

/**
 * Base of the screens a private event shows before anyone is logged in. Started with the boolean
 * extra "a2z.Mobile.BaseMultiEvent.isPrivateEvent", the screen keeps the drawer, the home button
 * and the menu shut while the config "ContactID" is "0"; refreshPrivateEventUI opens them again
 * once somebody logs in (and shuts them after a logout).
 */
public abstract class BasePrivateEventActivity extends BaseDrawerActivity {

    public static final String EXTRA_IS_PRIVATE_EVENT = "a2z.Mobile.BaseMultiEvent.isPrivateEvent";

    protected boolean mIsPrivateEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsPrivateEvent = getIntent().getBooleanExtra(EXTRA_IS_PRIVATE_EVENT, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        refreshPrivateEventUI();
    }

    private boolean isLocked() {
        return mIsPrivateEvent && "0".equals(CFunctions.getContactId(this));
    }

    /**
     * Shuts or opens the navigation to match the login state.
     */
    public void refreshPrivateEventUI() {
        boolean locked = isLocked();
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(locked ? android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(!locked);
        }
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(!locked);
            mActionBar.setDisplayHomeAsUpEnabled(!locked);
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return !isLocked() && super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void goHome() {
        if (!isLocked()) {
            super.goHome();
        }
    }
}
