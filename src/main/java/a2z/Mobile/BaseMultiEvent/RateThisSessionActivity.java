package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.web.BaseWebViewActivity;

/**
 * Shows the web page named by the "URL" extra (the session rating form, or any page that
 * LauncherUtils opens) in the app's browser.
 */
public class RateThisSessionActivity extends BaseWebViewActivity {

    @Override
    protected void processArgs() {
        mContentUrl = getIntent().getStringExtra("URL");
        setTitle("Rate This Session");
    }

    @Override
    protected void onPreUrlLoad() {
        enableDefaultWebChromeClient();
    }
}
