/*
 * Shows a list of products filled either by a product type id or by a keyword, both read from the
 * host activity's intent, and opens a product's details screen when a row is tapped. onCreate
 * picks which search runs: a non-zero type id wins over the keyword. doSearch,
 * doSearchByProductType and refresh each replace productsList and set the list's adapter from it.
 * Analytics follow visibility: becoming visible logs a load event, and pausing or being hidden may
 * log the saved search term, depending on the base class's search checks.
 */
package a2z.Mobile.BaseMultiEvent.products;

import a2z.Mobile.BaseMultiEvent.Classes.Product;
import a2z.Mobile.BaseMultiEvent.ListAdapters.ProductsListAdapter;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ProductsListFragment extends BaseListFragment
{
    public static final String TAG = ProductsListFragment.class.getName();

    private ProductsListAdapter adapter;
    private List<Product> productsList;
    private String keyword;
    /**
     * Zero means no type filter, so onCreate falls back to the keyword search; trackAnalytics tags
     * its event with the id only when it is above zero.
     */
    private long mProductTypeId;

    private boolean showMenu=true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        keyword = this.getActivity().getIntent().getExtras().getString("keyword");
        mProductTypeId = this.getActivity().getIntent().getExtras().getInt("prodtypeid");

        // This starts as an empty list rather than null, so the first doSearchByProductType call
        // can read prevList.size() before any result exists.
        productsList = new ArrayList<Product>();

        showMenu = this.getActivity().getIntent().getBooleanExtra("showMenu",true);
        this.setHasActionSearchBar(showMenu);

        if(mProductTypeId!=0)
            doSearchByProductType(mProductTypeId);
        else
            doSearch(keyword);
    }


    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs for a hidden fragment; that fragment logs its load later, in
        // onHiddenChanged, once it is shown.
        if (!isHidden()) {
            trackAnalytics();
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
            trackAnalytics();
        } else {
            trackAnalyticsSearchEventIfNeeded();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // position is looked up directly in productsList, so the rows shown must be in the same
        // order as this list.
        Product product = productsList.get(position);

        Intent myIntent = new Intent(getActivity(), ProductDetailsActivity.class);
        myIntent.putExtra("productId", product.getProductId());
        startActivity(myIntent);
    }

    public void doSearch(String keyword)
    {
        List<Product> prevList = productsList;

        // mSavedSearch is the term that trackAnalyticsSearchEventIfNeeded later reports.
        mSavedSearch = keyword;
        productsList = Product.getList(keyword);
        
        // The first result, or one other than the last, rebuilds the adapter. An empty result also
        // shows a toast.
        if(adapter == null || !productsList.equals(prevList))
        {
            if (productsList.size() == 0)
                Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_LONG).show();

            adapter = new ProductsListAdapter(getActivity(), productsList);
            setListAdapter(adapter);
        }
    }


    private void doSearchByProductType(long productTypeId){
        List<Product> prevList = productsList;

        productsList = getProductListByType(productTypeId);

        // Only the sizes are compared: a new result with as many products as the last one, say 5
        // and 5, leaves the adapter untouched. On the first call adapter is null, so the adapter
        // is always built.
        if(adapter == null || productsList.size() != prevList.size())
        {
           //if 0 result, pop up a window to tell user no object show
           if (productsList.size() == 0) {
               Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_LONG).show();
           }

           if (adapter != null)
           {

               // An existing adapter is refilled in place rather than replaced.
               adapter.clear();
               adapter.addAll(productsList);
           }
           else
           {
               adapter = new ProductsListAdapter(getActivity(), productsList);
           }

           adapter.notifyDataSetChanged();

           setListAdapter(adapter);
        }
    }

    private List<Product> getProductListByType(long productTypeId){

        return Product.getListByProductTypeId(productTypeId);

    }


    protected void refresh(String keyword)
    {
        // Unlike doSearch, this always builds a new adapter, shows no toast for an empty result
        // and leaves mSavedSearch unchanged.
        this.keyword = keyword;

        productsList = Product.getList(this.keyword);
        adapter = new ProductsListAdapter(getActivity(), productsList);
        setListAdapter(adapter);
    }

    private void trackAnalytics() {

        if (mProductTypeId > 0) {

            // With mProductTypeId 12 this logs the page ProductList?ProdCatTypeID=12 with the
            // label 12.
            ChirpEAnalytics.trackAnalyticsEvent(getActivity().getApplicationContext(), String.format("%s?%s=%s", "ProductList", "ProdCatTypeID", String.valueOf(mProductTypeId)), getReferrer(), "ProductList", "Load", String.valueOf(mProductTypeId));

        } else {

            ChirpEAnalytics.trackAnalyticsEvent(getActivity().getApplicationContext(), "ProductList", getReferrer(), "ProductList", "Load", "");

        }
    }

    private void trackAnalyticsSearchEventIfNeeded() {
        if (isSearchValid()) {
            // With a saved search of pump this logs ProductList?Keyword=pump under the action
            // ProductSearch.
            ChirpEAnalytics.trackAnalyticsEvent(getActivity().getApplicationContext(), String.format("%s?%s=%s", "ProductList", "Keyword", mSavedSearch) , getReferrer(), "ProductList", "ProductSearch", mSavedSearch);
        }
        updateSearchValueForAnalytics();
    }
}
