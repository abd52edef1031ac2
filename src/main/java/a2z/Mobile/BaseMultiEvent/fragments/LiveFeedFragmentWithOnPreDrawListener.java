/*
 * Shows a live tweet feed that arrives over a SignalR hub connection. onCreateView inflates the
 * list, opens a HubConnection, subscribes the addTweet handler, and once the connection has
 * started asks for the cached tweets of GROUP_NAME and joins that group. Each tweet string is
 * decompressed by ZipUtils and parsed by Gson into a TweetDTO. The first tweet builds the adapter,
 * later cached tweets are appended, and live tweets go on top while a pre-draw listener holds the
 * visible row still. Hub handlers share the static mSync lock and hand list changes to the UI
 * thread; onDestroyView stops the connection.
 */
package a2z.Mobile.BaseMultiEvent.fragments;

import a2z.Mobile.BaseMultiEvent.Classes.Tweet;
import a2z.Mobile.BaseMultiEvent.Classes.TweetDTO;
import a2z.Mobile.BaseMultiEvent.ListAdapters.TweetListAdapter;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.LogUtils;
import a2z.Mobile.BaseMultiEvent.Utils.ZipUtils;
import a2z.Mobile.BaseMultiEvent.Views.BlockingListView;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class LiveFeedFragmentWithOnPreDrawListener extends Fragment {


    private static final String TAG = LogUtils.makeLogTag(LiveFeedFragmentWithOnPreDrawListener.class);
    private OnFragmentInteractionListener mListener;
    private BlockingListView mListView;
    private TweetListAdapter tweetsAdapter;
    private HubConnection connection;
    /**
     * Static, so one lock serves every instance of this class, and the live and cached handlers
     * never run their bodies at the same time, even across two fragments.
     */
    private static Object mSync = new Object();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Passed to both GetCachedTweets and JoinGroup, so changing it changes both requests.
     */
    private static final String GROUP_NAME = "3";
    /**
     * Read once, when the class is initialized; a URL put into AppSettings after that is not seen
     * by any connection of this class.
     */
    private static final String SERVER_URL = a2z.Mobile.BaseMultiEvent.Classes.AppSettings.get().getLiveFeedUrl();


    private String mParam1;
    private String mParam2;

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Puts both strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, and onCreate reads them back.
     */
    public static LiveFeedFragmentWithOnPreDrawListener newInstance(String param1, String param2) {
        LiveFeedFragmentWithOnPreDrawListener fragment = new LiveFeedFragmentWithOnPreDrawListener();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveFeedFragmentWithOnPreDrawListener() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD(TAG, "Creating LiveFeed Fragment");

        // A fragment made with the bare constructor has no arguments, and both parameters stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_feed, container, false);

        mListView = (BlockingListView) v.findViewById(R.id.tweet_list);
        mListView.setDivider(null);
        // The layout starts with the list hidden behind a loading bar, which this feed does not use.
        v.findViewById(R.id.loadingTweetsPBar).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // A view made again on this fragment takes back the adapter, emptied: the new connection's
        // cached tweets fill it again.
        if (tweetsAdapter != null) {
            tweetsAdapter.clear();
            setListAdapter(tweetsAdapter);
        }
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        // Each view gets a new connection, and the one made for an earlier view was stopped in
        // onDestroyView.
        connection = new HubConnection(SERVER_URL);
        final HubProxy proxy = connection.createHubProxy("LiveEventFeed");

        // Connection errors are taken and dropped, with nothing logged and no reconnect.
        connection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
            }
        });

        // The SignalR client matches hub calls to this object's public methods by name, so
        // addTweet and newHashTagAdded must keep the names the hub sends.
        proxy.subscribe(new Object() {
            public void addTweet(String tweetJSON) {

                // Under the lock, the null check and the creation of tweetsAdapter happen as one
                // step against the cached-tweet handler, so only one of them builds the adapter.
                synchronized (mSync) {
                    // After detach there is no activity to show the tweet in, so it is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        // A decompress failure throws IOException, caught below, so the tweet is
                        // dropped with a printed stack trace.
                        String s = ZipUtils.decompress(tweetJSON);
                        Gson gson = new Gson();
                        final TweetDTO tweet = gson.fromJson(s, TweetDTO.class);


                        // The first tweet becomes the single item of a new adapter. Later ones go
                        // through addTweetAndSaveScrollPosition on the UI thread, because that
                        // method reads and moves views.
                        if (tweetsAdapter == null) {
                            List<TweetDTO> tweets = new ArrayList<>();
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

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            public void newHashTagAdded(String hashTagAdded, String group, String hashTagsString) {
                synchronized (mSync) {

                }
            }


        });

        // GetCachedTweets is sent first and JoinGroup right after it, without waiting for the
        // cached reply, so a live tweet can be handled before the cached batch.
        connection.start().done(new Action<Void>() {
            @Override
            public void run(Void aVoid) throws Exception {
                proxy.invoke(String[].class, "GetCachedTweets", GROUP_NAME).done(new Action<String[]>() {
                    @Override
                    public void run(String[] tweetsJson) throws Exception {

                        synchronized (mSync) {
                            if (getActivity() == null) {
                                return;
                            }
                            System.out.println("Number of cached tweets: " + Integer.toString(tweetsJson.length));

                            // Cached tweets keep array order: with no adapter, [A, B, C] builds
                            // the adapter from A, then appends B and C at the bottom. A decompress
                            // failure is not caught here, so the loop ends and later entries are
                            // skipped.
                            for (String tweetJson : tweetsJson) {
                                tweetJson = ZipUtils.decompress(tweetJson);
                                Gson gson = new Gson();

                                final TweetDTO tweet = gson.fromJson(tweetJson, TweetDTO.class);



                                if (tweetsAdapter == null) {
                                    List<TweetDTO> tweets = new ArrayList<>();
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
                                            tweetsAdapter.addAll(tweet);
                                            tweetsAdapter.notifyDataSetChanged();
                                        }
                                    });



                                }



                            }
                        }
                    }
                });


                System.out.println("Connected");
                proxy.invoke("JoinGroup", GROUP_NAME).done(null);
            }
        });


        return v;
    }


    /**
     * Does nothing while mListener is null, as it is after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * The connection made with the view ends with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        connection.stop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Both paths return true, and a null list is only logged.
     */
    public boolean canScrollUp() {
        if (mListView == null) {
            LogUtils.LOGD(TAG, "mListView null in scroll");
            return true;
        }
        return true;

    }


    /**
     * Expects a top-level JSON array and parses each element into a Tweet in order; [] gives an
     * empty list. Closing the JsonReader also closes the stream, but only when parsing does not
     * throw.
     */
    public List<Tweet> readJsonStream(InputStream in) throws IOException {
        Gson gson = new GsonBuilder().create();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<Tweet> tweets = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            Tweet tweet = gson.fromJson(reader, Tweet.class);

            tweets.add(tweet);
        }
        reader.endArray();
        reader.close();
        return tweets;
    }


    /**
     * Must run on the UI thread once tweetsAdapter exists. It saves the first visible position and
     * that row's pixel top, inserts on top, then restores. For example, row 4 at top -30 becomes
     * setSelectionFromTop(5, -30). With no child row the offset is 0.
     */
    public void addTweetAndSaveScrollPosition(final TweetDTO tweet) {

        tweetsAdapter.getCount();
        final int scrolledToIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int topOffset = (v == null) ? 0 : v.getTop();
        // BlockingListView's layout block is on only around the adapter change and is off again
        // before the posted restore runs.
        mListView.setBlockLayoutChildren(true);
        tweetsAdapter.addToTop(tweet);
        tweetsAdapter.notifyDataSetChanged();
        final int finalTopOffset = topOffset;
        // the new tweet is inserted above, so the previously visible item moves down by one
        final int finalScrollToIndex = scrolledToIndex+1;
        mListView.setBlockLayoutChildren(false);


        // Posted so the restore runs after the UI thread's current work; an IllegalStateException
        // from it leaves the position as it is.
        getListView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    getListView().setSelectionFromTop(finalScrollToIndex, finalTopOffset);
                } catch (IllegalStateException e) {
                    return;
                }
            }

        });
        // skip drawing until the list has been restored to the saved position, or has its last row
        // shown when it cannot scroll that far (as when all rows fit)
        getListView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning false cancels the frame, so the jump from the old position is never
                // drawn. A saved index of 4 waits until the first visible row is 5. A three-row
                // list that shows every row has a last visible position of 2, equal to count minus
                // 1, so it draws at once.
                if (getListView().getFirstVisiblePosition() == finalScrollToIndex
                        || getListView().getLastVisiblePosition() == getListView().getCount() - 1) {
                    getListView().getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                } else {
                    return false;
                }
            }
        });


    }

    /**
     * Takes the target as the first visible position plus one, read now, while the insert itself
     * is posted. Frames are withheld until the first visible position reaches that target; there
     * is no last-row exit. From position 0 it waits for position 1.
     */
    public void addNewTweet(final TweetDTO tweet) {
        final int positionToSave = getListView().getFirstVisiblePosition() + 1;
        getListView().post(new Runnable() {
            @Override
            public void run() {
                tweetsAdapter.addToTop(tweet);
                tweetsAdapter.notifyDataSetChanged();

            }

        });
        getListView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (getListView().getFirstVisiblePosition() == positionToSave) {
                    getListView().getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                } else {
                    return false;
                }
            }
        });


    }


    /**
     * This is null until onCreateView runs, so setListAdapter and both insert methods need a
     * created view.
     */
    public BlockingListView getListView() {
        return mListView;
    }

    public void setListAdapter(ArrayAdapter listAdapter) {
        getListView().setAdapter(listAdapter);
    }

    /**
     * Callback for passing an interaction in this fragment on to the
     * containing activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
