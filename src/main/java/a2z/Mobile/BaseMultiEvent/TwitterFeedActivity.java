/*
 * Searches Twitter for the event hashtag and lists up to 50 matching tweets. onCreate starts
 * SearchTask at once when a Twitter user is logged in; otherwise it shows the login dialog, whose
 * success callback starts the search. SearchTask runs the query off the main thread and appends
 * the results to mTweets. mTweets is both the list TweetAdapter shows and the list onItemClick
 * reads by position. A tap copies the tweet's fields into extras for
 * TwitterViewTweetDetailsActivity.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Utils.TwitterUtils;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.ActionBarListActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * The tweets that carry the event's hashtag (setting EventTwitterHashTag). Twitter's search needs
 * a signed-in user, so the login dialog comes first when nobody is. A tap opens the tweet.
 */
public class TwitterFeedActivity extends ActionBarListActivity {

    private static final String TAG = "TwitterFeedActivity";

    /**
     * Row positions and mTweets indexes line up only because TweetAdapter is built on this same
     * list.
     */
    private final ArrayList<Status> mTweets = new ArrayList<Status>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateAdView();
        // The activity itself handles taps, through onItemClick below.
        getListView().setOnItemClickListener(this);

        if (TwitterUtils.isTwitterUserLoggedIn(this)) {
            new SearchTask().execute(AppSettings.get().getTwitterHashTag());
        } else {
            // The callback URI is built from the package name plus "feed". Only onSuccess starts a
            // search, so if the login never completes, the list stays empty.
            TwitterUtils.showTwitterLoginDialog(this, "oauth://" + getPackageName() + "/" + "feed",
                    new TwitterUtils.OnCompletedInterface() {
                        @Override
                        public void onSuccess() {
                            new SearchTask().execute(AppSettings.get().getTwitterHashTag());
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Status tweet = mTweets.get(position);
        Intent intent = new Intent(this, TwitterViewTweetDetailsActivity.class);
        intent.putExtra("Referrer", "TwitterFeed");
        intent.putExtra("from_user_name", tweet.getUser().getName());
        intent.putExtra("from_user", tweet.getUser().getScreenName());
        intent.putExtra("text", tweet.getText());
        intent.putExtra("profile_image_url", tweet.getUser().getProfileImageURL());
        // The time is wrapped in the "/Date(millis)/" form that the details screen's pattern reads
        // back. For example, 1400000000000 ms becomes "/Date(1400000000000)/".
        intent.putExtra("created_at", "/Date(" + tweet.getCreatedAt().getTime() + ")/");
        // Both ids travel as strings; the details screen reads id_str with getString and passes it
        // to every TwitterUtils call.
        intent.putExtra("from_user_id_str", String.valueOf(tweet.getUser().getId()));
        intent.putExtra("id_str", String.valueOf(tweet.getId()));
        intent.putExtra("isRetweeted", tweet.isRetweeted());
        intent.putExtra("isFavorited", tweet.isFavorited());
        startActivity(intent);
    }

    private class SearchTask extends AsyncTask<String, Void, List<Status>> {

        @Override
        protected List<twitter4j.Status> doInBackground(String... hashTag) {
            try {
                // hashTag[0] is the single argument given to execute(), and count(50) caps the
                // results at 50. A TwitterException is logged and turned into null for
                // onPostExecute.
                return A2zApplication.getApp().getTwitter().search(new Query(hashTag[0]).count(50)).getTweets();
            } catch (TwitterException e) {
                Log.e(TAG, "Twitter search failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<twitter4j.Status> tweets) {
            // Null means the search failed: a toast is shown and the list is left untouched.
            if (tweets == null) {
                Toast.makeText(TwitterFeedActivity.this, R.string.twitter_action_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            mTweets.addAll(tweets);
            // The tweets are appended before the adapter is set, so the new adapter sees them all.
            setListAdapter(new TweetAdapter(TwitterFeedActivity.this, mTweets));
        }
    }

    /** Rows of text and "@author", in the twitter_feed layout. */
    private static class TweetAdapter extends ArrayAdapter<Status> {

        TweetAdapter(Context context, List<Status> tweets) {
            // The layout id passed here is unused, because getView inflates twitter_feed itself.
            super(context, R.layout.twitter_feed, tweets);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.twitter_feed, parent, false);
            }
            Status tweet = getItem(position);
            ((TextView) v.findViewById(R.id.twitter_content)).setText(tweet.getText());
            ((TextView) v.findViewById(R.id.twitter_author)).setText("@" + tweet.getUser().getScreenName());
            return v;
        }
    }
}
