/*
 * Background task that looks up a contact's full name from the configured service. The contact id
 * is the first execute argument, and the service URL and session id are read from app config. The
 * reply is unwrapped through a2zRootNode, Data and Records, and the name or the error is packed
 * into an AsyncResponse on the worker thread. onPostExecute hands that result to the optional
 * callback on the UI thread.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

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

public class GetContactDetailsTask extends AsyncTask<String, Void, AsyncResponse<String>> {

    private Context mContext;

    /**
     * Stays null with the one-argument constructor, and then the result is not delivered anywhere.
     */
    private IAsyncTaskCallback<String> mCallback;

    public GetContactDetailsTask(Context context) {
        this.mContext = context;
    }

    public GetContactDetailsTask(Context context, IAsyncTaskCallback<String> callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    @Override
    protected AsyncResponse<String> doInBackground(String... params) {

        String contactId = params[0];
        AsyncResponse<String> response = new AsyncResponse<>();

        // Only the exact string "0" is refused before a request, so any other value, including an
        // empty string, is sent.
        if (contactId.compareTo("0") == 0) {
            AsyncTaskError error = new AsyncTaskError();
            error.setMessage("Invalid Contact ID");

            response.setIsInError(true);
            response.setError(error);

        } else {

            HttpClient hc = new DefaultHttpClient();
            String serviceUrl = CFunctions.getConfig(mContext, "a2zExpoServiceUrl");
            String serviceSessionID = CFunctions.getConfig(mContext, "ServiceSessionID");

            // For example, base B, session S1 and contact 42 give B/getContactDetails/S1/42.
            serviceUrl += "/getContactDetails/" + serviceSessionID + "/" + contactId;

            HttpGet get = new HttpGet(serviceUrl);

            try {
                HttpResponse rp = hc.execute(get);

                String result = "";

                // The first character of the body is dropped before parsing; an empty body is
                // parsed as it is and fails as JSON.
                result = EntityUtils.toString(rp.getEntity());

                //remove the first character from the response
                result = result.isEmpty() ? result : result.substring(1);

                JSONObject jsonObject = new JSONObject(result);
                JSONObject root = jsonObject.getJSONObject("a2zRootNode");
                JSONObject data = root.getJSONObject("Data");
                JSONObject record = data.getJSONObject("Records");

                String fullName = "";

                // The names are joined with one space, so "Ann" and "Lee" give "Ann Lee". A
                // missing field throws JSONException and becomes an error result.
                fullName = record.getString("ContactFName") + " " + record.getString("ContactLName");

                response.setSuccessResponse(fullName);

            } catch (ClientProtocolException e) {
                // Each caught failure is printed and wrapped in an AsyncTaskError that holds the
                // exception, so the caller gets onError instead of a crash.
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
            } finally {
                // Runs on every exit from the try, so the client's connections are released after
                // success or failure.
                hc.getConnectionManager().shutdown();
            }

        }

        return response;
    }

    @Override
    protected void onPostExecute(AsyncResponse<String> result) {
        super.onPostExecute(result);

        // Without a callback the result is computed and then dropped.
        if (this.mCallback != null) {
            if (result.isInError()) {
                this.mCallback.onError(result.getError());
            } else {
                this.mCallback.onSuccess(result.getSuccessResponse());
            }
        }
    }
}
