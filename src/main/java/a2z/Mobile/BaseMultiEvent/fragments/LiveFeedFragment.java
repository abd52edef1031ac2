/*
 * Keeps a live list of tweets for the configured event, fed by a SignalR hub. onCreateView builds
 * the list and, when a server URL is set, opens a HubConnection, joins the event group, loads the
 * cached tweets and subscribes to pushed "addTweet" messages. Each payload is decompressed, parsed
 * by Gson into a TweetDTO and put into tweetsAdapter on the UI thread. The adapter is created with
 * the first tweet that arrives. onStop stops the connection and onResume starts it again. A tapped
 * tweet opens the tweet detail activity, and its result writes the favourite and retweet flags
 * back onto that tweet. The host activity must implement both listener interfaces.
 */
package a2z.Mobile.BaseMultiEvent.fragments;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.TweetDTO;
import a2z.Mobile.BaseMultiEvent.ListAdapters.TweetListAdapter;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.TwitterViewTweetDetailsActivity;
import a2z.Mobile.BaseMultiEvent.Utils.LogUtils;
import a2z.Mobile.BaseMultiEvent.Utils.ZipUtils;
import a2z.Mobile.BaseMultiEvent.Views.BlockingListView;
import a2z.Mobile.BaseMultiEvent.callbacks.OnListEventListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.Subscription;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LiveFeedFragment.OnLiveFeedFragmentEventListener} interface
 * to handle interaction events.
 * Use the {@link LiveFeedFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class LiveFeedFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(LiveFeedFragment.class);

    /**
     * Lock held by both the cached-tweets callback and the "addTweet" handler, so their
     * check-then-create of tweetsAdapter cannot interleave. Because it is static, every instance
     * of this fragment shares it.
     */
    private static Object mSync = new Object();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Matched in onActivityResult to recognise the result from the tweet detail activity.
     */
    public static final int REQUEST_CODE_TWEET_DETAILS = 76;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. The network callbacks check it for null, since they
     * can run after detach.
     */
    private OnLiveFeedFragmentEventListener mListener;
    private OnListEventListener mListListener;
    private BlockingListView mListView;
    /**
     * Both values are static finals, read once when the class is initialised, so later changes in
     * AppSettings are not seen. An empty URL turns the live feed off.
     */
    private static final String SERVER_URL = AppSettings.get().getLiveFeedUrl();
    private static final String GROUP_NAME = AppSettings.get().getChirpeEventId();
    private TweetListAdapter tweetsAdapter;
    /**
     * The tweet most recently tapped. It is kept so onActivityResult can update the same object
     * the adapter is showing.
     */
    private TweetDTO mSelectedTweet;
    private ProgressBar mTweetsLoadingBar;

    HubConnection connection;
    private HubProxy mHubProxy;
    /**
     * True only after onStop has stopped an existing connection. onResume uses it to decide
     * whether to restart.
     */
    private boolean mConnectionStopped;

    /**
     * A connection stopped in onStop starts again here and joins the event's group again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after creation the flag is still false, so nothing happens here;
        // onCreateView starts that connection. A restart only rejoins the group and does not ask
        // for the cached tweets again.
        if (mConnectionStopped) {
            mConnectionStopped = false;
            connection.start().done(new Action<Void>() {
                @Override
                public void run(Void obj) throws Exception {
                    mHubProxy.invoke("JoinGroup", GROUP_NAME);
                }
            });
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static LiveFeedFragment newInstance(String param1, String param2) {
        LiveFeedFragment fragment = new LiveFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveFeedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD(TAG, "Creating LiveFeed Fragment");
        // Parameters come from newInstance. A fragment made with the plain constructor has no
        // arguments and leaves both null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_live_feed, container, false);
        mListView = (BlockingListView) v.findViewById(R.id.tweet_list);
        mTweetsLoadingBar = (ProgressBar) v.findViewById(R.id.loadingTweetsPBar);
        // A null divider draws the rows with no separator between them.
        mListView.setDivider(null);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // Notify any listeners that the view has been successfully loaded
        mListListener.onListViewLoaded(mListView);

        // Registers the Android platform component with the SignalR client before any
        // HubConnection is built. This runs again every time the view is created.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        // With an empty URL, connection stays null. onStop then skips stopping and leaves
        // mConnectionStopped false, so onResume never tries a restart.
        if (!SERVER_URL.isEmpty()) {


            connection = new HubConnection(SERVER_URL);

            HubProxy proxy = connection.createHubProxy("LiveEventFeed");
            mHubProxy = proxy;

            // Connection errors are only logged. Nothing here retries or reports them to the user.
            connection.error(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {
                    Log.e("SignalR Proxy", error.toString());
                    error.printStackTrace(System.err);
                }
            });

            connection.connected(new Runnable() {
                @Override
                public void run() {
                    System.out.println("CONNECTED");
                }
            });

            // The three steps are chained through done callbacks, so the group is joined only once
            // the connection is up, and the cache is requested only after the join completes.
            connection.start().done(new Action<Void>() {
                @Override
                public void run(Void obj) throws Exception {
                    proxy.invoke("JoinGroup", GROUP_NAME).done(new Action<Void>() {
                        @Override
                        public void run(Void obj) throws Exception {
                            // The hub returns an array of strings. Each one is a compressed JSON
                            // tweet that is decompressed and parsed on its own.
                            proxy.invoke(String[].class, "GetCachedTweets", GROUP_NAME).done(new Action<String[]>() {

                                @Override
                                public void run(String[] json) throws Exception {
                                    synchronized (mSync) {
                                        System.out.println("Number of cached tweets: " + Integer.toString(json.length));
                                        for (String tweetJSONString : json) {

                                            tweetJSONString = ZipUtils.decompress(tweetJSONString);

                                            Gson gson = new Gson();
                                            final TweetDTO tweet = gson.fromJson(tweetJSONString, TweetDTO.class);

                                            // The adapter is assigned here, on the callback
                                            // thread, under the lock. Runnables sent from this
                                            // thread through runOnUiThread run in order, so
                                            // setListAdapter is done before any later
                                            // addTweetAndSaveScrollPosition reads the list. For
                                            // example, with three cached tweets the first builds
                                            // the adapter and the other two go through
                                            // addTweetAndSaveScrollPosition.
                                            if (tweetsAdapter == null) {
                                                List<TweetDTO> tweets = new ArrayList<TweetDTO>();
                                                tweets.add(0, tweet);
                                                tweetsAdapter = new TweetListAdapter(getActivity(), tweets);

                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setListAdapter(tweetsAdapter);
                                                    }
                                                });
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        addTweetAndSaveScrollPosition(tweet);
                                                    }
                                                });
                                            }
                                        }

                                        // One final UI step after the loop notifies the adapter
                                        // and then swaps the progress bar for the list. With an
                                        // empty cache the adapter is still null, so the bar stays
                                        // until the first pushed tweet arrives.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tweetsAdapter != null) {
                                                    tweetsAdapter.notifyDataSetChanged();
                                                    mListView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mTweetsLoadingBar.setVisibility(View.GONE);
                                                            mListView.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            });


            // The subscription is registered right after start is called, not inside its done
            // callback. Only the first element of each "addTweet" payload is used.
            Subscription addTweetReceived = proxy.subscribe("addTweet");

            addTweetReceived.addReceivedHandler(new Action<JsonElement[]>() {
                @Override
                public void run(JsonElement[] jsonElements) throws Exception {
                    synchronized (mSync) {
                        if (jsonElements.length > 0) {
                            String jsonString;
                            try {

                                // The listener is told before decoding, so it hears about a tweet
                                // even when decompress then throws.
                                if (mListener != null) {
                                    mListener.onTweetAdded();
                                }

                                jsonString = ZipUtils.decompress(jsonElements[0].getAsString());
                                Gson gson = new Gson();
                                final TweetDTO tweet = gson.fromJson(jsonString, TweetDTO.class);

                                if (tweetsAdapter == null) {
                                    List<TweetDTO> tweets = new ArrayList<TweetDTO>();
                                    tweets.add(0, tweet);
                                    tweetsAdapter = new TweetListAdapter(getActivity(), tweets);
                                    // The UI update is skipped when the fragment has no activity
                                    // at the time the message arrives.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setListAdapter(tweetsAdapter);
                                                // The first pushed tweet shows the list and hides
                                                // the loading bar directly, because no separate
                                                // final step follows in this path.
                                                mTweetsLoadingBar.setVisibility(View.GONE);
                                                mListView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                addTweetAndSaveScrollPosition(tweet);
                                                tweetsAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onTweetAdded();
        }
    }

    /**
     * Stops the live connection on every stop; onResume starts it again.
     */
    @Override public void onStop()
    {
        super.onStop();
        try
        {
            if (connection != null)
                connection.stop();
            // The flag is set only when a connection exists. If stop throws, this line is skipped,
            // the flag keeps its old value, and onResume acts on that value.
            mConnectionStopped = connection != null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Each cast fails fast at attach time with a ClassCastException naming the activity.
            mListener = (OnLiveFeedFragmentEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        try {
            mListListener = (OnListEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only mListener is cleared. mListListener keeps its reference to the activity.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Go to the tweet page for this item but only if there are actual items in the adapter
        if(tweetsAdapter.getCount() != 0)
        {
            // The position indexes straight into the adapter's items.
            mSelectedTweet = tweetsAdapter.getItem(position);

            Intent intent = new Intent(getActivity(), TwitterViewTweetDetailsActivity.class);
            // The tweet's fields travel as string and boolean extras. The isFavorited and
            // isRetweeted keys are the same ones onActivityResult reads back.
            Bundle b = new Bundle();
            b.putString("Referrer", "TwitterFeed");
            b.putString("from_user_name", mSelectedTweet.getCreator().getName());
            b.putString("from_user", mSelectedTweet.getCreator().getScreenName());
            b.putString("text", mSelectedTweet.getText());
            b.putString("profile_image_url", mSelectedTweet.getCreator().getProfileImageUrl());
            b.putString("created_at", mSelectedTweet.getCreationDate());
            b.putString("from_user_id_str", mSelectedTweet.getCreator().getIdStr());
            b.putString("id_str", mSelectedTweet.getIdString());
            b.putBoolean("isRetweeted", mSelectedTweet.isRetweeted());
            b.putBoolean("isFavorited", mSelectedTweet.isFavorite());
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_CODE_TWEET_DETAILS);
        }
    }

    public boolean canScrollUp(){
        if(mListView == null){
            LogUtils.LOGD(TAG, "mListView null in scroll");
        }
        // Returns true in every case. A null list view is only logged.
        return true;
    }

    /**
     * Adds a tweet without moving the rows the user is looking at. It records the first visible
     * position and that row's pixel top, adds the tweet, then after layout selects the position
     * shifted by the number of rows added, at the same offset. Example: first visible 5, top -20,
     * one tweet added gives delta 1 and setSelectionFromTop(6, -20). It must run on the UI thread
     * after the adapter is set on the list.
     */
    public void addTweetAndSaveScrollPosition(final TweetDTO tweet){
        final int startCount = tweetsAdapter.getCount();
        int scrolledToIndex = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        int topOffset;

        // With no child views (the list is empty or not laid out yet), the offset is taken as 0.
        if (v == null) { topOffset = 0; }
        else { topOffset = v.getTop(); }

        // Layout blocking is switched on before the add and switched off only inside the posted
        // runnable, once the selection has been restored.
        mListView.setBlockLayoutChildren(true);

        tweetsAdapter.addToTop(tweet);
        // The shift is measured from the change in count, not assumed to be one.
        final int delta = tweetsAdapter.getCount() - startCount;

        final int finalTopOffset = topOffset;
        final int finalScrollToIndex = scrolledToIndex + delta;
        getListView().post(new Runnable() {
            @Override public void run() {
                try {
                    // If setSelectionFromTop throws IllegalStateException, the line after it is
                    // skipped and the list stays in blocking mode.
                    getListView().setSelectionFromTop(finalScrollToIndex, finalTopOffset);
                    mListView.setBlockLayoutChildren(false);
                } catch (IllegalStateException e) {
                    // The list view may no longer be shown; there is no scroll position to restore.
                    return;
                }
            }
        });
    }

    public BlockingListView getListView(){
        return mListView;
    }

    public void setListAdapter(ArrayAdapter listAdapter){
        getListView().setAdapter(listAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {/* do nothing */}

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on every onScroll call where the first item is visible and sits flush with the
        // top, so it can repeat while the list stays there.
        if(firstVisibleItem == 0 && listIsAtTop() && mListener != null) {
            mListener.onScrollToTop();
        }
    }

    private boolean listIsAtTop() {
        // An empty list counts as being at the top. Otherwise the first child's top edge must be
        // exactly 0.
        return getListView().getChildCount() == 0 || getListView().getChildAt(0).getTop() == 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled detail screen leaves the tweet unchanged. A
        // missing extra reads as false.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_TWEET_DETAILS:
                    boolean isFavorited = data.getBooleanExtra("isFavorited", false);
                    boolean isRetweeted = data.getBooleanExtra("isRetweeted", false);

                    if(mSelectedTweet!= null){
                        mSelectedTweet.setFavorite(isFavorited);
                        mSelectedTweet.setRetweeted(isRetweeted);
                    }
                    // Notifying the adapter redraws the row with the updated flags.
                    tweetsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnLiveFeedFragmentEventListener {
        /**
         * Called for each pushed tweet (cached tweets do not trigger it) and from onButtonPressed.
         * onScrollToTop comes from onScroll.
         */
        public void onTweetAdded();
        public void onScrollToTop();
    }

}
