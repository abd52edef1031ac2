package a2z.Mobile.BaseMultiEvent.exhibitors;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The exhibitors screen. Opened with a "category" extra (from the category list) it lists that
 * category's exhibitors. Otherwise it lists all exhibitors, and a menu item switches between that
 * list and the exhibitor categories.
 */
public class ExhibitorListActivity extends BaseDrawerActivity {

    private static final String TAG_LIST = "exhibitors";
    private static final String TAG_CATEGORIES = "categories";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);

        String category = getIntent().getStringExtra("category");
        if (category != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(category);
        }
        if (savedInstanceState == null) {
            if (category == null) {
                Fragment categories = new ExhibitorCategoryListFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.list_container, new ExhibitorListFragment(), TAG_LIST)
                        .add(R.id.list_container, categories, TAG_CATEGORIES)
                        .hide(categories)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.list_container, new ExhibitorListFragment(), TAG_LIST)
                        .commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        Fragment categories = getSupportFragmentManager().findFragmentByTag(TAG_CATEGORIES);
        if (categories != null) {
            menu.add(Menu.NONE, R.id.exhibitor_list_switch_menu_item, Menu.NONE,
                    categories.isHidden() ? R.string.exhibitors_by_category : R.string.exhibitors_all);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exhibitor_list_switch_menu_item) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment list = fm.findFragmentByTag(TAG_LIST);
            Fragment categories = fm.findFragmentByTag(TAG_CATEGORIES);
            if (categories.isHidden()) {
                fm.beginTransaction().hide(list).show(categories).commit();
            } else {
                fm.beginTransaction().hide(categories).show(list).commit();
            }
            fm.executePendingTransactions();
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
