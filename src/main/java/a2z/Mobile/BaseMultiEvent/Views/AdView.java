/*
 * start() clears the state and reads ads.xml on a new thread from the ads_host server, keeping the
 * address's path and query. The parsed list is posted to the main thread, where resume() shows the
 * current ad and schedules mRotateRunnable to step to the next one after each rotation interval.
 * pause, dismiss, reset and detaching from the window remove any pending rotation. mLoadCount lets
 * a later start or reset discard the answer of an earlier load. showAd and hide set this view and
 * its container's visibility together.
 */
package a2z.Mobile.BaseMultiEvent.Views;

import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.AdUtil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A rotating banner ad. The ads of an event are listed in an ads.xml file:
 * <pre>
 * &lt;ads rotation="10"&gt;
 *     &lt;ad portrait="ad1-portrait.png" landscape="ad1-landscape.png" link="http://..."/&gt;
 * &lt;/ads&gt;
 * </pre>
 * {@code rotation} is the number of seconds each ad stays; image addresses may be relative to the
 * ads.xml address. The ads.xml host is taken from the {@code ads_host} setting. Tapping an ad opens
 * its link.
 */
public class AdView extends FrameLayout {

    private static final String TAG = "AdView";
    private static final int DEFAULT_ROTATION_SECONDS = 10;

    /**
     * One ad: an image per orientation and the address it links to.
     */
    public static class Ad {
        public final String portraitImage;
        public final String landscapeImage;
        public final String link;

        Ad(String portraitImage, String landscapeImage, String link) {
            this.portraitImage = portraitImage;
            this.landscapeImage = landscapeImage;
            this.link = link;
        }
    }

    /**
     * Bound to the main looper, so load results and rotation steps run on the UI thread wherever
     * the view was created.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageView mImageView;
    private ViewGroup mAdContainer;
    private String mAdsUrl;
    private List<Ad> mAds;
    /**
     * The index can outlast a change of list size; showAd and openCurrentAdLink take it modulo the
     * size.
     */
    private int mCurrentAd;
    /**
     * Portrait until a caller sets another orientation; only LANDSCAPE changes which image is
     * picked.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Written by parseAds on the loading thread and read on the main thread. reset never restores
     * the default, so a rotation value read once lasts until another ads.xml sets one.
     */
    private volatile int mRotationMillis = DEFAULT_ROTATION_SECONDS * 1000;
    // counts start and reset calls, so that a late answer for an older request is dropped
    private int mLoadCount;

