/*
 * Shows the user's favourite sessions in a list built in code and placed into list_container. Each
 * onResume redraws the list from local data through showItinerary. For a logged-in user, onCreate
 * also runs Session.syncItinerary on a background thread through nanotasks and redraws once it
 * ends, whether it succeeded or failed. mListView is the one piece of state shared by onCreate,
 * the sync completion and showItinerary.
 */
package a2z.Mobile.BaseMultiEvent.planner;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.ListAdapters.SessionListAdapter;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.util.ArrayList;

/**
 * "My Itinerary": the sessions marked as favourites, in time order. For a logged-in user the
 * itinerary is synced with the back end first (additions and removals sent, the server's
 * favourites and registrations taken in), then the list is shown again. Tap -> session details.
 */
public class PlannerActivity extends BaseDrawerActivity {

    /**
     * Created in onCreate, which runs before onResume, so showItinerary always finds it set.
     */
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);
        // The "Mode" extra becomes the title only when there is an action bar and no "title" extra
        // was passed.
        if (getSupportActionBar() != null && getIntent().getStringExtra("title") == null
                && getIntent().getStringExtra("Mode") != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("Mode"));
        }

        mListView = new ListView(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Session session = (Session) parent.getItemAtPosition(position);
                // A row whose session has SessionID 0 does nothing when tapped.
                if (session.SessionID() != 0) {
                    Intent intent = new Intent(PlannerActivity.this, SessionDetailActivity.class);
                    intent.putExtra("SessionID", session.SessionID());
                    intent.putExtra("Referrer", "Planner");
                    startActivity(intent);
                }
            }
        });
        ((FrameLayout) findViewById(R.id.list_container)).addView(mListView);

        // Logged-out users get no sync; their list is only the local itinerary shown by onResume.
        if (CFunctions.isUserLoggedIn(this)) {
            Tasks.executeInBackground(this, new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() throws Exception {
                    Session.syncItinerary(PlannerActivity.this);
                    return null;
                }
            }, new Completion<Void>() {
                @Override
                public void onSuccess(Context context, Void result) {
                    showItinerary();
                }

                @Override
                public void onError(Context context, Exception e) {
                    // A failed sync still redraws the local itinerary, and the exception is not
                    // shown to the user.
                    showItinerary();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showItinerary();
    }

    /**
     * A new adapter is built from Session.getItinerary() on each call, so the list shows whatever
     * is stored at that moment. It does not matter whether onResume or the sync completion calls
     * it first.
     */
    private void showItinerary() {
        ArrayList<Session> sessions = Session.getItinerary();
        mListView.setAdapter(new SessionListAdapter(this, 0, sessions, "Planner"));
    }
}
