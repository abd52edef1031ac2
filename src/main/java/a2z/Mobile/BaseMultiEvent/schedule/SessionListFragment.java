/*
 * Lists the sessions of one date page or one track page. newInstance stores the id, the name and a
 * flag saying which kind of page it is in the fragment's arguments. Every method reads those
 * arguments instead of fields. onCreate loads the page with doSearch(""), and searches and refresh
 * go through doSearch as well. doSearch uses the flag to choose the Session query and sets a new
 * adapter each time. getSessionDate and getTrack give the name to whichever of the two kinds
 * matches.
 */
package a2z.Mobile.BaseMultiEvent.schedule;

import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.ListAdapters.SessionListAdapter;
import a2z.Mobile.BaseMultiEvent.base.BaseListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * One page of the schedule: the sessions of one session date, or of one track, in time order.
 * Searching filters the page; tapping a session opens its details.
 */
public class SessionListFragment extends BaseListFragment {

    /**
     * These argument keys are shared by newInstance and every reader, so they must stay in step.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_NAME = "name";
    private static final String ARG_IS_DATE_PAGE = "isDatePage";

    /**
     * @param id         a SessionDateID when isDatePage, otherwise a TrackID
     * @param name       the session date's or the track's name, shown as the page title
     */
    public static SessionListFragment newInstance(int id, String name, boolean isDatePage) {
        SessionListFragment fragment = new SessionListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_NAME, name);
        args.putBoolean(ARG_IS_DATE_PAGE, isDatePage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasActionSearchBar(true);
        // The first load passes an empty keyword, so an empty page shows no toast.
        doSearch("");
    }

    public String getSessionDate() {
        // For example, a date page named "Tuesday" gives "Tuesday" here and "" from getTrack. A
        // track page gives the reverse.
        return getArguments().getBoolean(ARG_IS_DATE_PAGE) ? getArguments().getString(ARG_NAME) : "";
    }

    public String getTrack() {
        return getArguments().getBoolean(ARG_IS_DATE_PAGE) ? "" : getArguments().getString(ARG_NAME);
    }

    @Override
    protected void doSearch(String keyword) {
        mSavedSearch = keyword;
        // A null keyword is treated as "", so both queries get a string and the toast check below
        // works.
        String term = keyword == null ? "" : keyword;
        int id = getArguments().getInt(ARG_ID);
        ArrayList<Session> sessions = getArguments().getBoolean(ARG_IS_DATE_PAGE)
                ? Session.getListBySessionDate(term, id)
                : Session.getListByTrack(term, id);
        // "No Results Found" appears only when a non-empty search matches nothing.
        if (sessions.size() == 0 && !term.equals("")) {
            Toast.makeText(getActivity(), "No Results Found", Toast.LENGTH_LONG).show();
        }
        setListAdapter(new SessionListAdapter(getActivity(), 0, sessions, "SessionList"));
    }

    @Override
    protected void refresh(String keyword) {
        doSearch(keyword);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter is the SessionListAdapter set by the last doSearch, so the position matches
        // the filtered list.
        Session session = (Session) l.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), SessionDetailActivity.class);
        intent.putExtra("SessionID", session.SessionID());
        intent.putExtra("Referrer", "SessionList");
        startActivity(intent);
    }
}
