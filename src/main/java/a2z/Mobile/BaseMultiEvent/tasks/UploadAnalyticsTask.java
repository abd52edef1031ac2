/*
 * Posts analytics events to the tracking host, one HTTP POST per event, with each event field and
 * the app and event ids encoded into the query string. An event whose reply is "true" is marked
 * uploaded and written back through a data source. Any other reply, or a ServerErrorException,
 * marks the shared response as failed, and the loop still moves on to the next event.
 * onPostExecute reports the overall result to the optional callback.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsDataSource;
import a2z.Mobile.BaseMultiEvent.Classes.AnalyticsEvent;
import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.network.AsyncCallback;
import a2z.Mobile.BaseMultiEvent.network.HttpRequest;
import a2z.Mobile.BaseMultiEvent.network.ServerErrorException;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Locale;

public class UploadAnalyticsTask extends AsyncTask<AnalyticsEvent, Void, AsyncResponse<String>> {

    private Context mContext;
    private AsyncCallback<String> mCallback;
    /**
     * When present, it is used to save uploaded events instead of the shared data source.
     */
    private AnalyticsDataSource mAnalyticsDataSource;

    /**
     * Built when the class loads, from the application's tracking_host string resource, so the
     * application instance must already exist at that point.
     */
    public static final String ANALYTICS_TRACK_URL = A2zApplication.getApp().getString(a2z.Mobile.BaseMultiEvent.R.string.tracking_host) + "/analytics/track";
    /**
     * Eleven placeholders, filled in this order by the format call below.
     */
    public static final String ANALYTICS_TRACK_URL_PARAMS = "?currentPage=%s&referrer=%s&userTrackerId=%s&sessionTrackerId=%s&platformId=%s&applicationId=%s&eventId=%s&activityCategory=%s&activityName=%s&activityValue=%s&TimeStamp=%s";

    public UploadAnalyticsTask() {

    }

    public UploadAnalyticsTask(AnalyticsDataSource dataSource) {
        this.mAnalyticsDataSource = dataSource;
    }

    public UploadAnalyticsTask(Context context) {
        this.mContext = context;
    }

    public UploadAnalyticsTask(Context context, AsyncCallback<String> callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected AsyncResponse<String> doInBackground(AnalyticsEvent... params) {

        // One response covers the whole batch. A failure on any event leaves it in error even if
        // later events succeed, and no success value is ever set.
        AsyncResponse<String> response = new AsyncResponse<>();

        for (AnalyticsEvent analyticsEvent : params) {

            String applicationId = Uri.encode(AppSettings.getAppSettings().getDbguid());
            String eventId = Uri.encode(AppSettings.getAppSettings().getExternalEventId());

            // Every value except the platform id goes through Uri.encode, so a page named "a b&c"
            // is sent as "a%20b%26c" and cannot split the query string.
            String url = ANALYTICS_TRACK_URL + String.format(ANALYTICS_TRACK_URL_PARAMS,
                    Uri.encode(analyticsEvent.getCurrentPage()),
                    Uri.encode(analyticsEvent.getReferrer()),
                    Uri.encode(analyticsEvent.getUserId()),
                    Uri.encode(analyticsEvent.getSessionId()),
                    ChirpEAnalytics.ANDROID_ANALYTICS_PLATFORM_ID,
                    applicationId,
                    eventId,
                    Uri.encode(analyticsEvent.getActivityCategoryName()),
                    Uri.encode(analyticsEvent.getActivityName()),
                    Uri.encode(analyticsEvent.getActivityValue()),
                    Uri.encode(analyticsEvent.getTimeStamp()));

            try {
                String serverResponse = HttpRequest.doHttpPostRequestForResponse(url);

                // The match ignores case, so "True" and "TRUE" also count as success, while an
                // empty reply counts as a failure.
                if (serverResponse.toLowerCase(Locale.getDefault()).equals("true")) {
                    analyticsEvent.setUploaded(true);
                    // The data source given to the constructor, else the shared one (opened with the
                    // application when no context was given).
                    AnalyticsDataSource analyticsDataSource = mAnalyticsDataSource != null ? mAnalyticsDataSource
                            : AnalyticsDataSource.getAnalyticsDataSource(mContext != null ? mContext : A2zApplication.getApp());
                    // The write-back happens only after the server has confirmed the event, so
                    // events that fail keep their stored state.
                    analyticsDataSource.updateAnalyticsEvent(analyticsEvent);
                } else {
                    response.setIsInError(true);
                    response.setError(new AsyncTaskError("Error saving analytics to database."));
                }

            } catch (ServerErrorException e) {
                e.printStackTrace();

                response.setIsInError(true);
                response.setError(new AsyncTaskError(e));
            }

        }

        return response;
    }

    @Override
    protected void onPostExecute(AsyncResponse<String> result) {
        super.onPostExecute(result);

        // The outcome is delivered only when a callback was passed to the two-argument
        // constructor.
        if (this.mCallback != null) {
            if (result.isInError()) {
                // The callback receives the exception held by the last error recorded in the loop.
                this.mCallback.onFailure(result.getError().getException());
            } else {
                this.mCallback.onSuccess(result.getSuccessResponse());
            }
        }
    }
}
