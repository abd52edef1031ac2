// Stand-in for nanotasks' com.nanotasks.Tasks (not served): runs the work on a background thread and hands the
// result, or the exception, to the completion on the main thread, unless the activity is gone by then.
package com.nanotasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

public class Tasks {

    public static <T> void executeInBackground(final Context context, final BackgroundWork<T> work,
                                               final Completion<T> completion) {
        new AsyncTask<Void, Void, Object>() {
            private Exception error;

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return work.doInBackground();
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (completion == null || context == null
                        || (context instanceof Activity && ((Activity) context).isFinishing())) {
                    return;
                }
                if (error != null) {
                    completion.onError(context, error);
                } else {
                    completion.onSuccess(context, (T) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
