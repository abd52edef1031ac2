package a2z.Mobile.BaseMultiEvent.web;

/**
 * Content page: loads the "ContentUrl" extra (a web address or a bundled
 * file:///android_asset/<name>.html page) under the "PageTitle" extra; pop-up windows open as a
 * child window.
 */
public class ContentPageActivity extends BaseWebViewActivity {

    @Override
    protected void onPreUrlLoad() {
        enableDefaultWebChromeClient();
    }
}
