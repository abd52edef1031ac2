/*
 * Lists the sessions and exhibitors that carry a saved note in one ListView, built in code and
 * placed into list_container. onCreate attaches the click routing once, and onResume rebuilds the
 * list and adapter each time the screen comes back. Items are a mix of Session and Exhibitor
 * objects, and instanceof checks decide both the row text and the screen a tap opens. Sessions
 * come first, then exhibitors in the order Exhibitor.getList("") returns them.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.Session;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;
import a2z.Mobile.BaseMultiEvent.schedule.SessionDetailActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes: the sessions and then the exhibitors that have a saved note, each with its
 * note. Tap -> that session's details or that exhibitor's profile.
 */
public class MyNotesActivity extends BaseDrawerActivity {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);

        // onResume uses mListView, so it must be created here; it goes into list_container only
        // after its click listener is set.
        mListView = new ListView(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                Intent intent;
                // Anything that is not a Session is cast to Exhibitor, which holds only because
                // onResume adds nothing but those two types.
                if (item instanceof Session) {
                    intent = new Intent(MyNotesActivity.this, SessionDetailActivity.class);
                    intent.putExtra("SessionID", ((Session) item).SessionID());
                } else {
                    intent = new Intent(MyNotesActivity.this, ExhibitorProfileActivity.class);
                    intent.putExtra("BoothID", ((Exhibitor) item).BoothID());
                }
                // Tells the opened screen that it was reached from the notes list.
                intent.putExtra("Referrer", "MyNotes");
                startActivity(intent);
            }
        });
        ((FrameLayout) findViewById(R.id.list_container)).addView(mListView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notes may have been changed on the screen just left, so the list is read again.
        List<Object> items = new ArrayList<Object>();
        // Sessions are pre-filtered by their query; exhibitors are filtered below, keeping only
        // those whose note is neither null nor empty.
        items.addAll(Session.getSessionListWithSavedNotes());
        for (Exhibitor exhibitor : Exhibitor.getList("")) {
            if (!TextUtils.isEmpty(exhibitor.SavedNote())) {
                items.add(exhibitor);
            }
        }
        // A new adapter replaces the old one on every resume; resource 0 is passed because getView
        // inflates simple_list_item_2 itself.
        mListView.setAdapter(new ArrayAdapter<Object>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                Object item = getItem(position);
                // Both kinds share the two-line row: text1 gets the session title or exhibitor
                // name, and text2 gets the note.
                boolean isSession = item instanceof Session;
                ((TextView) v.findViewById(android.R.id.text1)).setText(isSession
                        ? ((Session) item).Title() : ((Exhibitor) item).ExhibitorName());
                ((TextView) v.findViewById(android.R.id.text2)).setText(isSession
                        ? ((Session) item).SavedNote() : ((Exhibitor) item).SavedNote());
                return v;
            }
        });
    }
}
