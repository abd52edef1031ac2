/*
 * Shows a live tweet feed received over a SignalR hub connection. onCreateView builds the list and
 * a HubConnection, subscribes addTweet, and after start requests the cached tweets of GROUP_NAME,
 * then joins that group. Every tweet string is decompressed by ZipUtils and turned into a TweetDTO
 * by Gson. The first builds the adapter, cached ones are appended at the bottom, and live ones are
 * put on top. The scroll position is put back by a posted restore while BlockingListView's layout
 * block stays on. Handlers serialize on the static mSync lock and post list changes to the UI
 * thread, and onDestroyView stops the connection.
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

public class LiveFeedFragmentWithoutTreeObserverOnPreDrawListener extends Fragment {


    private static final String TAG = LogUtils.makeLogTag(LiveFeedFragmentWithoutTreeObserverOnPreDrawListener.class);
    private OnFragmentInteractionListener mListener;
    private BlockingListView mListView;
    private TweetListAdapter tweetsAdapter;
    private HubConnection connection;
    /**
     * One static lock for every instance of this class, so the live and cached handlers never run
     * their locked bodies at once, even across two fragments.
     */
    private static Object mSync = new Object();
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The same group is sent with GetCachedTweets and with JoinGroup, so changing it changes both
     * requests.
     */
    private static final String GROUP_NAME = "3";
    /**
     * Fixed when the class is initialized; a later change to the AppSettings URL is not picked up
     * by this class.
     */
    private static final String SERVER_URL = a2z.Mobile.BaseMultiEvent.Classes.AppSettings.get().getLiveFeedUrl();


    private String mParam1;
    private String mParam2;

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Stores both strings in the arguments Bundle, which survives recreation by the framework, and
     * onCreate copies them into mParam1 and mParam2.
     */
    public static LiveFeedFragmentWithoutTreeObserverOnPreDrawListener newInstance(String param1, String param2) {
        LiveFeedFragmentWithoutTreeObserverOnPreDrawListener fragment = new LiveFeedFragmentWithoutTreeObserverOnPreDrawListener();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveFeedFragmentWithoutTreeObserverOnPreDrawListener() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD(TAG, "Creating LiveFeed Fragment");

        // With the bare constructor there are no arguments, and both parameters stay null.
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
        // Each view creation builds a fresh connection; the previous view's connection was stopped
        // in onDestroyView.
        connection = new HubConnection(SERVER_URL);
        final HubProxy proxy = connection.createHubProxy("LiveEventFeed");

        // Errors on the connection are swallowed, with no log and no reconnect.
        connection.error(new ErrorCallback() {
            @Override
            public void onError(Throwable throwable) {
            }
        });

        // Hub calls reach this object's public methods by matching names, so renaming addTweet or
        // newHashTagAdded stops that delivery.
        proxy.subscribe(new Object() {
            public void addTweet(String tweetJSON) {

                // The lock makes the tweetsAdapter null check and its creation one step against
                // the cached-tweet handler, so the adapter is built once.
                synchronized (mSync) {
                    // After detach there is no activity to show the tweet in, so it is dropped.
                    if (getActivity() == null) {
                        return;
                    }

                    try {
                        // If decompression fails, the IOException is caught below and this tweet
                        // is skipped after a printed stack trace.
                        String s = ZipUtils.decompress(tweetJSON);
                        Gson gson = new Gson();
                        final TweetDTO tweet = gson.fromJson(s, TweetDTO.class);


                        // With no adapter, the tweet seeds a one-item adapter that is set on the
                        // list on the UI thread. Otherwise addTweetAndSaveScrollPosition runs on
                        // the UI thread, because it touches views.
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

        // After start, GetCachedTweets is sent and JoinGroup follows at once without awaiting the
        // reply, so live tweets may arrive before the cached ones are handled.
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

                            // Order is kept: for [A, B, C] with no adapter, A builds it and B then
                            // C are appended at the bottom. An IOException from decompress is not
                            // caught in the loop and ends it.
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
     * Nothing is forwarded while mListener is null, as after onDetach.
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
     * Returns true on both paths; a null list is only logged.
     */
    public boolean canScrollUp() {
        if (mListView == null) {
            LogUtils.LOGD(TAG, "mListView null in scroll");
            return true;
        }
        return true;

    }


    /**
     * Reads a top-level JSON array in UTF-8 and returns one Tweet per element in order, or an
     * empty list for []. The reader, and with it the stream, is closed only if parsing succeeds.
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
     * Call on the UI thread after tweetsAdapter exists. It records the first visible index and
     * that row's top in pixels, adds the tweet on top, and posts the jump back one row further
     * down. An empty list has no child 0, so the offset is 0.
     */
    public void addTweetAndSaveScrollPosition(final TweetDTO tweet) {

        tweetsAdapter.getCount();
        final int scrolledToIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int topOffset = (v == null) ? 0 : v.getTop();
        // The block turned on here is cleared inside the posted runnable right after the restore,
        // so it spans both the insert and the jump back.
        mListView.setBlockLayoutChildren(true);
        tweetsAdapter.addToTop(tweet);
        tweetsAdapter.notifyDataSetChanged();
        final int finalTopOffset = topOffset;
        // the new tweet is inserted above, so the previously visible item moves down by one
        final int finalScrollToIndex = scrolledToIndex+1;



        // layout stays blocked until the saved position has been restored
        getListView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, row 4 at top -30 before the insert is restored as
                    // setSelectionFromTop(5, -30), keeping that row at the same pixel.
                    getListView().setSelectionFromTop(finalScrollToIndex, finalTopOffset);
                    mListView.setBlockLayoutChildren(false);
                } catch (IllegalStateException e) {
                    return;
                }
            }

        });


    }

    public void addNewTweet(final TweetDTO tweet) {
        // The target is the first visible position plus one, read now, while the insert runs later
        // in a posted runnable.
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
                // Returning false cancels the frame, so frames are withheld until the first
                // visible position equals the target, with no other exit. From position 0 it waits
                // for position 1.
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
     * This is null before onCreateView, so setListAdapter and the insert methods need a created
     * view.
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
