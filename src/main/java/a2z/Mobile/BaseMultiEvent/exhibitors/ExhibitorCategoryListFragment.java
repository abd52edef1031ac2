/*
 * Shows exhibitor product categories matching a keyword and opens the exhibitor list for the
 * tapped category. doSearch records the keyword, loads the categories in the background and
 * installs a new adapter once they arrive. A tap builds an intent that carries either the
 * top-level category or the subcategory, together with the current keyword. Analytics run on the
 * fragment's visibility: a load event when it is resumed or shown, and a search event when it is
 * paused or hidden.
 */
package a2z.Mobile.BaseMultiEvent.exhibitors;

import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.ExhibitorCategory;
import a2z.Mobile.BaseMultiEvent.ListAdapters.ExhibitorCategoryListAdapter;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.util.ArrayList;

public class ExhibitorCategoryListFragment extends BaseListFragment {
    public static final String TAG = ExhibitorCategoryListFragment.class.getName();
    private ExhibitorCategoryListAdapter adapter;
    /**
     * Taken from the host activity's intent extra, defaulting to true, and used to decide whether
     * the action search bar appears.
     */
    private boolean showMenu;

    /**
     * The last keyword passed to doSearch, starting empty. It is forwarded as the "keyword" extra
     * when a category opens, and it is the label of the search analytics event.
     */
    private String mKeyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initial load uses an empty keyword. It starts before showMenu is read, because it
        // depends only on getActivity().
        doSearch("");
        showMenu = getActivity().getIntent().getBooleanExtra("showMenu", true);
        setHasActionSearchBar(showMenu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the load event here. It reports through onHiddenChanged(false)
        // when it is shown, so one appearance is not counted twice.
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        v.setSelected(true);
        // getChildAt indexes only the visible rows, so the adapter position is offset by the first
        // visible position. For example, position 12 with first visible 10 gives child 2; a row
        // off screen gives null.
        View rowView = l.getChildAt(position - l.getFirstVisiblePosition());
        if (rowView != null) {
            rowView.setSelected(true);
        }

        ExhibitorCategory category = (ExhibitorCategory) l.getAdapter()
                .getItem(position);
        startExhibitorListActivity(category);
    }

    private void startExhibitorListActivity(ExhibitorCategory category) {
        Intent myIntent = new Intent(getActivity(),
                ExhibitorListActivity.class);
        // A SubProdCatID of 0 marks a top-level category. The "category" extra is set on both
        // branches, and ExhibitorListFragment checks it for non-null to choose a category search
        // over a keyword search.
        if (category.SubProdCatID() == 0) {
            myIntent.putExtra("ProdCatID", category.ProdCatID());
            myIntent.putExtra("ProdCatName", category.ProdCatName());
            myIntent.putExtra("category", category.ProdCatName());
        } else {
            myIntent.putExtra("SubProdCatID", category.SubProdCatID());
            myIntent.putExtra("SubProdCatName", category.SubProdCatName());
            myIntent.putExtra("category", category.SubProdCatName());
        }
        // The opened list hides its search bar.
        myIntent.putExtra("showMenu", false);
        myIntent.putExtra("keyword", mKeyword);
        startActivity(myIntent);
    }

    @Override
    protected void refresh(String keyword) {
    }

    @Override
    public void doSearch(final String keyword) {
        // Stored before the query runs, so it holds the requested keyword even when the query
        // fails.
        mKeyword = keyword;
        Tasks.executeInBackground(getActivity(),
                new BackgroundWork<ArrayList<ExhibitorCategory>>() {
                    @Override
                    public ArrayList<ExhibitorCategory> doInBackground() throws Exception {
                        return ExhibitorCategory.getList(keyword);
                    }
                }, new Completion<ArrayList<ExhibitorCategory>>() {
                    @Override
                    public void onSuccess(Context context,
                                          ArrayList<ExhibitorCategory> result) {
                        // An empty result shows the toast and still installs an adapter over the
                        // empty list, which clears earlier rows. The getActivity() checks cover a
                        // fragment that detached while the work ran.
                        if (result.size() == 0 && getActivity() != null) {
                            Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_LONG)
                                    .show();
                        }

                        if (getActivity() != null) {
                            adapter = new ExhibitorCategoryListAdapter(getActivity(), result);
                            setListAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(Context context, Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void trackAnalyticsLoadEvent() {
            // Reports the category list load with fixed labels and no keyword.
            ChirpEGoogleAnalytics.sendEvent("", "PRODUCTCATEGORYLIST", "PRODUCTCATEGORYLIST", 0, 0, 0, "EXHIBITOR_LIST");
            ChirpEAnalytics.trackAnalyticsEvent(getActivity(), "ProductCategoryList", A2zApplication.getApp().getReferrer(), "ProductCategoryList", "Load", "");
    }

    protected void trackAnalyticsSearchEventIfNeeded() {
        // A search event is sent only when isSearchValid() passes, while
        // updateSearchValueForAnalytics() runs in every case.
        if (isSearchValid()) {
            ChirpEGoogleAnalytics.sendEvent(mKeyword, "PRODUCTCATEGORYSEARCH", "ExhibitorList", 0, 0, 0, "ExhibitorList");
            ChirpEAnalytics.trackAnalyticsEvent(getActivity(), String.format("%s?%s=%s", "ProductCategorySearch", "Keyword", mKeyword), getReferrer(), "ProductCategorySearch", "Load", mKeyword);
        }
        updateSearchValueForAnalytics();
    }
}
