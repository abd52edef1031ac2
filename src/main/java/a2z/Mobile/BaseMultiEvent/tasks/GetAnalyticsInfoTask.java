/*
 * Performs an HTTP GET in the background, stores the reply text in the app config under the given
 * key, and reports either the reply or the server error to an AsyncCallback on the UI thread.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.network.AsyncCallback;
import a2z.Mobile.BaseMultiEvent.network.HttpRequest;
import a2z.Mobile.BaseMultiEvent.network.ServerErrorException;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches an analytics id: params[0] is the URL, params[1] the config key the answer is stored
 * under.
 */
public class GetAnalyticsInfoTask extends AsyncTask<String, Void, AsyncResponse<String>> {

    private final Context mContext;
    private final AsyncCallback<String> mCallback;

    public GetAnalyticsInfoTask(Context context, AsyncCallback<String> callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected AsyncResponse<String> doInBackground(String... params) {
        AsyncResponse<String> response = new AsyncResponse<>();
        try {
            // Only ServerErrorException is caught here. The config is written only after the
            // request succeeds, so a failed request leaves the old value in place.
            String result = HttpRequest.doHttpGetRequest(params[0]);
            CFunctions.setConfig(mContext, params[1], result);
            response.setSuccessResponse(result);
        } catch (ServerErrorException e) {
            response.setIsInError(true);
            response.setError(new AsyncTaskError(e));
        }
        return response;
    }

    @Override
    protected void onPostExecute(AsyncResponse<String> result) {
        if (mCallback != null) {
            if (result.isInError()) {
                // This callback receives a Throwable, not the AsyncTaskError itself.
                mCallback.onFailure(result.getError().getException());
            } else {
                mCallback.onSuccess(result.getSuccessResponse());
            }
        }
    }
}
