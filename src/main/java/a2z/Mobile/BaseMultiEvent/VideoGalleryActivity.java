/*
 * The activity builds a ListView in code and places it in the host layout's list container. A
 * nanotasks background job gathers the media of every exhibitor's booth, and on completion the
 * list gets an adapter with the result. Tapping an item hands its ExternalAssetURL to any app that
 * handles an ACTION_VIEW intent, and a toast says so when none does.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.MediaLibrary;
import a2z.Mobile.BaseMultiEvent.ListAdapters.MediaLibraryListAdapter;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.util.ArrayList;

/**
 * The videos of the event's exhibitors, with title and thumbnail; tapping one plays it in the
 * device's player.
 */
public class VideoGalleryActivity extends BaseDrawerActivity {

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_host);

        // The list is created in code and added to list_container, not inflated from the layout.
        mListView = new ListView(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaLibrary video = (MediaLibrary) parent.getItemAtPosition(position);
                try {
                    // Any installed app that accepts the URL may handle it; if none does, the
                    // catch below shows a toast in place of a crash.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.ExternalAssetURL())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(VideoGalleryActivity.this, "No application found to play this video.", Toast.LENGTH_LONG).show();
                }
            }
        });
        ((FrameLayout) findViewById(R.id.list_container)).addView(mListView);

        Tasks.executeInBackground(this, new BackgroundWork<ArrayList<MediaLibrary>>() {
            @Override
            public ArrayList<MediaLibrary> doInBackground() throws Exception {
                ArrayList<MediaLibrary> videos = new ArrayList<MediaLibrary>();
                // One query runs per exhibitor, and each booth's videos are added in turn, so
                // videos from the same booth sit together in exhibitor order.
                for (Exhibitor exhibitor : Exhibitor.getList("")) {
                    videos.addAll(MediaLibrary.getListByBoothID(exhibitor.BoothID(), true));
                }
                return videos;
            }
        }, new Completion<ArrayList<MediaLibrary>>() {
            @Override
            public void onSuccess(Context context, ArrayList<MediaLibrary> result) {
                // An empty result still gets an adapter below, so the list is set either way and
                // the toast only adds a message.
                if (result.size() == 0) {
                    Toast.makeText(context, "No Results Found", Toast.LENGTH_LONG).show();
                }
                mListView.setAdapter(new MediaLibraryListAdapter(context, result));
            }

            @Override
            public void onError(Context context, Exception e) {
                // An exception from any exhibitor's query ends the whole job here; its message is
                // shown as it is, and the list gets no adapter.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
