/*
 * Hosts the show-specials list fragment under a drawer screen and lets the toolbar menu re-sort
 * it. Each sort choice updates the toolbar subtitle and asks the fragment to search again with a
 * null keyword. The fragment then reuses its saved keyword, so only the order column changes.
 */
package a2z.Mobile.BaseMultiEvent.showspecials;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class ShowSpecialsActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_specials);

        // The toolbar may be absent, so the subtitle is set only when it exists; company order
        // matches the fragment's own default column, ExhibitorName.
        if (getActionBarToolbar() != null) {
            getActionBarToolbar().setSubtitleTextAppearance(this, R.style.ToolBarSubtitle);
            // by default
            getActionBarToolbar().setSubtitle(R.string.action_sort_company);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_specials, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Returning here skips the superclass handler, while the two sort cases below break
            // and fall through to it.
            case R.id.action_sort:
                // do nothing
                return true;
            case R.id.action_sort_company:
                if (getActionBarToolbar() != null) {
                    getActionBarToolbar().setSubtitle(R.string.action_sort_company);

                    // call fragment to refresh with order by column
                    final ShowSpecialsListFragment fragment = (ShowSpecialsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentShowSpecials);
                    // Passing null keeps the current filter: after a search for a keyword,
                    // choosing company order lists the same matches sorted by ExhibitorName.
                    fragment.doSearch(null, "ExhibitorName");
                }
                break;
            case R.id.action_sort_title:
                if (getActionBarToolbar() != null) {
                    getActionBarToolbar().setSubtitle(R.string.action_sort_ss_title);

                    // call fragment to refresh with order by column
                    final ShowSpecialsListFragment fragment = (ShowSpecialsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentShowSpecials);
                    fragment.doSearch(null, "SSTitle");
                }
                break;
        }


        return super.onOptionsItemSelected(item);
    }
}