    private final Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAds != null && !mAds.isEmpty()) {
                // Wraps around: with three ads, index 2 steps to 0.
                mCurrentAd = (mCurrentAd + 1) % mAds.size();
                showAd();
                // Each step posts the next one, so the rotation continues until a removeCallbacks
                // call or an empty list stops it.
                scheduleRotation();
            }
        }
    };

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image fills the width, and adjustViewBounds lets its height follow the picture's
        // aspect ratio.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCurrentAdLink();
            }
        });
        // Hidden until showAd has an ad to display.
        setVisibility(GONE);
    }

    /**
     * The view that holds this ad and its close button. It is shown only while an ad is.
     */
    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
        if (mAdContainer != null) {
            // The container follows this view's state; INVISIBLE counts as hidden and becomes
            // GONE.
            mAdContainer.setVisibility(getVisibility() == VISIBLE ? VISIBLE : GONE);
        }
    }

    public String getAdsUrl() {
        return mAdsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        mAdsUrl = adsUrl;
    }

    /**
     * The loaded ads, or null before they are loaded.
     */
    public List<Ad> getAds() {
        return mAds;
    }

    public void setCurrentAdOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void onOrientationChanged(int orientation) {
        setCurrentAdOrientation(orientation);
        // While hidden, only the orientation is recorded; the next showAd uses it.
        if (getVisibility() == VISIBLE) {
            showAd();
        }
    }

    /**
     * Loads the ads from the ads address, then shows them in turn.
     */
    public void start() {
        mHandler.removeCallbacks(mRotateRunnable);
        mAds = null;
        mCurrentAd = 0;
        // Raising the counter makes any load still in flight from an earlier start or reset
        // discard its answer when it arrives.
        final int loadCount = ++mLoadCount;
        final String url = mAdsUrl;
        // With no address nothing is loaded and the list stays null; visibility is left as it was.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Ad> ads = loadAds(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the answer when a newer start or reset has raised the counter, or
                        // when the load failed.
                        if (loadCount != mLoadCount || ads == null) {
                            return;
                        }
                        mAds = ads;
                        // resume still checks AdUtil.isAdVisible, so ads the user dismissed stay
                        // hidden even after a fresh load.
                        resume();
                    }
                });
            }
        }, TAG).start();
    }

    public void pause() {
        mHandler.removeCallbacks(mRotateRunnable);
    }

    public void resume() {
        mHandler.removeCallbacks(mRotateRunnable);
        // Hides for an unloaded or empty list, or after a dismiss.
        if (mAds == null || mAds.isEmpty() || !AdUtil.isAdVisible()) {
            hide();
            return;
        }
        showAd();
        scheduleRotation();
    }

    /**
     * Closes the ads at the user's request: they stay hidden until the app starts again.
     */
    public void dismiss() {
        pause();
        // This is the flag resume checks, so later start and resume calls keep the ads hidden.
        AdUtil.setAdVisible(false);
        hide();
    }

    /**
     * Forgets the loaded ads and their address, for example when another event is opened.
     */
    public void reset() {
        pause();
        // Invalidates any load still in flight, so its answer cannot bring the ads back.
        mLoadCount++;
        mAds = null;
        mAdsUrl = null;
        mCurrentAd = 0;
        hide();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending rotation from running after the view has left the window.
        mHandler.removeCallbacks(mRotateRunnable);
        super.onDetachedFromWindow();
    }

    private void scheduleRotation() {
        // A single ad is shown without rotation; nothing is posted.
        if (mAds != null && mAds.size() > 1) {
            mHandler.postDelayed(mRotateRunnable, mRotationMillis);
        }
    }

    private void showAd() {
        if (mAds == null || mAds.isEmpty()) {
            return;
        }
        Ad ad = mAds.get(mCurrentAd % mAds.size());
        // In landscape, the landscape image is used when it exists; otherwise the portrait image.
        // For example, a portrait-only ad in landscape shows its portrait image.
        String image = mOrientation == Configuration.ORIENTATION_LANDSCAPE && !TextUtils.isEmpty(ad.landscapeImage)
                ? ad.landscapeImage : ad.portraitImage;
        if (TextUtils.isEmpty(image)) {
            // Fallback for an ad that has only a landscape image, whatever the orientation.
            image = ad.landscapeImage;
        }
        // Picasso loads in the background, so the view becomes visible before the picture arrives.
        Picasso.with(getContext()).load(image).into(mImageView);
        setVisibility(VISIBLE);
        if (mAdContainer != null) {
            mAdContainer.setVisibility(VISIBLE);
        }
    }

    private void hide() {
        setVisibility(GONE);
        if (mAdContainer != null) {
            mAdContainer.setVisibility(GONE);
        }
    }

    private void openCurrentAdLink() {
        if (mAds == null || mAds.isEmpty()) {
            return;
        }
        String link = mAds.get(mCurrentAd % mAds.size()).link;
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK allows the link to be opened when the view's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No application can open " + link);
        }
    }

    /**
     * The ads address with its host replaced by the ads_host setting.
     */
    private String toHostUrl(String adsUrl) {
        Uri uri = Uri.parse(adsUrl);
        String url = getContext().getString(R.string.ads_host) + uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            url += "?" + uri.getEncodedQuery();
        }
        return url;
    }

    /**
     * Reads the ads list; null when it can't be had.
     */
    private List<Ad> loadAds(String adsUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(toHostUrl(adsUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 counts as a failed load and returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // The rewritten URL is the base for relative image addresses, so images come from
                // the ads_host server too.
                return parseAds(in, url);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Ads could not be loaded from " + adsUrl, e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private List<Ad> parseAds(InputStream in, URL base) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<Ad> ads = new ArrayList<Ad>();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                // Tag names are matched exactly, with case; nesting is not checked, so an ad
                // element anywhere in the document counts.
                if ("ads".equals(parser.getName())) {
                    String rotation = parser.getAttributeValue(null, "rotation");
                    if (!TextUtils.isEmpty(rotation)) {
                        // Seconds to milliseconds: rotation="5" gives 5000. The value is set as
                        // soon as it is read, before start checks this load against mLoadCount.
                        mRotationMillis = Integer.parseInt(rotation.trim()) * 1000;
                    }
                } else if ("ad".equals(parser.getName())) {
                    // A missing link is stored as null, and openCurrentAdLink ignores it.
                    ads.add(new Ad(resolve(base, parser.getAttributeValue(null, "portrait")),
                            resolve(base, parser.getAttributeValue(null, "landscape")),
                            parser.getAttributeValue(null, "link")));
                }
            }
            event = parser.next();
        }
        return ads;
    }

    private static String resolve(URL base, String address) throws Exception {
        return TextUtils.isEmpty(address) ? null : new URL(base, address).toString();
    }
}
