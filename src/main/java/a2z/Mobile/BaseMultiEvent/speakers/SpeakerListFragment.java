package a2z.Mobile.BaseMultiEvent.speakers;

import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Speaker;
import a2z.Mobile.BaseMultiEvent.ListAdapters.SpeakerListAdapter;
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

public class SpeakerListFragment extends BaseListFragment {
    public static final String TAG = SpeakerListFragment.class.getName();
    private ArrayList<Speaker> speakerList;
    private SpeakerListAdapter adapter;
    private String mReferrer;

    /**
     * Holds the keyword of the last search whose result is shown.
     */
    private String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting empty gives doSearch a previous size of 0 to compare against. The first search
        // always sets an adapter, with a toast when it finds nothing.
        speakerList = new ArrayList<Speaker>();

        doSearch("");

        setHasActionSearchBar(true);

        try {
            // A missing extra leaves mReferrer null; the "EventHome" fallback applies only if
            // reaching the intent throws.
            mReferrer = getActivity().getIntent().getStringExtra("Referrer");
        } catch (NullPointerException e) {
            mReferrer = "EventHome";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        v.setSelected(true);

        // child views are indexed from the first visible row
        View rowView = l.getChildAt(position - l.getFirstVisiblePosition());
        // getChildAt returns null when the tapped row is not among the visible children.
        if (rowView != null) {
            rowView.setSelected(true);
        }
        // Position is used as an index into speakerList, the list the shown adapter was built from.
        Speaker speaker = this.speakerList.get(position);
        Intent myIntent = new Intent(this.getActivity(), SpeakerProfileActivity.class);
        myIntent.putExtra("Referrer", "SpeakerList");
        myIntent.putExtra("SpeakerID", speaker.SpeakerID());
        startActivity(myIntent);
    }

    @Override
    public void doSearch(String keyword) {
        // make sure that the result list is different from the previous, then
        // only show the list
        List<Speaker> prevList = this.speakerList;
        this.speakerList = Speaker.getList(keyword);
        // Only a second empty result keeps the old adapter and keyword.
        if (adapter == null || speakerList.size() != prevList.size() || speakerList.size() > 0) {
            if (this.speakerList.size() == 0) {
                Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_LONG).show();
            }
            adapter = new SpeakerListAdapter(this.getActivity(), 0, this.speakerList);
            this.setListAdapter(adapter);
            // save a reference of the keyword
            this.keyword = keyword;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, not just the first load, so each return to the list is
        // tracked again.
        ChirpEGoogleAnalytics.sendEvent("", "SPEAKER_LIST", "SpeakerList", 0, 0, 0, mReferrer);
        ChirpEAnalytics.trackAnalyticsEvent(getActivity(), "SpeakerList", getReferrer(),
                "SpeakerList", "Load", "");
    }

    @Override
    protected void refresh(final String keyword) {

        // Adapter changes are posted to the UI thread so refresh can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Nothing happens until doSearch has set an adapter. A null keyword is searched as
                // "".
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();

                    if (keyword != null) {
                        adapter = new SpeakerListAdapter(getActivity(), 0, speakerList = Speaker.getList(keyword));
                    }else{
                        adapter = new SpeakerListAdapter(getActivity(), 0, speakerList = Speaker.getList(""));
                    }
                    setListAdapter(adapter);
                }
            }
        });
    }
}
