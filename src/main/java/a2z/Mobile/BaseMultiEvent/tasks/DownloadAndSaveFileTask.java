/*
 * Runs in the background to choose a download folder, fetch the URL into a file there unless a
 * cached copy may be reused, and wrap the file or the failure in an AsyncResponse. onPostExecute
 * then passes that response to the callback on the UI thread. Any exception during the fetch or
 * the copy deletes the file, so a partial download is not picked up later as a cached copy.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a URL into a file that viewer apps can read (the app's external Downloads folder, or
 * its files folder when there is no external storage) and hands the file to the callback on the UI
 * thread. With useCachedFile an earlier download of the same name is handed on without fetching
 * again.
 */
public class DownloadAndSaveFileTask extends AsyncTask<Void, Void, AsyncResponse<File>> {

    private final Context mContext;
    private final String mFileName;
    private final String mUrl;
    private final boolean mUseCachedFile;
    private final IAsyncTaskCallback<File> mCallback;

    public DownloadAndSaveFileTask(Context context, String fileName, String url, boolean useCachedFile,
                                   IAsyncTaskCallback<File> callback) {
        // The application context is kept, so the running task does not hold on to the context it
        // was given.
        mContext = context.getApplicationContext();
        mFileName = fileName;
        mUrl = url;
        mUseCachedFile = useCachedFile;
        mCallback = callback;
    }

    @Override
    protected AsyncResponse<File> doInBackground(Void... params) {
        AsyncResponse<File> response = new AsyncResponse<>();
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used instead.
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        File file = new File(dir, mFileName);
        try {
            // The fetch is skipped only when caching is allowed and the file already exists. For
            // example, useCachedFile true with no file, or useCachedFile false, both download.
            if (!(mUseCachedFile && file.exists())) {
                dir.mkdirs();
                // A null stream becomes an IOException, so it takes the same error path as any
                // other failure.
                InputStream in = IOUtils.downloadFromUrl(mUrl);
                if (in == null) {
                    throw new IOException("Download failed: " + mUrl);
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The second argument false makes the file readable by everyone, not only the
                // owner, so another app handed this file can open it.
                file.setReadable(true, false);
            }
            response.setSuccessResponse(file);
        } catch (Exception e) {
            file.delete();
            response.setIsInError(true);
            response.setError(new AsyncTaskError(e));
        }
        return response;
    }

    @Override
    protected void onPostExecute(AsyncResponse<File> result) {
        // With no callback the result is dropped.
        if (mCallback == null) {
            return;
        }
        if (result.isInError()) {
            mCallback.onError(result.getError());
        } else {
            mCallback.onSuccess(result.getSuccessResponse());
        }
    }
}
