/*
 * Shows a list of tweets and lets the signed-in user reply to, retweet or favorite each one from
 * its row. getView fills a recycled row through a view holder with the author, a relative age,
 * linkified text, optional photo and avatar, and action icons whose color reflects the tweet's
 * retweet and favorite flags. Each bind attaches a fresh click listener bound to that row's tweet,
 * which routes to onTwitterClick. That method asks for login first and otherwise changes the icon
 * at once, then calls TwitterUtils and updates the tweet's flag only on success. The list handed
 * to the constructor is both the adapter's backing list and mTweets, so addToTop and getCount see
 * the same data.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.TweetDTO;
import a2z.Mobile.BaseMultiEvent.Classes.TwitterEntitiesDTO;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.Utils.TwitterUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Date;
import java.util.List;

/**
 * Adapter of tweets.
 */
public class TweetListAdapter extends ArrayAdapter<TweetDTO> implements
		View.OnClickListener {

	/**
	 * Kept as an Activity because the layout inflater, Picasso, IconDrawable and the TwitterUtils
	 * calls are all given this context.
	 */
	private Activity mContext;
	/**
	 * Same list object passed to super, so ArrayAdapter's insert and this field's reads stay in
	 * step.
	 */
	private List<TweetDTO> mTweets;
    /**
     * Read once at construction; icons for active retweet and favorite states use this color, so a
     * theme change shows only in a newly built adapter.
     */
    private int mThemeColor;

    private SharedPreferences mSharedPreferences;

    public TweetListAdapter(Activity context, List<TweetDTO> items) {
		// The layout id here only matters to ArrayAdapter's own views; getView inflates the row
		// itself and never calls super.getView.
		super(context, R.layout.tweet_row_item, items);
		mContext = context;
		mTweets = items;
        mThemeColor = AppSettings.get().getThemeColor(context.getApplicationContext());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched before any view work so the listener and dialog callbacks below can capture it
		// as final.
		final TweetDTO tweet = getItem(position);

        final TweetViewHolder tweetViewHolder;

        if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated against parent with attachToRoot false so the row gets the list's layout
			// params without being added to it twice.
			convertView = inflater.inflate(R.layout.tweet_row_item, parent,
					false);

            tweetViewHolder = new TweetViewHolder();

            tweetViewHolder.tv_name = (TextView) convertView.findViewById(R.id.name);
            tweetViewHolder.tv_handle = (TextView) convertView
                    .findViewById(R.id.screen_name);
            tweetViewHolder.tv_tweet = (TextView) convertView
                    .findViewById(R.id.tweet);
            tweetViewHolder.tv_time = (TextView) convertView.findViewById(R.id.time);
            tweetViewHolder.tv_reply = (TextView) convertView
                    .findViewById(R.id.tweet_reply);
            tweetViewHolder.tv_retweet = (TextView) convertView
                    .findViewById(R.id.tweet_retweet);
            tweetViewHolder.tv_favorite = (TextView) convertView
                    .findViewById(R.id.tweet_favorite);

            tweetViewHolder.iv_tweet_image = (ImageView) convertView.findViewById(R.id.tweet_image);
            tweetViewHolder.iv_avatar = (ImageView) convertView
                    .findViewById(R.id.avatar);

            tweetViewHolder.v_conversation_line = convertView
                    .findViewById(R.id.conversation_line);

            // The holder is stored only when a row is first built; recycled rows get it back from
            // the tag, which saves repeated findViewById calls.
            convertView.setTag(tweetViewHolder);

        } else {
            tweetViewHolder = (TweetViewHolder) convertView.getTag();
        }

        tweetViewHolder.tv_name.setText(tweet.getCreator().getName());
        tweetViewHolder.tv_handle.setText("@"
                + tweet.getCreator().getScreenName());

        // Creation dates look like "/Date(1400000000000-0500)/". The first run of digits, up to
        // the offset's '+' or '-', is epoch milliseconds. Age buckets are: under 60 s gives "42s"; under an
        // hour gives minutes, e.g. 150 s gives "2m"; under a day gives hours, e.g. 5000 s gives
        // "1h"; otherwise days, e.g. 200000 s gives "2d".
        try{
            Date now = new Date();
            Date creationDate = new Date();
            String creationDateStr = tweet.getCreationDate();
            creationDate.setTime(Long.valueOf(creationDateStr.replaceAll("\\D*(\\d+).*", "$1")));
            // Integer division drops the fraction, so 1999 ms gives 1 s. A creation time ahead of
            // the device clock gives a negative value, which falls in the first bucket and shows
            // as, for example, "-3s".
            long secAgo = (now.getTime() - creationDate.getTime()) / 1000;
            if(secAgo < 60){
                tweetViewHolder.tv_time.setText(String.valueOf(secAgo) + "s");
            } else if (secAgo >= 60 && secAgo < 3600){
                tweetViewHolder.tv_time.setText(String.valueOf(secAgo / 60) + "m");
            } else if (secAgo >= 3600 && secAgo < 86400){
                tweetViewHolder.tv_time.setText(String.valueOf(secAgo / 3600) + "h");
            } else if (secAgo >= 86400){
                tweetViewHolder.tv_time.setText(String.valueOf(secAgo / 86400) + "d");
            }
        }catch(NumberFormatException ignored) { }



        // Html.fromHtml turns markup and entities in the tweet text into styled text before links
        // are detected.
        tweetViewHolder.tv_tweet.setText(Html.fromHtml(tweet.getText()));

        Linkify.addLinks(tweetViewHolder.tv_tweet, Linkify.ALL);
        // Linkify attaches a link movement method when it finds links; clearing it afterwards
        // leaves links highlighted but stops the text view from consuming taps on them.
        tweetViewHolder.tv_tweet.setMovementMethod(null);

        // Built on every bind rather than once per holder, because a recycled row must act on the
        // tweet it now shows, not the one it was created for.
        View.OnClickListener onTwitterClickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTwitterClick(view, tweet);
            }
        };

        tweetViewHolder.tv_reply.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_reply)
                .sizeDp(18)
                .colorRes(R.color.gray),
                null, null, null);

        tweetViewHolder.tv_reply.setOnClickListener(onTwitterClickListener);

        // A tweet by the signed-in user gets a pale retweet icon and no listener, so it cannot be
        // retweeted; the listener is cleared explicitly because a recycled row may still carry
        // one.
        if(TwitterUtils.isTwitterUserLoggedIn(mContext) && TwitterUtils.getCurrentUserId(mContext) == tweet.getCreator().getId()) {
            tweetViewHolder.tv_retweet.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                    .sizeDp(18)
                    .colorRes(R.color.almost_white),
                    null, null, null);
            tweetViewHolder.tv_retweet.setOnClickListener(null);
        } else {
            // For everyone else the icon color mirrors the tweet's own retweeted flag, which
            // onTwitterClick only flips after the server confirms.
            if (tweet.isRetweeted()) {
                tweetViewHolder.tv_retweet.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                .sizeDp(18)
                                .color(mThemeColor),
                        null, null, null);
            } else {
                tweetViewHolder.tv_retweet.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                .sizeDp(18)
                                .colorRes(R.color.gray),
                        null, null, null);
            }

            tweetViewHolder.tv_retweet.setOnClickListener(onTwitterClickListener);

        }

        // The favorite icon follows the same rule, themed when favorited and gray otherwise, and
        // is always clickable.
        if(tweet.isFavorite()) {
            tweetViewHolder.tv_favorite.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_star_o)
                            .sizeDp(18)
                            .color(mThemeColor),
                    null, null, null);
        } else {
            tweetViewHolder.tv_favorite.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_star_o)
                            .sizeDp(18)
                            .colorRes(R.color.gray),
                    null, null, null);
        }

        tweetViewHolder.tv_favorite.setOnClickListener(onTwitterClickListener);

        // Applied only to the avatar; the tweet photo is loaded without rounding.
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // set tweet image
        if (tweet.getEntities() != null && tweet.getEntities().getMedias() != null) {
            // Hidden first so a recycled row with no photo media does not keep a previous image
            // visible.
            tweetViewHolder.iv_tweet_image.setVisibility(View.GONE);

            // Every photo entity loads into the same image view, and Picasso replaces an earlier
            // request for a target with the later one, so with two photos the second is the one
            // shown.
            for (TwitterEntitiesDTO.TwitterDTOMedia media : tweet.getEntities().getMedias()) {
                if(media.getMediaType().equals("photo")) {
                    tweetViewHolder.iv_tweet_image.setVisibility(View.VISIBLE);
                    Picasso
                            .with(mContext)
                            .load(media.getMediaURL())
                            .placeholder(R.drawable.egg)
                            .into(tweetViewHolder.iv_tweet_image);
                }
            }

        } else {
            tweetViewHolder.iv_tweet_image.setVisibility(View.GONE);
        }

        Picasso
                .with(mContext)
                .load(tweet.getCreator().getProfileImageUrlFull())
                .fit()
                .placeholder(R.drawable.egg)
                .transform(transformation)
                .into(tweetViewHolder.iv_avatar);

        ((ViewGroup) convertView)
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		return convertView;
	}

	@Override
	public int getCount() {
		// Counts mTweets directly; because it is the list given to super, tweets added through
		// insert are included.
		return mTweets.size();
	}

	@Override
	public TweetDTO getItem(int position) {
		return mTweets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after addToTop every existing tweet's id grows by one.
		return position;
	}

	public void addToTop(TweetDTO tweet) {
		// Inserting at index 0 pushes every current tweet down by one position and, through
		// ArrayAdapter, notifies the list of the change by default.
		insert(tweet, 0);
	}

	public void saveScrollPosition(ListView listView) {
		// Adds one to the first visible position; for example, if position 4 was at the top,
		// position 5 is selected, which is where that tweet sits after one addToTop.
		int firstVisiblePosition = listView.getFirstVisiblePosition() + 1;
		// The same number is used as a child index among the visible rows; when no child has that
		// index the offset falls back to 0.
		View view = listView.getChildAt(firstVisiblePosition);

		listView.setSelectionFromTop(firstVisiblePosition,
				(view == null ? 0 : view.getTop()));
	}

	@Override
	public void onClick(View view) {
		// Without a signed-in Twitter user, any click opens the login dialog with a callback
		// address built from the app's package name and "feed".
		if(!TwitterUtils.isTwitterUserLoggedIn(getContext())) {

			TwitterUtils.showTwitterLoginDialog(
					getContext(),
					"oauth://" + getContext().getPackageName() + "/"
							+ "feed");
		} else {
			// With a signed-in user no view id leads to any action here; the row buttons use
			// onTwitterClick through the listener built in getView instead.
			switch (view.getId()) {
                default:
                break;
			}
		}
	}

    private void onTwitterClick(View view, final TweetDTO tweet){
        if(!TwitterUtils.isTwitterUserLoggedIn(getContext())) {

            TwitterUtils.showTwitterLoginDialog(
                    getContext(),
                    "oauth://" + getContext().getPackageName() + "/"
                            + "feed");
        } else {
            // Dispatches on the id of the clicked control, so it works only for views from the row
            // layout's reply, retweet and favorite ids.
            switch (view.getId()) {
                case R.id.tweet_reply:
                    // The status dialog opens pre-filled with "@handle " and the reply is sent
                    // with the tweet's id string so it threads under that tweet; cancelling does
                    // nothing.
                    DialogUtils.twitterStatusUpdateDialog(getContext(), "@" + tweet.getCreator().getScreenName() + " ", new DialogUtils.TwitterStatusUpdateInterface() {
                        @Override
                        public void onSendStatusUpdate(String textToPost) {
                            TwitterUtils.replyToTweet(mContext, textToPost, tweet.getIdString());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case R.id.tweet_retweet:
                    // The icon is changed before the request returns; the tweet's flag changes
                    // only in onSuccess, so if the request does not succeed the next bind of this
                    // row shows the icon from the unchanged flag.
                    if(tweet.isRetweeted()) {
                        ((TextView)view)
                                .setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                        .sizeDp(18)
                                        .colorRes(R.color.gray),
                                        null, null, null);
                        TwitterUtils.removeReTweet(mContext, tweet.getIdString(), new TwitterUtils.OnCompletedInterface() {
                            @Override
                            public void onSuccess() {
                                tweet.setRetweeted(false);
                            }
                        });
                    } else {
                        ((TextView) view)
                                .setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                                .sizeDp(18)
                                                .color(mThemeColor),
                                        null, null, null);
                        TwitterUtils.reTweet(mContext, tweet.getIdString(), new TwitterUtils.OnCompletedInterface() {
                            @Override
                            public void onSuccess() {
                                tweet.setRetweeted(true);
                            }
                        });
                    }
                    break;
                case R.id.tweet_favorite:
                    // Mirrors the retweet branch: gray and unfavorite when already favorited,
                    // themed and favorite otherwise, with the flag set only after success.
                    if(tweet.isFavorite()) {
                        ((TextView)view)
                                .setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_star_o)
                                        .sizeDp(18)
                                        .colorRes(R.color.gray),
                                        null, null, null);
                        TwitterUtils.unMarkTweetAsFavorite(mContext, tweet.getIdString(), new TwitterUtils.OnCompletedInterface() {
                            @Override
                            public void onSuccess() {
                                tweet.setFavorite(false);
                            }
                        });
                    } else {
                        ((TextView)view)
                                .setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_star_o)
                                                .sizeDp(18)
                                                .color(mThemeColor),
                                        null, null, null);
                        TwitterUtils.markTweetAsFavorite(mContext, tweet.getIdString(), new TwitterUtils.OnCompletedInterface() {
                            @Override
                            public void onSuccess() {
                                tweet.setFavorite(true);
                            }
                        });
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Colors the two buttons from the server's answer rather than the tweet's stored flags, and
     * leaves those flags unchanged.
     */
    private void checkRetweetAndFavoriteTweetStatus(final TweetDTO tweet, final TextView retweetButton, final TextView favoriteButton) {
        TwitterUtils.checkRetweetAndFavoriteTweetStatus(mContext, tweet.getIdString(), new TwitterUtils.OnCompletedCheckRetweetAndFavoriteTweetInterface() {
            @Override
            public void onCompleted(boolean isRetweetedByMe, boolean isFavoritedByMe) {
                // Retweeted by the user takes priority; otherwise the user's own tweet gets the
                // pale icon, and any other tweet gets gray, matching the choice made in getView.
                if(isRetweetedByMe) {
                    retweetButton.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                    .sizeDp(18)
                                    .color(mThemeColor),
                            null, null, null);
                } else if(TwitterUtils.isTwitterUserLoggedIn(mContext) && TwitterUtils.getCurrentUserId(mContext) == tweet.getCreator().getId()) {
                    retweetButton.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                    .sizeDp(18)
                                    .colorRes(R.color.almost_white),
                            null, null, null);
                } else {
                    retweetButton.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_retweet)
                                    .sizeDp(18)
                                    .colorRes(R.color.gray),
                            null, null, null);
                }

                if(isFavoritedByMe) {
                    favoriteButton.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_star_o)
                                    .sizeDp(18)
                                    .color(mThemeColor),
                            null, null, null);
                } else {
                    favoriteButton.setCompoundDrawables(new IconDrawable(mContext, Iconify.IconValue.fa_star_o)
                                    .sizeDp(18)
                                    .colorRes(R.color.gray),
                            null, null, null);
                }
            }
        });
    }

	/*
	 * Since we're recycling a subset of row views in a ListView, we use the ViewHolder pattern.
	 */
	private static class TweetViewHolder {
		/**
		 * Each field holds a view looked up once from the row layout when it was first inflated.
		 */
		TextView    tv_name;
		TextView    tv_handle;
		TextView    tv_tweet;
		TextView    tv_time;
		TextView    tv_reply;
		TextView    tv_retweet;
		TextView    tv_favorite;
		ImageView   iv_tweet_image;
		ImageView   iv_avatar;
		View        v_conversation_line;
	}
}
