/*
 * List fragment that loads show specials matching a keyword, sorted by a chosen column, into its
 * list. The first search runs in onCreate from the launching intent. Later calls from the host
 * activity re-sort while keeping the last non-empty keyword.
 */
package a2z.Mobile.BaseMultiEvent.showspecials;

import a2z.Mobile.BaseMultiEvent.Classes.ShowSpecials;
import a2z.Mobile.BaseMultiEvent.ListAdapters.ShowSpecialsListAdapter;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class ShowSpecialsListFragment extends BaseListFragment {
    private boolean showMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent without extras, or with extras lacking keyword, ends up searching with null,
        // which falls back to the saved keyword.
        Bundle extras = this.getActivity().getIntent().getExtras();
        if (extras != null) {
            String keyword = extras.getString("keyword");
            doSearch(keyword);
        } else {
            doSearch(null);
        }

        // The action search bar is shown unless the launcher passes showMenu as false.
        showMenu = this.getActivity().getIntent().getBooleanExtra("showMenu", true);
        setHasActionSearchBar(showMenu);

    }

    @Override
    protected void refresh(String keyword) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object selectedObject = l.getAdapter().getItem(position);
        Toast.makeText(getActivity(), ((ShowSpecials) selectedObject).getSSTitle(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void doSearch(String keyword) {
        doSearch(keyword, "ExhibitorName");
    }
    protected void doSearch(@Nullable String keyword, @ShowSpecials.SortByColumn String orderByColumn) {
        // TextUtils.isEmpty treats null and the empty string alike, so neither replaces the saved
        // keyword. For example, doSearch("", "SSTitle") reruns the previous filter ordered by
        // title.
        if (!TextUtils.isEmpty(keyword)) {
            mSavedSearch = keyword;
        } else {
            // use the saved keyword instead, in case it was null passed
            keyword = mSavedSearch;
        }
        List<ShowSpecials> showSpecials = ShowSpecials.getShowSpecials(keyword,orderByColumn);
        this.setListAdapter(new ShowSpecialsListAdapter(getActivity(), showSpecials));
    }
}
