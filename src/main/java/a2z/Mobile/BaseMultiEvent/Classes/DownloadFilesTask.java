/*
 * Fetches one file in the background and then opens it on the UI thread. doInBackground downloads
 * only when forced or when no copy is in the Pictures folder, then looks the file up there.
 * onPostExecute opens it with ACTION_VIEW, or shows a toast when it is missing or no app can open
 * it. The execute parameters are ignored; every input comes from the constructor.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Downloads a file (a session handout) into the app's external Pictures folder and opens it in the
 * viewer the device has for its type. A copy already on the device is opened without a new
 * download unless forceDownload is set.
 */
public class DownloadFilesTask extends AsyncTask<String, Void, File> {

    private final Context mContext;
    private final String mFileName;
    private final String mUrl;
    private final String mDisplayName;
    private final boolean mForceDownload;

    public DownloadFilesTask(Context context, String fileName, String url, String displayName, boolean forceDownload) {
        mContext = context;
        mFileName = fileName;
        mUrl = url;
        mDisplayName = displayName;
        mForceDownload = forceDownload;
    }

    @Override
    protected File doInBackground(String... params) {
        // When a forced or first download fails, null is returned, so the failure toast is shown
        // even if an older copy is on the device.
        if (mForceDownload || !IOUtils.fileExists(mFileName, Environment.DIRECTORY_PICTURES)) {
            if (!IOUtils.downloadAndSaveToExternalStorage(mFileName, mUrl)) {
                return null;
            }
        }
        return IOUtils.retrieveFileFromDevice(mFileName, Environment.DIRECTORY_PICTURES);
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null || !file.exists()) {
            Toast.makeText(mContext, mDisplayName + " could not be downloaded.", Toast.LENGTH_LONG).show();
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
        // Needed because mContext may not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "No application found to open " + mDisplayName + ".", Toast.LENGTH_LONG).show();
        }
    }
}
