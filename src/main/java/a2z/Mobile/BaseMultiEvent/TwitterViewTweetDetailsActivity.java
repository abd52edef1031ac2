/*
 * Shows one tweet from the extras TwitterFeedActivity sends and lets the user toggle retweet and
 * favorite. The two flags start from the extras and flip only inside TwitterUtils success
 * callbacks. After every change, showFlags redraws both buttons and rewrites the activity result,
 * so the returned flags match the last confirmed state. Taps need a logged-in Twitter user;
 * without one, they open the login dialog and do nothing else.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Utils.TwitterUtils;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One tweet, with retweet and favorite buttons. The flags as they stand when the screen closes are
 * returned to the caller as the boolean extras "isRetweeted" and "isFavorited".
 */
public class TwitterViewTweetDetailsActivity extends BaseActivity implements View.OnClickListener {

    // "/Date(1400000000000-0500)/": epoch milliseconds follow "/Date(".
    private static final Pattern DOTNET_DATE = Pattern.compile("/Date\\((\\d+)");

    /**
     * The tweet id as a string, handed to every retweet and favorite call.
     */
    private String mIdStr;
    /**
     * These flags change only in the success callbacks, never on the tap itself.
     */
    private boolean mIsRetweeted;
    private boolean mIsFavorited;
    private TextView mRetweetButton;
    private TextView mFavoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_details);

        // getExtras() is dereferenced directly, so this screen must be started with extras.
        Bundle extras = getIntent().getExtras();
        mIdStr = extras.getString("id_str");
        mIsRetweeted = extras.getBoolean("isRetweeted");
        mIsFavorited = extras.getBoolean("isFavorited");

        ((TextView) findViewById(R.id.name)).setText(extras.getString("from_user_name"));
        ((TextView) findViewById(R.id.screen_name)).setText("@" + extras.getString("from_user"));
        ((TextView) findViewById(R.id.tweet)).setText(Html.fromHtml(extras.getString("text", "")));
        // A missing extra gives "", which fails the pattern and leaves the time empty.
        String createdAt = extras.getString("created_at", "");
        // When the pattern finds digits, the time reads relative to now. For example,
        // "/Date(1400000000000)/" gives group 1 "1400000000000", which is parsed as epoch
        // milliseconds. Any other text is shown unchanged.
        Matcher matcher = DOTNET_DATE.matcher(createdAt);
        ((TextView) findViewById(R.id.time)).setText(matcher.find()
                ? DateUtils.getRelativeTimeSpanString(Long.parseLong(matcher.group(1)))
                : createdAt);
        // The avatar loads asynchronously, showing the egg drawable until it arrives.
        Picasso.with(this)
                .load(extras.getString("profile_image_url"))
                .placeholder(R.drawable.egg)
                .into((ImageView) findViewById(R.id.avatar));

        mRetweetButton = (TextView) findViewById(R.id.tweet_retweet);
        mFavoriteButton = (TextView) findViewById(R.id.tweet_favorite);
        mRetweetButton.setOnClickListener(this);
        mFavoriteButton.setOnClickListener(this);
        // Called here so the buttons show the incoming state and a result is set even if the user
        // changes nothing.
        showFlags();
    }

    @Override
    public void onClick(View view) {
        if (!TwitterUtils.isTwitterUserLoggedIn(this)) {
            // This dialog has no completion callback, so after logging in the user must tap the
            // button again.
            TwitterUtils.showTwitterLoginDialog(this, "oauth://" + getPackageName() + "/" + "feed");
            return;
        }
        // Any view other than the retweet button is treated as favorite, which holds because only
        // these two buttons use this listener.
        if (view.getId() == R.id.tweet_retweet) {
            TwitterUtils.OnCompletedInterface done = new TwitterUtils.OnCompletedInterface() {
                @Override
                public void onSuccess() {
                    // The flip is relative to the state at tap time, which chose whether to undo
                    // or do the action.
                    mIsRetweeted = !mIsRetweeted;
                    showFlags();
                }
            };
            // A retweeted tweet gets its retweet removed; one that is not retweeted gets
            // retweeted.
            if (mIsRetweeted) {
                TwitterUtils.removeReTweet(this, mIdStr, done);
            } else {
                TwitterUtils.reTweet(this, mIdStr, done);
            }
        } else {
            TwitterUtils.OnCompletedInterface done = new TwitterUtils.OnCompletedInterface() {
                @Override
                public void onSuccess() {
                    mIsFavorited = !mIsFavorited;
                    showFlags();
                }
            };
            if (mIsFavorited) {
                TwitterUtils.unMarkTweetAsFavorite(this, mIdStr, done);
            } else {
                TwitterUtils.markTweetAsFavorite(this, mIdStr, done);
            }
        }
    }

    /**
     * Colours both buttons by state (theme colour when set, gray when not) and keeps the result
     * for the caller in step.
     */
    private void showFlags() {
        // The retweet icon stays the same and only its colour changes; the favorite icon switches
        // between a filled star when set and an outlined star when not.
        mRetweetButton.setCompoundDrawables(icon(Iconify.IconValue.fa_retweet, mIsRetweeted), null, null, null);
        mFavoriteButton.setCompoundDrawables(icon(mIsFavorited ? Iconify.IconValue.fa_star : Iconify.IconValue.fa_star_o, mIsFavorited), null, null, null);

        // A new result replaces the previous one each time, so the caller gets the flags as they
        // stood at the last call.
        Intent result = new Intent();
        result.putExtra("isRetweeted", mIsRetweeted);
        result.putExtra("isFavorited", mIsFavorited);
        setResult(RESULT_OK, result);
    }

    private IconDrawable icon(Iconify.IconValue value, boolean on) {
        // Every icon is 24 dp: it is tinted with the theme colour when its flag is set and gray
        // when it is not.
        IconDrawable icon = new IconDrawable(this, value).sizeDp(24);
        return on ? icon.color(mThemeColor) : icon.colorRes(R.color.gray);
    }
}
