/*
 * Lists the event's tracks by name and opens the schedule of the one tapped. loadTracks runs once
 * in onCreate. It fills two lists, mTrackIds and mTrackNames, from the local Tracks table. The
 * list view shows mTrackNames, and a tap uses its position to pick the id and name passed to
 * ScheduleActivity. Both lists must keep the same order and length.
 */
package a2z.Mobile.BaseMultiEvent.schedule;

import a2z.Mobile.BaseMultiEvent.Classes.DataHandler;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's session tracks. Tapping one opens the schedule of that track (ScheduleActivity with
 * TrackID and TrackName).
 */
public class TrackListActivity extends BaseDrawerActivity {

    /**
     * mTrackIds and mTrackNames are parallel: index i in both refers to the same row of the query.
     * The adapter wraps mTrackNames itself.
     */
    private final List<Integer> mTrackIds = new ArrayList<Integer>();
    private final List<String> mTrackNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);

        // The tracks are loaded before the adapter is built, so the list is complete when it first
        // shows.
        loadTracks();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTrackNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TrackListActivity.this, ScheduleActivity.class);
                // The list's positions follow mTrackNames, so the same index gives the matching
                // id.
                intent.putExtra("TrackID", mTrackIds.get(position).intValue());
                intent.putExtra("TrackName", mTrackNames.get(position));
                // The track name is sent both as TrackName and as the screen title.
                intent.putExtra("title", mTrackNames.get(position));
                intent.putExtra("Referrer", "TrackList");
                startActivity(intent);
            }
        });
        ((FrameLayout) findViewById(R.id.list_container)).addView(listView);
    }

    private void loadTracks() {
        DataHandler objDataHandler = A2zApplication.getApp().getChirpEDataHandler(null);
        try {
            // DISTINCT works on the id and name together, so one TrackID stored with two names
            // gives two rows. The rows are sorted by name.
            Cursor cursor = objDataHandler.executeSql("SELECT DISTINCT TrackID, TrackName FROM Tracks ORDER BY TrackName");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        mTrackIds.add(cursor.getInt(0));
                        mTrackNames.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } finally {
            // The finally block closes the data handler even when the query throws.
            objDataHandler.close();
        }
    }
}
