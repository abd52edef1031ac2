/*
 * Volley request that reports only a success flag. A 200 status becomes true, with cache headers
 * taken from the response, and any other status becomes an error. Both listeners are kept in
 * fields, and the error listener is also handed to the base Request.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class BooleanRequest extends Request<Boolean> {

    private Response.Listener mListener;
    private Response.ErrorListener mErrorListener;

    public BooleanRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.setListener(listener);
        this.setErrorListener(errorListener);
    }

    @Override
    protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
        // Only exactly 200 counts, so other 2xx codes such as 204 go down the error path.
        if (response.statusCode == 200) {
            return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
        }

        return Response.error(new VolleyError("Error sending forgot password email"));
    }

    @Override
    protected void deliverResponse(Boolean response) {
        // Volley calls this after a successful parse, and parsing only succeeds with true, so the
        // value passed on here is true.
        this.getListener().onResponse(response);
    }

    public Response.Listener getListener() {
        return mListener;
    }

    public void setListener(Response.Listener mListener) {
        this.mListener = mListener;
    }

    @Override
    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(Response.ErrorListener mErrorListener) {
        this.mErrorListener = mErrorListener;
    }
}
