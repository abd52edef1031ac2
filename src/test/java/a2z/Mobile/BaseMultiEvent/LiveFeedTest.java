/*
 * Drives the app's live tweet feed and its Twitter actions under Robolectric, against a
 * StandInServer started fresh for every test with its data in a temporary folder. Each test either
 * opens a screen from the drawer or hosts a feed fragment on a bare activity. It then has the
 * server post tweets and push their ids over the hub, and uses waitFor to poll the main looper
 * until the list, a dialog, a toast or a callback shows the expected state before asserting.
 * Sign-in never loads a real page: signIn posts the login form straight to the URL the dialog's
 * WebView was given, and the redirect it answers with is handed to the WebView's client as the
 * browser would. Shared helpers find the row that shows a tweet id, read row text, search the view
 * tree by type and ask Twitter for a tweet's retweet and favourite flags.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.Classes.TweetDTO;
import a2z.Mobile.BaseMultiEvent.Utils.TwitterUtils;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.activities.MainActivity;
import a2z.Mobile.BaseMultiEvent.fragments.LiveFeedFragmentWithOnPreDrawListener;
import a2z.Mobile.BaseMultiEvent.fragments.LiveFeedFragmentWithoutTreeObserverOnPreDrawListener;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SignalRHub;
import standin.server.TwitterApi;
import standin.server.StandInServer;

import twitter4j.Query;
import twitter4j.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live feed over the SignalR hub, and the user's Twitter actions through TwitterUtils and twitter4j. */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the server's data
     * starts empty every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void startServer() throws Exception {
        // The server keeps its data in a new subfolder of tmp and is started before any screen is
        // built. The screens below load tweets from it from their first frame on.
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Runs after every test, passed or failed, so the next test's start can bind the same
        // default port again.
        StandInServer.stop();
    }

    @Test
    public void liveFeedShowsTheCachedTweetsThenPutsAPushedTweetOnTop() throws Exception {
        BaseDrawerActivity home = Screens.startToDefaultScreen();
        // The drawer's LiveFeed entry starts the feed screen. The test builds that screen itself
        // from the intent that was started.
        home.onItemClick(Navigation.getItemIdforItem("LiveFeed"));
        MainActivity feed = (MainActivity) Screens.open(Screens.nextStarted(10000));
        ListView list = (ListView) feed.findViewById(R.id.tweet_list);
        // The feed fills asynchronously. The condition holds only once the adapter exists, holds
        // exactly the two cached tweets, and the list has been made visible.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
        // Row 0 holds the keynote tweet and row 1 holds a tweet by DemoExpo. After loading, the
        // progress bar is gone.
        assertEquals("The keynote starts at 10:00. #DemoExpo", tweet(list.getAdapter(), 0).getText());
        assertEquals("DemoExpo", tweet(list.getAdapter(), 1).getCreator().getScreenName());
        assertEquals(View.GONE, feed.findViewById(R.id.loadingTweetsPBar).getVisibility());

        // The tweet is posted first so the server knows it. The hub push passes only its id, and
        // the assertions below show that the feed got the text and the author's name from that id.
        long id = TwitterApi.post("annlee", "Great robot arms at booth A101 #DemoExpo").get("id").getAsLong();
        SignalRHub.pushTweet("3034", id);
        // The pushed tweet makes three and must be placed at position 0, ahead of the cached ones.
        // The new-tweets hint is then shown.
        waitFor(() -> list.getAdapter().getCount() == 3);
        TweetDTO top = tweet(list.getAdapter(), 0);
        assertEquals("Great robot arms at booth A101 #DemoExpo", top.getText());
        assertEquals(String.valueOf(id), top.getIdString());
        assertEquals("Ann Lee", top.getCreator().getName());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.new_tweets_hint).getVisibility());
    }

    @Test
    public void theOtherFeedsComeBackFromTheBackStackWithTheirTweetsOnOneConnection() throws Exception {
        // This tweet is pushed before either fragment exists, yet the first fragment must show it
        // as its one row. cached holds the row count the next pass starts with.
        SignalRHub.pushTweet("3", 900001);
        int cached = 1;
        // The same scenario runs on both fragment variants in turn. The second pass starts with
        // two rows, because 900002 was pushed during the first pass.
        for (Fragment feed : new Fragment[] {new LiveFeedFragmentWithOnPreDrawListener(),
                new LiveFeedFragmentWithoutTreeObserverOnPreDrawListener()}) {
            ActivityController<FragmentActivity> host = host(feed);
            // A fresh effectively final copy for each pass, so the lambdas can capture the count
            // for that pass.
            int shown = cached;
            waitFor(() -> listOf(feed).getAdapter() != null && listOf(feed).getChildCount() == shown);
            // Replacing the feed with an empty fragment on the back stack destroys the feed's
            // view. Popping it back creates a new view, so listOf returns a new list that must be
            // filled again.
            host.get().getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            // Makes the replace take effect before the pop. Without it, popBackStackImmediate
            // could find nothing on the back stack yet.
            host.get().getSupportFragmentManager().executePendingTransactions();
            host.get().getSupportFragmentManager().popBackStackImmediate();
            // The list must reach the same row count again after the view was rebuilt.
            waitFor(() -> listOf(feed).getAdapter() != null && listOf(feed).getChildCount() == shown);
            // Gives the feed time to reconnect before the next push.
            Screens.settle(1000);

            // A single push after the round trip. If the feed were listening on two connections,
            // the tweet would arrive twice, and the settle lets a second copy land before the
            // exact count is checked.
            SignalRHub.pushTweet("3", 900002);
            waitFor(() -> listOf(feed).getAdapter().getCount() > shown);
            Screens.settle(1000);
            // Exactly one more item, for example 1 + 1 = 2 on the first pass and 2 + 1 = 3 on the
            // second, with the pushed tweet on top.
            assertEquals(shown + 1, listOf(feed).getAdapter().getCount());
            assertEquals("900002", tweet(listOf(feed).getAdapter(), 0).getIdString());
            // The host is torn down before the next pass, so only one hosted feed is alive at a
            // time.
            host.pause().stop().destroy();
            cached++;
        }
    }

    @Test
    public void aFeedWhoseRowsAllFitKeepsDrawingWhenATweetComesOnTop() throws Exception {
        Fragment feed = new LiveFeedFragmentWithOnPreDrawListener();
        host(feed);
        SignalRHub.pushTweet("3", 900001);
        // With one row on screen, the second push adds a row on top while both rows still fit.
        waitFor(() -> listOf(feed).getAdapter() != null && listOf(feed).getChildCount() == 1);
        SignalRHub.pushTweet("3", 900002);
        waitFor(() -> listOf(feed).getChildCount() == 2);
        Screens.settle(500);
        assertEquals("900002", tweet(listOf(feed).getAdapter(), 0).getIdString());
        // dispatchOnPreDraw returns true when a pre-draw listener cancels the draw. false means
        // the frame goes ahead with the new top row, and the message is shown only when the draw
        // is held back.
        assertFalse("drawing is held back", listOf(feed).getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void signInThenRetweetIsSeenByTwitterAndASecondRetweetIsRefused() throws Exception {
        Activity screen = Screens.startToDefaultScreen();
        AtomicInteger signedIn = new AtomicInteger();
        // The callback URL is built from the package name. The listener counts completions so the
        // test can wait for exactly one.
        TwitterUtils.showTwitterLoginDialog(screen, "oauth://" + app.getPackageName() + "/feed", signedIn::incrementAndGet);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The form is posted to the page the dialog asked its WebView to load. A good password
        // must answer with a redirect to the callback URL followed by a query.
        String redirect = signIn(shadowOf(page).getLastLoadedUrl(), "annlee", "twitter1");
        assertTrue(redirect, redirect.startsWith("oauth://" + app.getPackageName() + "/feed?"));
        // true means the client handled the callback URL itself instead of letting the page load
        // it. Handling it completes the sign-in asynchronously.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        waitFor(() -> signedIn.get() == 1);
        assertTrue(TwitterUtils.isTwitterUserLoggedIn(app));
        // The signed-in account's user id is stored and can be read back without a network call.
        assertEquals(4100001L, TwitterUtils.getCurrentUserId(app));

        AtomicInteger retweeted = new AtomicInteger();
        // The retweet runs asynchronously, and its callback counts only successes.
        TwitterUtils.reTweet(screen, "900002", retweeted::incrementAndGet);
        waitFor(() -> retweeted.get() == 1);
        AtomicReference<String> flags = new AtomicReference<>();
        // The flags are read back from the server, as "retweeted favourited".
        TwitterUtils.checkRetweetAndFavoriteTweetStatus(screen, "900002", (rt, fav) -> flags.set(rt + " " + fav));
        waitFor(() -> flags.get() != null);
        assertEquals("true false", flags.get());

        // A second retweet of the same tweet is refused. The failure toast appears, and the
        // success callback is not run again, so the count stays 1.
        TwitterUtils.reTweet(screen, "900002", retweeted::incrementAndGet);
        waitFor(() -> app.getString(R.string.twitter_action_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, retweeted.get());
    }

    @Test
    public void aWrongPasswordOnTheSignInPageGivesNoAccessToken() throws Exception {
        Activity screen = Screens.startToDefaultScreen();
        TwitterUtils.showTwitterLoginDialog(screen, "oauth://" + app.getPackageName() + "/feed", () -> { });
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A wrong password gets no 302 back, so signIn returns null and there is no callback URL
        // to follow.
        assertEquals(null, signIn(shadowOf(page).getLastLoadedUrl(), "annlee", "wrong"));
        // Leaving the page by the callback without a verifier is a failed sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "oauth://" + app.getPackageName() + "/feed?denied=x");
        waitFor(() -> app.getString(R.string.twitter_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // No user is stored after the failed sign-in.
        assertTrue(!TwitterUtils.isTwitterUserLoggedIn(app));
    }

    @Test
    public void tweetRowsShowTheTweetAndARecycledRowKeepsNoOldPhoto() throws Exception {
        // openLiveFeed waits until two rows are on screen, so both cached tweets can be looked up
        // by id.
        ListView list = openLiveFeed().get().findViewById(R.id.tweet_list);
        View photoRow = row(list, "900001");
        assertEquals("Demo Expo", text(photoRow, R.id.name));
        assertEquals("@DemoExpo", text(photoRow, R.id.screen_name));
        assertEquals("Doors open at 9:00 in Hall A. See you there! #DemoExpo", text(photoRow, R.id.tweet));
        // The cached tweet's age is shown in whole days, for example "3d".
        assertTrue(text(photoRow, R.id.time), text(photoRow, R.id.time).matches("\\d+d"));
        // 900001 carries a photo and 900002 has none. The two row views hold opposite image states
        // before the push.
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.tweet_image).getVisibility());
        assertEquals(View.GONE, row(list, "900002").findViewById(R.id.tweet_image).getVisibility());

        // A new tweet on top, the list keeping its place: each row is bound again, the photo row to another tweet.
        long id = TwitterApi.post("annlee", "Coffee at the east entrance #DemoExpo").get("id").getAsLong();
        SignalRHub.pushTweet("3034", id);
        // With a tweet inserted above, the list keeps the same tweets on screen by moving its
        // first visible position from 0 to 1.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFirstVisiblePosition() == 1);
        // The rows are looked up by tweet id again. If a row view kept the previous tweet's photo,
        // 900002 would show a VISIBLE image here.
        assertEquals(View.GONE, row(list, "900002").findViewById(R.id.tweet_image).getVisibility());
        assertEquals(View.VISIBLE, row(list, "900001").findViewById(R.id.tweet_image).getVisibility());
        // Scrolls back to the top so the new tweet's row is on screen for row().
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        // A tweet just posted shows its age in seconds, for example "5s", and has no photo.
        assertTrue(text(row(list, String.valueOf(id)), R.id.time).matches("\\d+s"));
        assertEquals(View.GONE, row(list, String.valueOf(id)).findViewById(R.id.tweet_image).getVisibility());
    }

    @Test
    public void rowButtonsAskForSignInFirstThenFavouriteRetweetReplyAndUndoReachTwitter() throws Exception {
        MainActivity feed = openLiveFeed().get();
        ListView list = feed.findViewById(R.id.tweet_list);
        // The adapter's own TweetDTO for the keynote. The row buttons change flags on this object,
        // so the waits below can watch it directly.
        TweetDTO keynote = tweet(list.getAdapter(), 0);
        // With no user signed in, the favourite button brings up the login dialog instead of
        // acting. After signing in, the tweet is still not favourited.
        row(list, "900002").findViewById(R.id.tweet_favorite).performClick();
        signInOnTheDialog("annlee", "twitter1");
        assertTrue(!keynote.isFavorite());

        // Now signed in, one press each favourites and retweets. Both the local object and the
        // server must show the two flags.
        row(list, "900002").findViewById(R.id.tweet_favorite).performClick();
        row(list, "900002").findViewById(R.id.tweet_retweet).performClick();
        waitFor(() -> keynote.isFavorite() && keynote.isRetweeted());
        assertEquals("true true", flagsOnTwitter(feed, "900002"));
        // A second press of each button undoes its action, locally and on the server.
        row(list, "900002").findViewById(R.id.tweet_favorite).performClick();
        row(list, "900002").findViewById(R.id.tweet_retweet).performClick();
        waitFor(() -> !keynote.isFavorite() && !keynote.isRetweeted());
        assertEquals("false false", flagsOnTwitter(feed, "900002"));

        row(list, "900002").findViewById(R.id.tweet_reply).performClick();
        // Reply opens an AlertDialog whose text field is found by searching the dialog's view
        // tree.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = findView(reply.getWindow().getDecorView(), EditText.class);
        // The field starts with the author's handle and a space, so the typed text follows it
        // directly.
        assertEquals("@DemoExpo ", input.getText().toString());
        input.append("Saving seats #row3");
        reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.twitter_reply_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The reply is found on the server through the app's own twitter4j client by its hashtag.
        // It must carry the full text and name 900002 as the tweet it answers.
        Status sent = A2zApplication.getApp().getTwitter().search(new Query("#row3")).getTweets().get(0);
        assertEquals("@DemoExpo Saving seats #row3", sent.getText());
        assertEquals(900002L, sent.getInReplyToStatusId());
    }

    @Test
    public void tweetDetailsFlagsComeBackToTheListAndTheFeedGoesOnAfterTheDetails() throws Exception {
        ActivityController<MainActivity> feed = openLiveFeed();
        ListView list = feed.get().findViewById(R.id.tweet_list);
        // Tapping the keynote's row starts the details screen for a result, which is how the
        // details screen sends its flags back to the list.
        list.performItemClick(row(list, "900002"), 0, 0);
        Intent request = shadowOf(feed.get()).getNextStartedActivityForResult().intent;
        assertEquals(TwitterViewTweetDetailsActivity.class.getName(), request.getComponent().getClassName());
        // The feed is paused and stopped while the details screen is in front.
        feed.pause().stop();
        Activity details = Robolectric.buildActivity(TwitterViewTweetDetailsActivity.class, request).setup().get();
        assertTrue(Screens.texts(details).contains("The keynote starts at 10:00. #DemoExpo"));
        assertTrue(Screens.texts(details).contains("@DemoExpo"));

        details.findViewById(R.id.tweet_favorite).performClick();
        // Signed in as DemoExpo, the author of the tweets shown, which sets up the own-tweet case
        // checked at the end.
        signInOnTheDialog("DemoExpo", "expo2026");
        details.findViewById(R.id.tweet_favorite).performClick();
        // Each press on the details screen is reported in the result intent, as the isFavorited
        // and isRetweeted extras.
        waitFor(() -> shadowOf(details).getResultIntent() != null && shadowOf(details).getResultIntent().getBooleanExtra("isFavorited", false));
        details.findViewById(R.id.tweet_retweet).performClick();
        waitFor(() -> shadowOf(details).getResultIntent().getBooleanExtra("isRetweeted", false));
        assertEquals("true true", flagsOnTwitter(details, "900002"));

        details.finish();
        // The details result is delivered to the feed by hand. The feed then restarts, and the
        // settle gives it time to copy the flags onto its TweetDTO.
        shadowOf(feed.get()).receiveResult(request, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        feed.restart().start().resume();
        Screens.settle(2000);
        TweetDTO keynote = tweet(list.getAdapter(), 0);
        assertTrue(keynote.isFavorite() && keynote.isRetweeted());

        // Back on the feed, the hub's new tweets still arrive.
        long id = TwitterApi.post("annlee", "Lunch is served in Hall B #DemoExpo").get("id").getAsLong();
        SignalRHub.pushTweet("3034", id);
        // The new tweet goes on top while the list keeps its place, as in the row test.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getFirstVisiblePosition() == 1);
        assertEquals(String.valueOf(id), tweet(list.getAdapter(), 0).getIdString());

        // The rows, bound again to other tweets, offer no retweet of the signed-in user's own tweets.
        row(list, "900001").findViewById(R.id.tweet_retweet).performClick();
        Screens.settle(500);
        // The retweet tap on DemoExpo's own tweet 900001 changes nothing on the server: 900002
        // keeps both flags and 900001 gets none.
        assertEquals("true true", flagsOnTwitter(feed.get(), "900002"));
        assertEquals("false false", flagsOnTwitter(feed.get(), "900001"));
    }

    @Test
    public void twitterFeedFromTheDrawerSignsInThenListsTheHashtagTweetsAndOpensOne() throws Exception {
        // The drawer's Twitter entry starts the hashtag feed screen, which asks for sign-in before
        // it lists anything.
        Screens.startToDefaultScreen().onItemClick(Navigation.getItemIdforItem("Twitter"));
        TwitterFeedActivity feed = (TwitterFeedActivity) Screens.open(Screens.nextStarted(10000));
        signInOnTheDialog("annlee", "twitter1");
        // Three rows are expected once the list is filled, and their texts include the booth tweet
        // and DemoExpo's handle.
        waitFor(() -> feed.getListView().getAdapter() != null && feed.getListView().getChildCount() == 3);
        assertTrue(Screens.texts(feed).contains("Great robot arms at booth A101 #DemoExpo"));
        assertTrue(Screens.texts(feed).contains("@DemoExpo"));

        ListView list = feed.getListView();
        // This list holds twitter4j Status objects, not TweetDTO. The position of 900001 is
        // searched for because the order is the server's, and the value stays -1 if the tweet is
        // missing.
        int doorsOpen = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((Status) list.getItemAtPosition(i)).getId() == 900001L) {
                doorsOpen = i;
            }
        }
        list.performItemClick(list.getChildAt(doorsOpen), doorsOpen, doorsOpen);
        Intent open = Screens.nextStarted(5000);
        assertEquals(TwitterViewTweetDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The details intent carries the id as a string plus the favourite flag, which is true
        // here for this user.
        assertEquals("900001", open.getStringExtra("id_str"));
        assertTrue(open.getBooleanExtra("isFavorited", false));
        Activity details = Screens.open(open);
        assertTrue(Screens.texts(details).contains("Doors open at 9:00 in Hall A. See you there! #DemoExpo"));
    }

    private ActivityController<MainActivity> openLiveFeed() throws Exception {
        Screens.startToDefaultScreen().onItemClick(Navigation.getItemIdforItem("LiveFeed"));
        Intent intent = Screens.nextStarted(10000);
        // setup runs the full create, start and resume sequence, so the list is laid out and can
        // be waited on.
        ActivityController<MainActivity> feed = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ListView list = feed.get().findViewById(R.id.tweet_list);
        // The callers rely on exactly the two cached tweets being on screen as rows.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return feed;
    }

    /** A screen showing the feed fragment; its hub connection has had time to join the group. */
    private static ActivityController<FragmentActivity> host(Fragment feed) throws Exception {
        // A plain FragmentActivity, so the fragment runs without the app's own screens around it.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so its view exists when listOf is first
        // called.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // Gives the fragment's hub connection time to join before the caller pushes.
        Screens.settle(1500);
        return host;
    }

    private static ListView listOf(Fragment feed) {
        // Valid only while the fragment has a view. After the back-stack round trip it returns the
        // newly created list.
        return feed.getView().findViewById(R.id.tweet_list);
    }

    /** The list's row that shows the tweet. */
    private static View row(ListView list, String idStr) {
        // Child i shows adapter item firstVisible + i. For example, with first visible position 1,
        // child 0 shows item 1. Only rows on screen are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (tweet(list.getAdapter(), list.getFirstVisiblePosition() + i).getIdString().equals(idStr)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows tweet " + idStr);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Signs in on the Twitter login dialog that the app shows, as the user does. */
    private void signInOnTheDialog(String user, String password) throws Exception {
        // Waits until the dialog is showing and its WebView is part of the dialog's view tree,
        // because the dialog may come up after the click that asked for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String redirect = signIn(shadowOf(page).getLastLoadedUrl(), user, password);
        // The return value is not checked. The wait below is what proves the sign-in stored a
        // user.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        waitFor(() -> TwitterUtils.isTwitterUserLoggedIn(app));
    }

    /** "retweeted favourited", as Twitter tells the signed-in user. */
    private static String flagsOnTwitter(Activity screen, String idStr) throws Exception {
        AtomicReference<String> flags = new AtomicReference<>();
        // The callback receives the two flags, so the result reads like "true false".
        TwitterUtils.checkRetweetAndFavoriteTweetStatus(screen, idStr, (rt, fav) -> flags.set(rt + " " + fav));
        waitFor(() -> flags.get() != null);
        return flags.get();
    }

    /** Fills in and sends the Twitter sign-in form as the user does on the page; where it redirects, or null. */
    private static String signIn(String pageUrl, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded: the field names are written pre-escaped, and the user and
            // password are URL-encoded as UTF-8.
            out.write(("session%5Busername_or_email%5D=" + URLEncoder.encode(user, "UTF-8")
                    + "&session%5Bpassword%5D=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        }
        // Any status other than 302 gives null, which is how a refused sign-in shows.
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    private static WebView findWebView(View view) {
        return findView(view, WebView.class);
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        // Depth-first and pre-order: the view itself is tested before its children. The first
        // match wins, and null means nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TweetDTO tweet(ListAdapter adapter, int position) {
        // The cast holds for the live feed's adapters. The hashtag feed screen's list holds
        // twitter4j Status objects instead.
        return (TweetDTO) adapter.getItem(position);
    }

    /** From the launcher to the event's default screen, as the app starts. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20000 ms. Each round checks the condition, fails with "timed out" once
        // the deadline has passed, runs everything queued on the main looper, then sleeps 20 ms so
        // background threads can make progress. A condition that is already true returns before
        // the looper is run at all.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
