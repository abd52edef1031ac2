/*
 * Shows a web page inside the drawer layout, loading a URL passed in the launching intent and
 * letting subclasses hook in just before the first load. onCreate runs a fixed sequence: inflate
 * the page into the drawer's content frame, read the URL and title from the extras, look up the
 * widgets, then configure the WebView and load. The installed client sends tel: and mailto: links
 * to system apps and serves requests from bundled assets when a matching asset exists. It also
 * shows and hides a progress bar. Downloads go to openDocument, which saves the file and opens it
 * in an external viewer.
 */
package a2z.Mobile.BaseMultiEvent.web;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.activities.BaseDrawerActivity;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.tasks.AsyncTaskError;
import a2z.Mobile.BaseMultiEvent.tasks.DownloadAndSaveFileTask;
import a2z.Mobile.BaseMultiEvent.tasks.IAsyncTaskCallback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.SharedElementCallback;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;

/**
 * THIS CLASS RECEIVES A URL STRING AS A PARAMETER AND LOADS A URL INTO A
 * WEBVIEW.
 */
public abstract class BaseWebViewActivity extends BaseDrawerActivity implements View.OnClickListener {

    /**
     * Optional callback run from the client's onPageFinished after the progress bar is hidden;
     * when null, nobody is notified.
     */
    protected OnPageFinishedListener mPageFinishedListener;
    private WebViewClient mWebViewClient;
    /**
     * Read from the "ContentUrl" extra; also used as the page name in both analytics calls in
     * onResume.
     */
    protected String mContentUrl;
    protected RelativeLayout mContainerView;
    protected RelativeLayout mMainBrowserLayout;
    /**
     * Set only when a subclass calls enableDefaultWebChromeClient; null otherwise, which
     * onBackPressed and onClick both check.
     */
    protected DefaultWebChromeClient webChromeClient;
    protected WebView mWebView;
    protected ImageView mainCloseButton;
    protected TextView titleText;
    protected ImageView browserButton;
    /**
     * Internal codes chosen by getWebResourceResponseFromAsset and mapped to MIME types in
     * getUtfEncodedWebResourceResponse; they only need to be distinct.
     */
    private static final int CONTENT_TYPE_IMG_JPG = 0;
    private static final int CONTENT_TYPE_IMG_PNG = 1;
    private static final int CONTENT_TYPE_IMG_GIF = 2;
    private static final int CONTENT_TYPE_XML = 3;
    private static final int CONTENT_TYPE_TEXT_HTML = 4;
    private static final int CONTENT_TYPE_CSS = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is required: addContent inflates the views setupWidgets looks up, processArgs
        // sets mContentUrl before setupBrowser loads it, and setupWidgets assigns mWebView before
        // setupBrowser configures it.
        addContent();
        processArgs();
        setupWidgets();
        setupBrowser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both tracking calls run on every resume, not only on the first load, so returning to
        // this screen is counted again.
        ChirpEGoogleAnalytics.sendEvent(mContentUrl, "TRACKPAGE", null, 0, 0, 0, "EventHome");
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), mContentUrl, getReferrer2(), "Page", "Load", "");
    }

    @Override
    public void onBackPressed() {
        // A child window opened through the chrome client is closed first, then WebView history is
        // walked back, and the activity is left only when neither applies.
        if ((webChromeClient != null) && (webChromeClient.isChildOpen()))
            webChromeClient.closeChild();
        else if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    /**
     * Only the "%20" escape is decoded: "Floor%20Plan.png" becomes "Floor Plan.png", matching an
     * asset named with a space. Other percent escapes are left as they are.
     */
    private String toAndroidSafeName(String name) {
        String androidName = name;

        androidName = androidName.replace("%20", " ");
        return androidName;
    }

    /**
     * Downloads the URL into a local file through DownloadAndSaveFileTask, then fires an
     * ACTION_VIEW intent for the file using the caller's mimetype unchanged.
     */
    public void openDocument(String url, final String mimetype) {

        String filename = IOUtils.getFileNameFromUrl(url, true);
        // When the URL yields no name with an extension, the activity title is used as the file
        // name instead.
        if (filename == null || !filename.contains("."))
            filename = getTitle().toString();
        DownloadAndSaveFileTask task = new DownloadAndSaveFileTask(this, filename, url, false, new IAsyncTaskCallback<File>() {

            @Override
            public void onSuccess(File file) {
                try {
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    // The extension is used only to word the error message if no viewer is found.
                    String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    // WARNING!
                    // Do not overwrite the mimetype string here. We will handle
                    // errors accordingly in the catch block below.

                    myIntent.setDataAndType(uri, mimetype);
                    // setFlags replaces any existing flags, then addFlags adds NEW_TASK, so both
                    // flags end up set.
                    myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException anfe) {
                        String message = "No application available to view ";
                        if (extension != null) {
                            // With extension "pdf" the message reads "No application available to
                            // view PDF file."
                            message += extension.toUpperCase() + " file.";
                        } else {
                            message += "file.";
                        }
                        Toast.makeText(BaseWebViewActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    // Catches failures outside startActivity, such as building the URI or intent,
                    // and shows a generic toast.
                    Toast.makeText(BaseWebViewActivity.this.getApplicationContext(), "Error opening file.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(AsyncTaskError error) {
                // A failed download only shows a toast; nothing is retried.
                Toast.makeText(BaseWebViewActivity.this.getApplicationContext(), "Error downloading file.", Toast.LENGTH_SHORT).show();

            }

        });
        // The task runs asynchronously, so openDocument returns before the file exists.
        task.execute();

    }

    private void addContent() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_drawer_content);
        FrameLayout mainContainer = (FrameLayout) this.findViewById(R.id.content_frame);
        // The page layout is inflated without attaching to a parent, then added into the drawer's
        // content frame.
        mainContainer.addView(inflater.inflate(R.layout.content_page, null, false));
    }

    /**
     * This method processes the arguments bundle from the parent activity. It
     * expects two bundle extras: one for the URL to be loaded, `ContentUrl`,
     *
     * and another extra containing the title of the page, `PageTitle`.
     */
    protected void processArgs() {
        // Requires the launching intent to carry extras; getExtras returns null otherwise and the
        // next line throws.
        Bundle extras = getIntent().getExtras();
        mContentUrl = extras.getString("ContentUrl");
        // "PageTitle" is preferred, then "title"; if neither is present the title is set to null.
        String pageTitle = extras.getString("PageTitle", extras.getString("title"));
        setTitle(pageTitle);
    }

    protected void setupBrowser() {
        WebSettings wv = this.mWebView.getSettings();
        wv.setDomStorageEnabled(true);
        wv.setSupportZoom(true);
        wv.setDisplayZoomControls(false);
        wv.setLoadWithOverviewMode(true);
        wv.setUseWideViewPort(true);

        wv.setJavaScriptEnabled(true);
        wv.setSupportMultipleWindows(true);
        wv.setAppCacheEnabled(true);
        wv.setDatabaseEnabled(true);
        wv.setDomStorageEnabled(true);
        // Must run after setupWidgets, because the third-party cookie setting needs mWebView.
        setAcceptCookies(true);
        // Load from Android Assets
        wv.setAllowFileAccess(true);
        wv.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The cache mode is chosen once here: if the device is offline at creation, the WebView
        // reads only from cache.
        if (!A2zApplication.isOnline()) {
            wv.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }

        // The client and download listener are installed before onPreUrlLoad, so a subclass can
        // still change settings or listeners there before the first loadUrl.
        this.setupWebViewClient();
        this.setupDownloadListener();
        onPreUrlLoad();
        loadUrl(mContentUrl);
    }

    protected void loadUrl(String url) {
        // A null URL or the P2P sentinel is skipped. P2PWebViewActivity overrides this method to
        // fetch a real URL when it gets null.
        if (url != null && !url.equals(P2PWebViewActivity.DUMMY_URL))
            mWebView.loadUrl(url);
    }

    private void setupWebViewClient() {

        mWebViewClient = new WebViewClient() {
            // Looked up when the client is built, which is after setupWidgets, so the inflated
            // layout already holds the bar.
            ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ChirpEGoogleAnalytics.sendEvent(url, "TRACKPAGE", null, 0, 0, 0, "URL Click Thrus");
                // Returning true tells the WebView the app handled the URL and it should not load
                // it; false lets it load normally.
                boolean canOpenUrl = false;

                // These are substring checks, not scheme checks, so order decides: any URL
                // containing "http" while offline is blocked here, even one that also contains
                // "tel:".
                if (url.contains("http") && !CFunctions.IsInternetAvailable(getApplicationContext())) {
                    CFunctions.ShowNetworkError(BaseWebViewActivity.this);
                    canOpenUrl = true;
                } else if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), "No application available to dial.", Toast.LENGTH_LONG).show();
                    }
                    canOpenUrl = true;

                } else if (url.contains("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                    mailIntent.setData(Uri.parse(url));
                    try {
                        startActivity(mailIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), "No application available to send mail.", Toast.LENGTH_LONG).show();
                    }
                    canOpenUrl = true;
                } else {
                    // Only normal loads show the bar; onPageFinished hides it again.
                    progress.setVisibility(View.VISIBLE);
                }
                return canOpenUrl;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The bar is hidden before the registered listener is called.
                progress.setVisibility(View.GONE);
                if (mPageFinishedListener != null)
                    mPageFinishedListener.onPageFinished(mWebView, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A network error is shown only when offline; other load errors get the default
                // handling.
                if (!A2zApplication.isOnline())
                    CFunctions.ShowNetworkError(BaseWebViewActivity.this);
            }

            // Tries to answer each request from bundled assets, keyed by the URL's last path
            // segment or its path under the asset prefix, and otherwise leaves the request to the
            // WebView.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                String subUrl = "";
                String eventID = AppSettings.get().getChirpeEventId();
                // Intercept any special chirpe protocol, and simulate a click.
                if (url.contains("event" + eventID + "://")) {
                    URLSpan u = new URLSpan(url);
                    try {
                        u.onClick(view);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                else if (!url.contains("file:///android_asset/")) {
                    try {
                        subUrl = url.substring(url.lastIndexOf("/") + 1);
                    } catch (IndexOutOfBoundsException e) {
                        return super.shouldInterceptRequest(view, url);
                    }
                } else {
                    subUrl = url.substring("file:///android_asset/".length());
                }

                String filename = toAndroidSafeName(subUrl);
                WebResourceResponse response = this.getWebResourceResponse(filename);

                // An asset hit is returned as is. On a miss, null goes back to the WebView, which
                // then fetches or reads cache as usual.
                if (response == null && A2zApplication.isOnline()) {
                    if (A2zApplication.isOnline()) {
                        response = super.shouldInterceptRequest(view, url);
                    } else {
                        response = new WebResourceResponse(null, null, null);
                    }

                }

                return response;
            }

            // Only the asset source is consulted; the result is null when no asset matches.
            private WebResourceResponse getWebResourceResponse(String filename) {
                WebResourceResponse response = null;

                if (response == null) {
                    response = getWebResourceResponseFromAsset(filename);
                }

                return response;
            }

            @SuppressWarnings("unused")
            private WebResourceResponse getWebResourceResponseFromString() {
                String data = "";
                return this.getUtf8EncodedImageWebResourceResponse(new StringBufferInputStream(data));
            }

            private WebResourceResponse getWebResourceResponseFromAsset(String filename) {
                WebResourceResponse response = null;
                try {

                    // Matching is by substring in this order, so "a.html.png" is served as HTML. A
                    // name with none of these extensions gets null without opening any asset.
                    if (filename.contains(".html"))
                        response = this.getUtfEncodedWebResourceResponse(CONTENT_TYPE_TEXT_HTML, getAssets().open(filename));
                    else if (filename.contains(".css"))
                        response = this.getUtfEncodedWebResourceResponse(CONTENT_TYPE_CSS, getAssets().open(filename));
                    else if (filename.contains(".xml"))
                        response = this.getUtfEncodedWebResourceResponse(CONTENT_TYPE_XML, getAssets().open(filename));
                    else if (filename.contains(".png"))
                        response = this.getUtfEncodedWebResourceResponse(CONTENT_TYPE_IMG_PNG, getAssets().open(filename));
                    else if (filename.contains(".jpg"))
                        response = this.getUtfEncodedWebResourceResponse(CONTENT_TYPE_IMG_JPG, getAssets().open(filename));
                    else if (filename.contains(".gif"))
                        response = this.getUtfEncodedWebResourceResponse(CONTENT_TYPE_IMG_GIF, getAssets().open(filename));

                } catch (IOException e) {
                    // Missing asset: fall through with a null response
                }
                return response;
            }

            @SuppressWarnings("unused")
            private WebResourceResponse getWebResourceResponseFromStorage(String filename) {
                // Reads from the pictures directory through IOUtils: ".xml" is served as text/xml
                // and any other extension as an image.
                if (filename.equals(""))
                    return null;

                String extension = filename.substring(filename.lastIndexOf("."));
                if (extension.equals(".xml"))
                    return this.getUtf8EncodedXmlWebResourceResponse(IOUtils.getFileInputStream(filename, Environment.DIRECTORY_PICTURES));
                else
                    return this.getUtf8EncodedImageWebResourceResponse(IOUtils.getFileInputStream(filename, Environment.DIRECTORY_PICTURES));
            }

            @SuppressWarnings("unused")
            private WebResourceResponse getWebResourceResponseFromRawResource(int resource) {
                // Wraps a raw resource stream as an image response.
                InputStream data = getResources().openRawResource(resource);
                return getUtf8EncodedImageWebResourceResponse(data);
            }

            private WebResourceResponse getUtf8EncodedImageWebResourceResponse(InputStream data) {
                WebResourceResponse response = null;
                // A null stream gives a null response, so the caller falls back to the default
                // load.
                if (data != null) {
                    response = new WebResourceResponse("image/gif", "UTF-8", data);
                }
                return response;
            }

            private WebResourceResponse getUtf8EncodedXmlWebResourceResponse(InputStream data) {
                WebResourceResponse response = null;
                if (data != null) {
                    response = new WebResourceResponse("text/xml", "UTF-8", data);
                }
                return response;
            }

            // Maps the content-type codes to MIME types with a UTF-8 charset; an unknown code or a
            // null stream gives null.
            private WebResourceResponse getUtfEncodedWebResourceResponse(int type, InputStream data) {
                WebResourceResponse response = null;
                if (data != null) {
                    switch (type) {
                        case CONTENT_TYPE_IMG_JPG:
                            response = new WebResourceResponse("image/jpg", "UTF-8", data);
                            break;
                        case CONTENT_TYPE_IMG_PNG:
                            response = new WebResourceResponse("image/png", "UTF-8", data);
                            break;
                        case CONTENT_TYPE_IMG_GIF:
                            response = new WebResourceResponse("image/gif", "UTF-8", data);
                            break;
                        case CONTENT_TYPE_XML:
                            response = new WebResourceResponse("text/xml", "UTF-8", data);
                            break;
                        case CONTENT_TYPE_TEXT_HTML:
                            response = new WebResourceResponse("text/html", "UTF-8", data);
                            break;
                        case CONTENT_TYPE_CSS:
                            response = new WebResourceResponse("text/css", "UTF-8", data);
                            break;
                        default:
                            break;
                    }

                }
                return response;
            }

        };

        mWebView.setWebViewClient(this.mWebViewClient);
    }

    private void setupDownloadListener() {

        this.mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only a missing, empty or generic octet-stream type is replaced; any other server
                // type is used as given.
                if (mimetype == null || mimetype.equals("") || mimetype.equals("application/octet-stream")) {
                    // Try to get a valid mime type.
                    if (contentDisposition != null && contentDisposition.indexOf("=") != -1) {
                        try {
                            // 'attachment; filename="Floor Plan.pdf"' splits at "=" into '"Floor
                            // Plan.pdf"', then becomes "Floor_Plan.pdf" with extension "pdf".
                            String targetFileName = contentDisposition.split("=")[1].replace(" ", "_").replace("\"", "");
                            String extension = targetFileName.substring(targetFileName.lastIndexOf(".") + 1);
                            // getMimeTypeFromExtension returns null for an extension it does not
                            // know, and that null is passed on.
                            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        } catch (Exception e) {
                            mimetype = "application/*";
                        }

                    } else {
                        mimetype = "application/*";
                    }

                }
                // Every download goes to openDocument, so the WebView itself never navigates to a
                // download.
                openDocument(url, mimetype);
            }
        });
    }

    protected void setupWidgets() {

        mContainerView = (RelativeLayout) this.findViewById(R.id.mainAdChildLayout);
        // The container background follows the app's theme color.
        mContainerView.setBackgroundColor(AppSettings.get().getThemeColor(this));

        mMainBrowserLayout = (RelativeLayout) this.findViewById(R.id.mainBrowserLayout);

        mWebView = (WebView) this.findViewById(R.id.content_web_view);
        titleText = (TextView) this.findViewById(R.id.mainTitleText);

        mainCloseButton = (ImageView) this.findViewById(R.id.mainCloseButton);
        browserButton = (ImageView) this.findViewById(R.id.browserButton);
        // Both buttons route to this activity's onClick.
        mainCloseButton.setOnClickListener(this);
        browserButton.setOnClickListener(this);

    }

    /**
     * Called after settings, client and download listener are in place and just before the first
     * loadUrl.
     */
    protected abstract void onPreUrlLoad();

    protected void setAcceptCookies(boolean acceptCookies) {
        // CookieManager is process-wide, so this affects every WebView in the app. The third-party
        // setting is per WebView and exists only from API 21.
        CookieManager.getInstance().setAcceptCookie(acceptCookies);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, acceptCookies);
        }
        CookieManager.setAcceptFileSchemeCookies(acceptCookies);
    }

    /**
     * Subclasses call this to enable child-window handling, which onBackPressed and the close
     * button rely on.
     */
    protected void enableDefaultWebChromeClient() {
        webChromeClient = new DefaultWebChromeClient(this, mContainerView, mMainBrowserLayout, titleText, browserButton);
        mWebView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback) {
        super.setEnterSharedElementCallback(callback);
    }

    @Override
    public void onClick(View v) {
        // The close button closes a child window if there is a chrome client. The browser button
        // opens the URL stored in its tag through URLSpan.onClick, which fires an ACTION_VIEW
        // intent.
        switch (v.getId()) {
            case R.id.mainCloseButton:
                if (webChromeClient != null)
                    webChromeClient.closeChild();
                break;
            case R.id.browserButton:
                String url = (String) v.getTag();
                URLSpan linkClick = new URLSpan(url);
                linkClick.onClick(v);
                break;
        }
    }

    /**
     * This interface is intended as a callback for calling activities to
     * implement and then use with the setOnPageFinishedListener method.
     */
    public interface OnPageFinishedListener {
        /**
         * An event that will be triggered once the page has finished loading.
         */
        void onPageFinished(WebView v, String url);

    }

    /**
     * Calling activities can use this method to register an instance of
     * OnPageFinishedListener.
     */
    protected void setOnPageFinishedListener(OnPageFinishedListener l) {
        // Holds a single listener; a later call replaces the earlier one.
        mPageFinishedListener = l;
    }
}
