/*
 * Background task that asks the configured service for a contact's P2P URL value. The contact id
 * is the first execute argument, and the session id from config and the current event's external
 * id are added to the request path. The Records field under a2zRootNode and Data is returned as a
 * string inside an AsyncResponse. onPostExecute passes that result to the optional callback on the
 * UI thread.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetP2PUrlTask extends AsyncTask<String, Void, AsyncResponse<String>> {

    private Context mContext;

    /**
     * Null with the one-argument constructor, so the result is then discarded.
     */
    private IAsyncTaskCallback<String> mCallback;

    public GetP2PUrlTask(Context context) {
        this.mContext = context;
    }

    public GetP2PUrlTask(Context context, IAsyncTaskCallback<String> callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected AsyncResponse<String> doInBackground(String... params) {

        String contactId = params[0];
        AsyncResponse<String> response = new AsyncResponse<>();

        // Only the exact string "0" is refused without a network call.
        if (contactId.compareTo("0") == 0) {
            AsyncTaskError error = new AsyncTaskError();
            error.setMessage("Invalid Contact ID");

            response.setIsInError(true);
            response.setError(error);

        } else {

            HttpClient hc = new DefaultHttpClient();
            String serviceUrl = CFunctions.getConfig(mContext, "a2zExpoServiceUrl");
            String serviceSessionID = CFunctions.getConfig(mContext, "ServiceSessionID");

            // The path order is session, external event id, then contact. For example, base B,
            // session S1, event E7 and contact 42 give B/getP2PURL/S1/E7/42.
            serviceUrl += "/getP2PURL/" + serviceSessionID + "/" + AppSettings.get().getExternalEventId() + "/" + contactId;

            HttpGet get = new HttpGet(serviceUrl);

            try {
                HttpResponse rp = hc.execute(get);

                String result = "";

                // The first character of the body is removed before JSON parsing; an empty body
                // is parsed as it is and fails as JSON.
                result = EntityUtils.toString(rp.getEntity());

                //remove the first character from the response
                result = result.isEmpty() ? result : result.substring(1);

                JSONObject jsonObject = new JSONObject(result);
                JSONObject root = jsonObject.getJSONObject("a2zRootNode");
                JSONObject data = root.getJSONObject("Data");
                // A missing Records key throws JSONException, which the handler below turns into
                // an error result.
                String record = data.getString("Records");

                response.setSuccessResponse(record);

            } catch (ClientProtocolException e) {
                // Every caught failure is printed and stored as an AsyncTaskError holding the
                // exception, so the caller receives onError rather than a crash.
                e.printStackTrace();
                AsyncTaskError error = new AsyncTaskError(e);

                response.setIsInError(true);
                response.setError(error);

            } catch (IOException e) {
                e.printStackTrace();

                AsyncTaskError error = new AsyncTaskError(e);

                response.setIsInError(true);
                response.setError(error);

            } catch (JSONException e) {
                e.printStackTrace();

                AsyncTaskError error = new AsyncTaskError(e);

                response.setIsInError(true);
                response.setError(error);
            }

        }

        return response;
    }

    @Override
    protected void onPostExecute(AsyncResponse<String> result) {
        super.onPostExecute(result);

        // Nothing is reported when no callback was supplied.
        if (this.mCallback != null) {
            if (result.isInError()) {
                this.mCallback.onError(result.getError());
            } else {
                this.mCallback.onSuccess(result.getSuccessResponse());
            }
        }
    }
}
