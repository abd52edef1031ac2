/*
 * Shows sessions in a ViewPager of SessionListFragment pages under a title strip. When the intent
 * carries a TrackID above zero there is a single page for that track. Otherwise there is one page
 * per session date, in the order SessionDate.getList() returns them. Each page is titled with its
 * session date, or with the track name when the date is null or empty. The options menu offers a
 * help dialog and a track filter that opens TrackListActivity, and onResume logs a load event to
 * both analytics services every time the screen returns.
 */
package a2z.Mobile.BaseMultiEvent.schedule;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.Classes.SessionDate;
import a2z.Mobile.BaseMultiEvent.ListAdapters.SessionListAdapter;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleActivity extends BaseDrawerActivity {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private PagerTitleStrip mPagerTitleStrip;

    private String keyword = "";
    private ArrayList<Session> sessionList = null;
    private SessionListAdapter sessionListAdapter = null;
    private Integer sessionDateID;
    private String sessionDate;

    /**
     * Zero, the default when the extra is missing, selects the per-date layout; the value also
     * decides which analytics event onResume sends.
     */
    private int mTrackID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragment state is restored, so
        // the pages are always built fresh below.
        super.onCreate(null);
        setContentView(R.layout.activity_schedule);
        onCreateAdView();

        Bundle extras = getIntent().getExtras();
        mTrackID = extras.getInt("TrackID", 0);
        String track = extras.getString("TrackName");

        // Create the adapter: one page for the chosen track, or one page per session date.

        if (mTrackID > 0) {
            List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
            fragments.add(SessionListFragment.newInstance(mTrackID, track, false));
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments);
        } else {
            // An empty date list gives a pager with no pages.
            final List<SessionDate> sessionDates = SessionDate.getList();
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), getFragments(sessionDates));
        }

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerTitleStrip = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        mPagerTitleStrip.setBackgroundColor(AppSettings.get().getThemeColor(this));
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SessionListFragment fragment = (SessionListFragment) mSectionsPagerAdapter.getItem(position);

                String title = (fragment.getSessionDate() != null && !fragment.getSessionDate().equals("")) ? fragment.getSessionDate() : fragment.getTrack();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both events are sent on every resume, so coming back from TrackListActivity logs another
        // load.
        ChirpEGoogleAnalytics.sendEvent("", "SESSION_SEARCH", "SessionList", 0, 0, 0, "SessionList");

        if (mTrackID > 0) {
            // With mTrackID 7 this logs SessionSearch?TrackID=7 with the label 7; without a track
            // it logs SessionList with an empty label.
            ChirpEAnalytics.trackAnalyticsEvent(this, String.format("%s?%s=%s", "SessionSearch", "TrackID", String.valueOf(mTrackID)), getReferrer2(), "SessionSearch", "Load", String.valueOf(mTrackID));
        } else {
            ChirpEAnalytics.trackAnalyticsEvent(this, "SessionList", getReferrer2(), "SessionList", "Load", "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.help_menu_item:
                DialogUtils.HelpDialog(this, "- Quick Tips -", "sessionlist");
                break;
            case R.id.filter_by_track_menu_item:
                filterByTrack();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        // true is returned for every item, including those passed on to super, so each selection
        // counts as handled here.
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * This list is filled in full before the adapter is made; the adapter hands out these
         * instances and never creates fragments itself.
         */
        private List<BaseListFragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, final List<BaseListFragment> fragmentList) {
            super(fm);

            fragments = fragmentList;
        }

        /**
         * FragmentPagerAdapter asks for a page only when it holds no fragment for that position
         * yet, and this returns the instance built in onCreate rather than a new one.
         */
        @Override
        public BaseListFragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The cast holds because both paths in onCreate fill the list only with
            // SessionListFragment instances.
            SessionListFragment fragment = (SessionListFragment) fragments.get(position);

            return ((fragment.getSessionDate() != null && !fragment.getSessionDate().equals("")) ? fragment.getSessionDate() : fragment.getTrack());
        }
    }

    protected List<BaseListFragment> getFragments(final List<SessionDate> sessionDates) {
        List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

        for (SessionDate sessionDate : sessionDates) {
            // Pages keep the list's order, so page index n shows the n-th entry of sessionDates.
            fragments.add(SessionListFragment.newInstance(sessionDate.SessionDateID(), sessionDate.Name(), true));
        }

        return fragments;
    }

    private void filterByTrack()
    {
        Intent myIntent = new Intent(getApplicationContext(), TrackListActivity.class);
        // The referrer SessionList matches the name this screen uses for its own analytics events.
        myIntent.putExtra("Referrer", "SessionList");
        startActivityForResult(myIntent, 0);
    }
}
