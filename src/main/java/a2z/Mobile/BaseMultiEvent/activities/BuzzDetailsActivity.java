package a2z.Mobile.BaseMultiEvent.activities;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.fragments.BuzzDetailsFragment;

import android.os.Bundle;

/**
 * Shows one buzz message. The intent's extras (the "buzz" Tweet) become the arguments of the
 * BuzzDetailsFragment that draws it.
 */
public class BuzzDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzz_details);
        if (mActionBar != null && getIntent().getStringExtra("title") == null) {
            mActionBar.setTitle(R.string.buzz_details_title);
        }

        if (savedInstanceState == null) {
            BuzzDetailsFragment fragment = new BuzzDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.buzz_details_container, fragment)
                    .commit();
        }
    }
}
