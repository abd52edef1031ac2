/*
 * The activity adds PressReleaseListFragment to list_container, and the fragment does all the
 * work. The fragment loads its rows through doSearch: once with a null keyword at creation, and
 * again through refresh for each search. Every load stores the keyword in mSavedSearch and sets a
 * new ArrayAdapter that draws two-line rows. A tap reads the release back from the list's adapter
 * and shows it in full in an AlertDialog.
 */
package a2z.Mobile.BaseMultiEvent.pressrelease;

import a2z.Mobile.BaseMultiEvent.Classes.PressRelease;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The event's press releases: a searchable list (title, exhibitor and date); tapping one shows the
 * whole release.
 */
public class PressReleaseActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.list_container, new PressReleaseListFragment())
                    .commit();
        }
    }

    public static class PressReleaseListFragment extends BaseListFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasActionSearchBar(true);
            // The first load runs in onCreate with a null keyword, so mSavedSearch also starts as
            // null.
            doSearch(null);
        }

        @Override
        protected void doSearch(String keyword) {
            mSavedSearch = keyword;
            List<PressRelease> releases = PressRelease.getPressReleases(keyword, PressRelease.EXHIBITORNAME_COLUMN_NAME);
            // The resource id 0 is never used to inflate anything, because getView inflates its
            // own layout.
            setListAdapter(new ArrayAdapter<PressRelease>(getActivity(), 0, releases) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused when given; otherwise the platform's two-line item
                    // layout is inflated.
                    View v = convertView != null ? convertView : LayoutInflater.from(getContext())
                            .inflate(android.R.layout.simple_list_item_2, parent, false);
                    PressRelease release = getItem(position);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(release.getPRTitle());
                    ((TextView) v.findViewById(android.R.id.text2)).setText(
                            release.getExhibitorName() + "  " + release.getPRDate());
                    return v;
                }
            });
        }

        @Override
        protected void refresh(String keyword) {
            doSearch(keyword);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            // The adapter is the ArrayAdapter set by the last doSearch, so the position matches
            // the filtered list.
            PressRelease release = (PressRelease) l.getAdapter().getItem(position);
            // The OK button has no listener, so it only dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(release.getPRTitle())
                    .setMessage(release.getExhibitorName() + " (Booth: " + release.getBoothLabel() + ")\n"
                            + release.getPRDate() + "\n\n" + release.getPRBody())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
