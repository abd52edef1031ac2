package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.Classes.TweetDTO;
import a2z.Mobile.BaseMultiEvent.Utils.TwitterUtils;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.activities.MainActivity;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SignalRHub;
import standin.server.TwitterApi;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live feed over the SignalR hub, and the user's Twitter actions through TwitterUtils and twitter4j. */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT, tmp.newFolder("server"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void liveFeedShowsTheCachedTweetsThenPutsAPushedTweetOnTop() throws Exception {
        BaseDrawerActivity home = home();
        home.onItemClick(Navigation.getItemIdforItem("LiveFeed"));
        MainActivity feed = (MainActivity) Screens.open(Screens.nextStarted(10000));
        ListView list = (ListView) feed.findViewById(R.id.tweet_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals("The keynote starts at 10:00. #DemoExpo", tweet(list.getAdapter(), 0).getText());
        assertEquals("DemoExpo", tweet(list.getAdapter(), 1).getCreator().getScreenName());
        assertEquals(View.GONE, feed.findViewById(R.id.loadingTweetsPBar).getVisibility());

        long id = TwitterApi.post("annlee", "Great robot arms at booth A101 #DemoExpo").get("id").getAsLong();
        SignalRHub.pushTweet("3034", id);
        waitFor(() -> list.getAdapter().getCount() == 3);
        TweetDTO top = tweet(list.getAdapter(), 0);
        assertEquals("Great robot arms at booth A101 #DemoExpo", top.getText());
        assertEquals(String.valueOf(id), top.getIdString());
        assertEquals("Ann Lee", top.getCreator().getName());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.new_tweets_hint).getVisibility());
    }

    @Test
    public void signInThenRetweetIsSeenByTwitterAndASecondRetweetIsRefused() throws Exception {
        Activity screen = home();
        AtomicInteger signedIn = new AtomicInteger();
        TwitterUtils.showTwitterLoginDialog(screen, "oauth://" + app.getPackageName() + "/feed", signedIn::incrementAndGet);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String redirect = signIn(shadowOf(page).getLastLoadedUrl(), "annlee", "twitter1");
        assertTrue(redirect, redirect.startsWith("oauth://" + app.getPackageName() + "/feed?"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        waitFor(() -> signedIn.get() == 1);
        assertTrue(TwitterUtils.isTwitterUserLoggedIn(app));
        assertEquals(4100001L, TwitterUtils.getCurrentUserId(app));

        AtomicInteger retweeted = new AtomicInteger();
        TwitterUtils.reTweet(screen, "900002", retweeted::incrementAndGet);
        waitFor(() -> retweeted.get() == 1);
        AtomicReference<String> flags = new AtomicReference<>();
        TwitterUtils.checkRetweetAndFavoriteTweetStatus(screen, "900002", (rt, fav) -> flags.set(rt + " " + fav));
        waitFor(() -> flags.get() != null);
        assertEquals("true false", flags.get());

        TwitterUtils.reTweet(screen, "900002", retweeted::incrementAndGet);
        waitFor(() -> app.getString(R.string.twitter_action_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, retweeted.get());
    }

    @Test
    public void aWrongPasswordOnTheSignInPageGivesNoAccessToken() throws Exception {
        Activity screen = home();
        TwitterUtils.showTwitterLoginDialog(screen, "oauth://" + app.getPackageName() + "/feed", () -> { });
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(null, signIn(shadowOf(page).getLastLoadedUrl(), "annlee", "wrong"));
        // Leaving the page by the callback without a verifier is a failed sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "oauth://" + app.getPackageName() + "/feed?denied=x");
        waitFor(() -> app.getString(R.string.twitter_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!TwitterUtils.isTwitterUserLoggedIn(app));
    }

    /** Fills in and sends the Twitter sign-in form as the user does on the page; where it redirects, or null. */
    private static String signIn(String pageUrl, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("session%5Busername_or_email%5D=" + URLEncoder.encode(user, "UTF-8")
                    + "&session%5Bpassword%5D=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        }
        return c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TweetDTO tweet(ListAdapter adapter, int position) {
        return (TweetDTO) adapter.getItem(position);
    }

    /** From the launcher to the event's default screen, as the app starts. */
    private BaseDrawerActivity home() throws Exception {
        Activity screen = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (!(screen instanceof BaseDrawerActivity)) {
            screen = Screens.open(Screens.nextStarted(30000));
        }
        return (BaseDrawerActivity) screen;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
