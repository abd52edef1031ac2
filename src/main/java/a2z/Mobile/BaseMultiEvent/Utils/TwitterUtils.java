/*
 * Sign-in fetches a request token in the background and shows Twitter's authorization page in a
 * WebView dialog. It catches the redirect to the callback URL and trades the verifier for an
 * access token, which goes to the default shared preferences and to the application's logged-in
 * flag. Each tweet action goes through run(), which parses the id and makes one twitter4j call in
 * the background. Back on the UI thread, run() shows a failure toast or hands the returned status
 * to an OnStatus. The logged-in state is read from the application flag or the stored preference.
 */
package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.test.ConstantValues;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * The signed-in user's Twitter actions (sign-in, reply, retweet, favourite and their undo) through
 * the application's twitter4j instance. Network calls run in the background; callbacks run on the
 * UI thread after Twitter has accepted the call.
 */
public class TwitterUtils {
    private static final String TAG = LogUtils.makeLogTag(TwitterUtils.class);

    public interface OnCompletedInterface {
        void onSuccess();
    }

    public interface OnCompletedCheckRetweetAndFavoriteTweetInterface {
        void onCompleted(boolean isRetweetedByMe, boolean isFavoritedByMe);
    }

    /** One call on the Twitter API; the result is passed to onDone on the UI thread. */
    private interface TwitterCall {
        /**
         * statusId has already been parsed from its string form by run.
         */
        Status call(Twitter twitter, long statusId) throws TwitterException;
    }

    /**
     * Called only with a non-null status; run handles failures itself.
     */
    private interface OnStatus {
        void onDone(Status status);
    }

    public static boolean isTwitterUserLoggedIn(Context context) {
        // Either source is enough: the application flag covers this process, and the preference
        // covers a sign-in made before a restart.
        return A2zApplication.getApp().isTwitterUserLoggedIn()
                || prefs(context).getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
    }

