/*
 * Lists exhibitors found by keyword or by product category, with the choice made from the
 * launching intent's extras, and opens an exhibitor's profile by booth id when its row is tapped.
 * Both load paths end in setAdapter, which builds an adapter that reports expo-plan add and remove
 * actions back to this fragment. Those callbacks update the exhibitor and log the action to three
 * analytics sinks, after first flushing any pending search event. The load analytics event is
 * named after whichever category id was set.
 */
package a2z.Mobile.BaseMultiEvent.exhibitors;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.ListAdapters.ExhibitorListAdapter;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.Toast;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.util.ArrayList;

/**
 * Registered with each adapter as the listener, so that expo-plan actions on a row reach
 * addToExpoPlan and removeFromExpoPlan here.
 */
public class ExhibitorListFragment extends BaseListFragment implements ExhibitorListAdapter.OnExhibitorItemInteractionListener {
    public static final String TAG = ExhibitorListFragment.class.getName();
    ExhibitorListAdapter adapter;

    private int prodCatID;
    private int subProdCatID;
    private boolean showMenu;
    private int mSavedPosition;
    private int mSavedScroll;

    /**
     * Target top padding of the list, starting at 0.
     */
    private int mContentTopClearance = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getActivity().getIntent().getExtras();
        // With no extras, no load starts and the list gets no adapter. A null "category" selects a
        // keyword search, and the keyword is passed on even when it is null.
        if (extras != null) {
            String keyword = extras.getString("keyword");
            String category = extras.getString("category");
            if (category == null) {
                doSearch(keyword);
            } else {
                doSearchByCategory(extras);
            }
        }

