/*
 * Puts SpeakerListFragment into list_container, but only on first creation. After recreation the
 * fragment manager restores the fragment itself.
 */
package a2z.Mobile.BaseMultiEvent.speakers;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.os.Bundle;

/** The speakers screen: hosts the searchable SpeakerListFragment. */
public class SpeakerListActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_container, new SpeakerListFragment())
                    .commit();
        }
    }
}