    /**
     * The id of the signed-in user, which Twitter puts in front of the access token
     * ("12345-abc"); -1 when nobody is signed in.
     */
    public static long getCurrentUserId(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, null);
        if (token == null) {
            return -1;
        }
        // The secret plays no part in the id; the empty default only lets the token object be
        // built.
        return new AccessToken(token, prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "")).getUserId();
    }

    public static void showTwitterLoginDialog(Context context, String oauthCallbackUrl) {
        // Same flow without a listener; getAccessToken checks the listener for null before calling
        // it.
        showTwitterLoginDialog(context, oauthCallbackUrl, null);
    }

    /**
     * Gets a request token, shows Twitter's authorization page and, when the page redirects to the
     * callback URL, trades the verifier for an access token that is stored for later starts.
     */
    public static void showTwitterLoginDialog(final Context context, final String oauthCallbackUrl,
                                              final OnCompletedInterface listener) {
        new AsyncTask<Void, Void, RequestToken>() {
            @Override
            protected RequestToken doInBackground(Void... params) {
                // A null token is reported in onPostExecute as a failed sign-in, and no dialog is
                // shown.
                return A2zApplication.getApp().getTwitterRequestToken(oauthCallbackUrl);
            }

            @Override
            protected void onPostExecute(final RequestToken requestToken) {
                if (requestToken == null) {
                    Toast.makeText(context, R.string.twitter_login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                final Dialog dialog = new Dialog(context);
                dialog.setTitle(R.string.twitter_login_title);
                WebView webView = new WebView(context);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView load every page except the callback, so
                        // the user can move through Twitter's own pages.
                        if (!url.startsWith(oauthCallbackUrl)) {
                            return false;
                        }
                        dialog.dismiss();
                        // If the redirect has no oauth_verifier, getQueryParameter gives null, and
                        // getAccessToken reports a failed sign-in without a network call.
                        getAccessToken(context, requestToken, Uri.parse(url).getQueryParameter("oauth_verifier"), listener);
                        // Returning true stops the WebView from loading the callback URL itself.
                        return true;
                    }
                });
                dialog.setContentView(webView);
                // requestToken.getAuthorizationURL() would read twitter4j's global configuration, not the app's.
                webView.loadUrl(A2zApplication.getApp().getTwitter().getConfiguration().getOAuthAuthorizationURL()
                        + "?oauth_token=" + requestToken.getToken());
                dialog.show();
            }
        }.execute();
    }

    private static void getAccessToken(final Context context, final RequestToken requestToken, final String verifier,
                                       final OnCompletedInterface listener) {
        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... params) {
                // A missing verifier ends here as a failure, before any network call.
                if (verifier == null) {
                    return null;
                }
                try {
                    // A refused exchange is logged below and returned as null, so it takes the
                    // same failure path as a missing verifier.
                    return A2zApplication.getApp().getTwitter().getOAuthAccessToken(requestToken, verifier);
                } catch (TwitterException e) {
                    Log.e(TAG, "Twitter access token refused", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken == null) {
                    Toast.makeText(context, R.string.twitter_login_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes at once on the UI thread. Token, secret and flag are stored
                // together, so getCurrentUserId and isTwitterUserLoggedIn see a complete sign-in
                // on the next start.
                prefs(context).edit()
                        .putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, accessToken.getToken())
                        .putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, accessToken.getTokenSecret())
                        .putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true)
                        .commit();
                // Updates the in-memory flag, so this process sees the sign-in without re-reading
                // the preferences.
                A2zApplication.getApp().setTwitterUserLoggedIn(true);
                Toast.makeText(context, R.string.twitter_logged_in, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }.execute();
    }

    /**
     * The reply needs no listener: success is shown as a toast, and failure as run's toast.
     */
    public static void replyToTweet(final Context context, final String text, String inReplyToStatusIdStr) {
        run(context, inReplyToStatusIdStr, new TwitterCall() {
            @Override
            public Status call(Twitter twitter, long statusId) throws TwitterException {
                // inReplyToStatusId ties the new tweet to the parsed status id.
                return twitter.updateStatus(new StatusUpdate(text).inReplyToStatusId(statusId));
            }
        }, new OnStatus() {
            @Override
            public void onDone(Status status) {
                Toast.makeText(context, R.string.twitter_reply_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The listener must not be null: success() calls it with no check, and only after Twitter
     * returns a status.
     */
    public static void reTweet(Context context, String idStr, OnCompletedInterface listener) {
        run(context, idStr, new TwitterCall() {
            @Override
            public Status call(Twitter twitter, long statusId) throws TwitterException {
                return twitter.retweetStatus(statusId);
            }
        }, success(listener));
    }

    /**
     * Same rule as reTweet: the listener must be non-null, and it runs only after a status comes
     * back.
     */
    public static void removeReTweet(Context context, String idStr, OnCompletedInterface listener) {
        run(context, idStr, new TwitterCall() {
            @Override
            public Status call(Twitter twitter, long statusId) throws TwitterException {
                return twitter.unRetweetStatus(statusId);
            }
        }, success(listener));
    }

    public static void markTweetAsFavorite(Context context, String idStr, OnCompletedInterface listener) {
        run(context, idStr, new TwitterCall() {
            @Override
            public Status call(Twitter twitter, long statusId) throws TwitterException {
                return twitter.createFavorite(statusId);
            }
        }, success(listener));
    }

    public static void unMarkTweetAsFavorite(Context context, String idStr, OnCompletedInterface listener) {
        run(context, idStr, new TwitterCall() {
            @Override
            public Status call(Twitter twitter, long statusId) throws TwitterException {
                return twitter.destroyFavorite(statusId);
            }
        }, success(listener));
    }

    /**
     * The listener must be non-null; it receives both flags from one showStatus call.
     */
    public static void checkRetweetAndFavoriteTweetStatus(Context context, String idStr,
                                                          final OnCompletedCheckRetweetAndFavoriteTweetInterface listener) {
        run(context, idStr, new TwitterCall() {
            @Override
            public Status call(Twitter twitter, long statusId) throws TwitterException {
                return twitter.showStatus(statusId);
            }
        }, new OnStatus() {
            @Override
            public void onDone(Status status) {
                // The status is fetched through the application's signed-in Twitter instance, so
                // both flags describe the signed-in user's own retweet and favourite.
                listener.onCompleted(status.isRetweetedByMe(), status.isFavorited());
            }
        });
    }

    /**
     * Adapts an OnCompletedInterface to OnStatus and drops the returned status.
     */
    private static OnStatus success(final OnCompletedInterface listener) {
        return new OnStatus() {
            @Override
            public void onDone(Status status) {
                listener.onSuccess();
            }
        };
    }

    /** Runs the call in the background; a refused call is logged and told to the user. */
    private static void run(final Context context, final String idStr, final TwitterCall call, final OnStatus onDone) {
        new AsyncTask<Void, Void, twitter4j.Status>() {
            // twitter4j.Status is written in full: inside an AsyncTask, Status names AsyncTask.Status.
            @Override
            protected twitter4j.Status doInBackground(Void... params) {
                try {
                    // The id is parsed inside the try, so an id that is not a number takes the
                    // same path as a refused call. For example, "abc" throws
                    // NumberFormatException, returns null and shows the failure toast.
                    return call.call(A2zApplication.getApp().getTwitter(), Long.parseLong(idStr));
                } catch (TwitterException | NumberFormatException e) {
                    Log.e(TAG, "Twitter call failed for status " + idStr, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(twitter4j.Status status) {
                // Null means the call threw; nothing else in doInBackground returns null.
                if (status == null) {
                    Toast.makeText(context, R.string.twitter_action_failed, Toast.LENGTH_SHORT).show();
                } else {
                    onDone.onDone(status);
                }
            }
        }.execute();
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so every caller gets the same preference file whichever
        // context it passes.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