        showMenu = getActivity().getIntent().getBooleanExtra("showMenu", true);
        setHasActionSearchBar(showMenu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setContentTopClearance(int clearance) {
        // Animates only when the value changes. interpolatedTime runs from 0 to 1, so the top
        // padding grows from 0 toward the new value over 300 ms, whatever the padding was before.
        // For example, a clearance of 120 gives 60 at the halfway point.
        if (mContentTopClearance != clearance) {
            mContentTopClearance = clearance;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    getListView().setPadding(getListView().getPaddingLeft(),
                            (int) (mContentTopClearance * interpolatedTime),
                            getListView().getPaddingRight(),
                            getListView().getPaddingBottom()
                            );
                }
            };
            animation.setDuration(300);
            getListView().startAnimation(animation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            trackAnalyticsLoadEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        trackAnalyticsSearchEventIfNeeded();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            trackAnalyticsLoadEvent();
        } else {
            trackAnalyticsSearchEventIfNeeded();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        mSavedPosition = position;
        mSavedScroll = v.getScrollY();

        v.setSelected(true);
        // Visible children are indexed from the first visible row, so the position is offset. For
        // example, position 7 with first visible 5 gives child 2, and a row off screen gives null.
        View rowView = l.getChildAt(position - l.getFirstVisiblePosition());
        if (rowView != null) {
            rowView.setSelected(true);
            mSavedScroll = rowView.getScrollY();
        }
        Exhibitor exhibitor = (Exhibitor) l.getAdapter().getItem(position);
        goToEbooth(exhibitor);
    }

    @Override
    public void doSearch(final String keyword) {
        // Saved in the inherited field that the search analytics event reads.
        mSavedSearch = keyword;
        Tasks.executeInBackground(getActivity(), new BackgroundWork<ArrayList<Exhibitor>>(){
            @Override
            public ArrayList<Exhibitor> doInBackground() throws Exception {
                return Exhibitor.getList(keyword);
            }
        },new Completion<ArrayList<Exhibitor>>() {
            @Override
            public void onSuccess(Context context, ArrayList<Exhibitor> result) {
                // A null result leaves the current adapter in place. An empty list shows a toast
                // and replaces the rows with nothing.
                if (result != null) {
                    if (result.size() == 0 && getActivity() != null) {
                        Toast.makeText(getActivity(),
                                        "No Results Found", Toast.LENGTH_LONG
                        ).show();
                    }
                    setAdapter(result);
                }
            }
            @Override
            public void onError(Context context, Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void doSearchByCategory(final Bundle extras) {
        try {
            // An id that is missing or unreadable becomes 0, which the background work treats as
            // not set.
            prodCatID = extras.getInt("ProdCatID");
        } catch (Exception e) {
            prodCatID = 0;
        }
        try {
            subProdCatID = extras.getInt("SubProdCatID");
        } catch (Exception e) {
            subProdCatID = 0;
        }
        Tasks.executeInBackground(getActivity(), new BackgroundWork<ArrayList<Exhibitor>>() {
            @Override
            public ArrayList<Exhibitor> doInBackground() throws Exception {
                ArrayList<Exhibitor> exhibitors;
                // ProdCatID wins over SubProdCatID. When both are 0, every exhibitor is loaded
                // with an empty keyword and mSavedSearch is left unchanged.
                if (prodCatID > 0) {
                    mSavedSearch = extras.getString("keyword");
                    exhibitors = Exhibitor.getListByProductCategory(
                            prodCatID, extras.getString("keyword"));
                } else if (subProdCatID > 0) {
                    mSavedSearch = extras.getString("keyword");
                    exhibitors = Exhibitor
                            .getListBySubProductCategory(subProdCatID, extras
                                    .getString("keyword"));
                } else {
                    exhibitors = Exhibitor.getList("");
                }
                return exhibitors;
            }
        }, new Completion<ArrayList<Exhibitor>>(){
            @Override
            public void onSuccess(Context context, ArrayList<Exhibitor> result) {
                // Unlike doSearch, this path shows no toast for an empty result and hands the
                // result straight to setAdapter.
                setAdapter(result);
            }

            @Override
            public void onError(Context context, Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setAdapter(ArrayList<Exhibitor> exhibitors) {
        // Skipped when the fragment has no activity, so late results are dropped. The adapter
        // receives this fragment as its listener and "ExhibitorList" as its source label.
        if (getActivity() != null) {
            adapter = new ExhibitorListAdapter(getActivity(), exhibitors, getReferrer(), this, "ExhibitorList");
            setListAdapter(adapter);
        }
    }

    public void goToEbooth(Exhibitor exhibitor) {
        Intent myIntent = new Intent(getActivity(), ExhibitorProfileActivity.class);
        // The profile activity is keyed by BoothID and told it was opened from the exhibitor list.
        myIntent.putExtra("BoothID", exhibitor.BoothID());
        myIntent.putExtra("Referrer", "ExhibitorList");
        startActivity(myIntent);
    }

    @Override
    protected void refresh(String keyword) {
        // A refresh always runs a keyword search, so any category filter from the launching intent
        // is dropped.
        doSearch(keyword);
    }

    private void trackAnalyticsLoadEvent() {
        // The page name carries the category id. For example, prodCatID 42 gives
        // "ExhibitorSearch?ProdCatID=42"; with no category it is plain "ExhibitorList".
        if (prodCatID > 0) {
            ChirpEAnalytics.trackAnalyticsEvent(getActivity(), String.format("%s?%s=%s", "ExhibitorSearch", "ProdCatID", this.prodCatID), getReferrer(), "ExhibitorSearch", "Load", "");
        } else if (subProdCatID > 0) {
            ChirpEAnalytics.trackAnalyticsEvent(getActivity(), String.format("%s?%s=%s", "ExhibitorSearch", "SubProdCatID", this.subProdCatID), getReferrer(), "ExhibitorSearch", "Load", "");
        } else {
            ChirpEAnalytics.trackAnalyticsEvent(getActivity(), "ExhibitorList", getReferrer(), "ExhibitorList", "Load", "");
        }
    }

    protected void trackAnalyticsSearchEventIfNeeded() {
        // The event is sent only when isSearchValid() passes, while
        // updateSearchValueForAnalytics() runs in every case.
        if (isSearchValid()) {
            ChirpEGoogleAnalytics.sendEvent(mSavedSearch, "EXHIBITOR_SEARCH", "ExhibitorList", 0, 0, 0, "ExhibitorList");
            ChirpEAnalytics.trackAnalyticsEvent(getActivity(), String.format("%s?%s=%s", "ExhibitorSearch", "Keyword", mSavedSearch), getReferrer(), "ExhibitorSearch", "Load", mSavedSearch);
        }
        updateSearchValueForAnalytics();
    }

    @Override
    public void addToExpoPlan(Exhibitor exhibitor) {
        // Flushing a pending search first means that search is logged ahead of the expo-plan
        // action it led to.
        trackAnalyticsSearchEventIfNeeded();
        exhibitor.addToExpoPlan();
        // The change is logged to three analytics sinks, keyed by the booth and company ids.
        Analytics.AddToExpoPlan(exhibitor.BoothID(), exhibitor.CoID(), getReferrer());
        ChirpEGoogleAnalytics.addToExpoPlan("ExhibitorList", exhibitor.BoothID(), exhibitor.CoID(), TAG);
        ChirpEAnalytics.trackAnalyticsEvent(getActivity().getApplicationContext(), String.format("%s?%s=%s", "ExhibitorSearch", "BoothID", exhibitor.BoothID().toString()), getReferrer(), "ExhibitorSearch", "AddToExpoPlan", "" + exhibitor.BoothID());
    }

    @Override
    public void removeFromExpoPlan(Exhibitor exhibitor) {
        // The same ordering as addToExpoPlan: the pending search event is sent before the removal
        // is logged.
        trackAnalyticsSearchEventIfNeeded();
        exhibitor.removeFromExpoPlan();
        Analytics.RemoveFromExpoPlan(exhibitor.BoothID(), exhibitor.CoID(), getReferrer());
        // Removal is reported through the generic sendEvent with booth and company ids in its
        // numeric slots, while the add path has its own addToExpoPlan call.
        ChirpEGoogleAnalytics.sendEvent("(null)", "REMOVEFROMEXPOPLAN", "ExhibitorList", exhibitor.BoothID(), exhibitor.CoID(), 0, "ExhibitorList");
        ChirpEAnalytics.trackAnalyticsEvent(getActivity().getApplicationContext(), String.format("%s?%s=%s", "ExhibitorSearch", "BoothID", exhibitor.BoothID().toString()), getReferrer(), "ExhibitorSearch", "RemoveFromExpoPlan", "" + exhibitor.BoothID());
    }
}
