/*
 * Shows a walking-map PDF in an external viewer app. onCreate first checks that some activity can
 * view application/pdf; if none can, a dialog offers a store listing or goes home. With the
 * "isSample" extra set to "true", a bundled asset is copied out and opened. Otherwise a
 * per-contact PDF URL is built, a receiver is registered, and DownloadManager fetches the file
 * into the app's external Downloads folder, with the receiver opening it when that download
 * succeeds. The download id in enqueue is shared by onCreate, the receiver and
 * onSaveInstanceState, which carries it across recreation.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.IconTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WalkingMapActivity extends BaseActivity {
    private static final String PLAYSTORE_TARGET_URI = "market://details?id=%1$s";
    public static final String MIME_TYPE_PDF = "application/pdf";
    private String contentUrl;
    private String fileName;
    /**
     * Null until a download is enqueued or a recreated instance restores it; the receiver ignores
     * broadcasts while it is null.
     */
    private DownloadManager dm;
    /**
     * Id returned by DownloadManager.enqueue; stays 0 when nothing was enqueued, and that 0 is
     * what onSaveInstanceState stores.
     */
    private long enqueue;
    /**
     * Set only on the download path, so onDestroy unregisters it only when it was registered.
     */
    BroadcastReceiver mDownloadCompleteReceiver;
    private ProgressBar mPDFProgressIndicator;
    private TextView mPDFProgressText;
    private IconTextView mPDFIcon;
    private boolean isSample;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras; "ContactID" is spliced into the download URL as
        // given.
        String contactID = extras.getString("ContactID");
        // Drops the resource string's first character: with "#Guide" and app name "Expo" the name
        // becomes "Guide_Expo.pdf", used both as download destination and for the cached-file
        // check.
        String filePrefix = getApplicationContext().getResources().getString(R.string.TwitterTitle).substring(1);
        fileName = filePrefix + "_" + AppSettings.get().getAppName() + ".pdf";
        setContentView(R.layout.content);
        FrameLayout parent = findViewById(R.id.content_frame);
        // The placeholder layout holds the progress bar, progress text and icon found next; each
        // is null-checked before use.
        parent.addView(getLayoutInflater().inflate(R.layout.walkingmap_placeholder, null, false));

        mPDFProgressIndicator = (ProgressBar) findViewById(R.id.pdf_progress_bar);
        mPDFProgressText = (TextView) findViewById(R.id.pdf_progress_text);
        mPDFIcon = (IconTextView) findViewById(R.id.pdf_icon);

        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.walking_map_title));
        }

        //Check whether there is a suitable PDF Viewer app installed on device
        if (canDisplayPdf(this)){
            // Retrieve Sample boolean
            if(extras.getString("isSample").compareTo("true") == 0){
                // "isSample" must be present, since compareTo is called on it, and only the exact
                // string "true" picks the sample.
                isSample = true;
                // Copies and opens the sample synchronously; no receiver is registered on this
                // path.
                CopyReadAssets();
            } else {
                isSample = false;
                //Get public url for pdf at run time
                contentUrl = CFunctions.getConfig(this, "PublicSiteUrl") + "/Public/nz_ALMyShowGuide.aspx?Task=Download&Print=1&ContactID=" + contactID + "&Mode=2";
                //Initialise the receiver which will intercept the messages from the DownloadManager
                mDownloadCompleteReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        //Check if the broadcast message is for our Enqueued download
                        String action = intent.getAction();
                        // Any completion broadcast lands here; the id checks below tie it to this
                        // activity's request.
                        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && dm != null) {
                            // Defaults to 0 when the extra is missing.
                            long downloadId = intent.getLongExtra(
                                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(enqueue);
                            Cursor c = dm.query(query);
                            // The query is filtered by the stored id and the broadcast id must
                            // match it too; an empty cursor or another download's id skips
                            // everything but closing the cursor.
                            if (c.moveToFirst() && downloadId == enqueue) {
                                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                // Only a successful status reaches the viewer; any other status
                                // leaves the progress widgets as they are.
                                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                    //Remove the loading PDF widgets
                                    if (mPDFProgressIndicator != null){
                                        mPDFProgressIndicator.setVisibility(View.GONE);
                                    }
                                    if (mPDFProgressText != null){
                                        mPDFProgressText.setText(R.string.pdf_downloaded_text);
                                    }
                                    //Display the PDF
                                    Intent intentPDF = new Intent(Intent.ACTION_VIEW);
                                    // COLUMN_LOCAL_URI holds where DownloadManager saved the file,
                                    // the fileName path set on the request.
                                    intentPDF.setDataAndType(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))), MIME_TYPE_PDF);
                                    startActivity(intentPDF);
                                }
                            }
                            c.close();
                        }
                    }
                };

                //register the receiver in the DownloadManager framework
                registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                // Runs only on first creation. A recreated instance has a saved bundle, so it
                // enqueues no second download but takes over the one already enqueued.
                if(savedInstanceState==null) {
                    // Same directory and name the request downloads into, so an earlier download
                    // is found here.
                    File pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    //If it exists and the device is online delete it
                    if (pdfFile.exists() && A2zApplication.isOnline()) {
                        pdfFile.delete();
                    }

                    //If it doesn't exist and the device is online download the pdf
                    if (!pdfFile.exists() && A2zApplication.isOnline()) {
                        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(contentUrl))
                                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, fileName)
                                .setTitle(AppSettings.get().getAppName() + " Walking Map")
                                .setDescription(fileName);
                        // The returned id is kept for the receiver's filter and for
                        // onSaveInstanceState.
                        enqueue = dm.enqueue(request);
                        if (mPDFProgressIndicator != null){
                            mPDFProgressIndicator.setVisibility(View.VISIBLE);
                        }
                        if (mPDFProgressText != null){
                            mPDFProgressText.setText(R.string.pdf_downloading_text);
                        }
                    }
                    //otherwise just display it
                    else if (pdfFile.exists() && !A2zApplication.isOnline()) {
                        Intent intentPDF = new Intent(Intent.ACTION_VIEW);
                        // Opens the cached copy directly by file URI, with no download or receiver
                        // involved.
                        intentPDF.setDataAndType(Uri.parse("file://" + pdfFile.getAbsolutePath()), MIME_TYPE_PDF);
                        startActivity(intentPDF);
                    }
                    //must be offline and don't have pdf saved. Change the loading text to inform the user no connection is available.
                    else {
                        if (mPDFProgressText != null){
                            mPDFProgressText.setText(R.string.pdf_internet_error);
                        }
                        if (mPDFIcon != null){
                            mPDFIcon.setText("{fa-exclamation-triangle}");
                        }
                    }
                } else {
                    // The receiver was registered again above, so when the restored id finishes,
                    // this instance opens the PDF.
                    dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    enqueue = savedInstanceState.getLong("enqueue");
                }
            }
        }else{
            //No PDF viewer available, show an alertbox to send the user to the market to search for a viewer
            showPDFErrorDialog(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Guarantees a non-null bundle on recreation, so onCreate enqueues no second download.
        outState.putBoolean("recreatePlaceholder", true);
        // Read back in onCreate's recreation branch; 0 if this instance never enqueued.
        outState.putLong("enqueue", enqueue);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Null on the sample path and when no viewer exists, where nothing was registered.
        if (mDownloadCompleteReceiver!=null) {
            unregisterReceiver(mDownloadCompleteReceiver);
        }
     }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking is skipped when the app's current page already reads "WalkingMap".
        if (!"WalkingMap".equals(A2zApplication.getApp().getCurrentPage())){
            ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "WalkingMap", getReferrer2(), "WalkingMap", "Load", "");
        }
    }

    /**
     * Overwrites walkingMapSample.pdf in the external Downloads folder from the asset of that
     * name, then opens it. The view intent is sent even when the copy throws, since the catch only
     * logs.
     */
    private void CopyReadAssets()
    {
        AssetManager assetManager = getAssets();

        File outFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "walkingMapSample.pdf");

        try {
            InputStream in = assetManager.open("walkingMapSample.pdf");
            OutputStream out = new FileOutputStream(outFile);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch(Exception e) {
            Log.e("tag", e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/walkingMapSample.pdf"), MIME_TYPE_PDF);
        startActivity(intent);
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes read; a
        // 2500-byte asset goes out as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * The positive button opens the store listing and the negative one goes home; the dialog is
     * shown before it is returned.
     */
    private AlertDialog showPDFErrorDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.pdf_reader_not_found_title));
        builder.setMessage(getString(R.string.pdf_reader_not_found_error));
        builder.setPositiveButton(R.string.pdf_install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPDFInstallClick();
            }
        });
        builder.setNegativeButton(R.string.pdf_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonCancelClick();
            }
        });
        return builder.show();
    }

    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(MIME_TYPE_PDF);
        // True when at least one activity handles ACTION_VIEW for application/pdf as a
        // default-category match; the test intent has a type but no data URI.
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }
        return false;
    }

    public void buttonPDFInstallClick(){
        // Builds the store URI from the pdf_viewer_package string and hands it to whatever handles
        // market: links.
        Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(PLAYSTORE_TARGET_URI, getString(R.string.pdf_viewer_package))));
        startActivity(targetIntent);
    }

    public void buttonCancelClick(){
        // Leaves through BaseActivity's goHome.
        goHome();
    }
}
