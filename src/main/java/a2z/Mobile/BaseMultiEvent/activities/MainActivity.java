package a2z.Mobile.BaseMultiEvent.activities;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.callbacks.OnListEventListener;
import a2z.Mobile.BaseMultiEvent.fragments.LiveFeedFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * The live event feed screen: hosts the LiveFeedFragment. A hint shows when a tweet arrives and
 * hides when the list is back at its top; tapping it scrolls the list to the top.
 */
public class MainActivity extends BaseDrawerActivity implements
        LiveFeedFragment.OnLiveFeedFragmentEventListener, OnListEventListener {

    private View mNewTweetsHint;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNewTweetsHint = findViewById(R.id.new_tweets_hint);
        mNewTweetsHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListView != null) {
                    mListView.smoothScrollToPosition(0);
                }
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.live_feed_container, LiveFeedFragment.newInstance(null, null))
                    .commit();
        }
    }

    @Override
    public void onListViewLoaded(ListView listView) {
        mListView = listView;
    }

    /**
     * Called from the hub's thread.
     */
    @Override
    public void onTweetAdded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewTweetsHint.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onScrollToTop() {
        mNewTweetsHint.setVisibility(View.GONE);
    }
}
