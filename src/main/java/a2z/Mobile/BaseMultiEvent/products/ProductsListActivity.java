package a2z.Mobile.BaseMultiEvent.products;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.os.Bundle;

/**
 * The products screen: hosts ProductsListFragment, which reads the extras "keyword", "prodtypeid"
 * and "showMenu" of this screen's intent.
 */
public class ProductsListActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_container, new ProductsListFragment())
                    .commit();
        }
    }
}
