/*
 * Runs CFunctions.syncLocalData on a background thread and then reports the outcome to an optional
 * callback on the main thread. A true result calls onSuccess; any other result calls onError with
 * a fixed message.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Syncs the logged-in user's itinerary and expo plan with the back end in the background.
 */
public class SyncLocalDataTask extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;
    private final IAsyncTaskCallback<Boolean> mCallback;

    public SyncLocalDataTask(Context context, IAsyncTaskCallback<Boolean> callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // This runs off the main thread, so the sync call may block on I/O here.
        return CFunctions.syncLocalData(mContext);
    }

    @Override
    protected void onPostExecute(Boolean synced) {
        // A null callback makes the task run for its side effect alone, with no report.
        if (mCallback != null) {
            if (synced) {
                mCallback.onSuccess(true);
            } else {
                mCallback.onError(new AsyncTaskError("Your expo plan and itinerary could not be synchronized."));
            }
        }
    }
}
