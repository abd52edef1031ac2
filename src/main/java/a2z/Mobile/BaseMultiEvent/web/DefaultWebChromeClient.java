/*
 * Serves a page's requests for new windows by building a single child WebView on top of the main
 * browser layout and handing it back through the transport message. A second request closes the
 * existing child first, so at most one child is open at a time. closeChild removes and destroys
 * the child and hides the title, the browser button and the close button again. The child's titles
 * and finished URLs update the shared title text and the browser button's tag.
 */
package a2z.Mobile.BaseMultiEvent.web;

import a2z.Mobile.BaseMultiEvent.R;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Opens the windows a page asks for (target="_blank", window.open) as a child WebView laid over
 * the main browser. While a child is open the bar of the page shows its title, a close button and
 * a button that opens the child's address in the device browser (the address is kept in that
 * button's tag).
 */
public class DefaultWebChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private final RelativeLayout mContainerView;
    private final RelativeLayout mMainBrowserLayout;
    private final TextView mTitleText;
    private final ImageView mBrowserButton;
    /**
     * Non-null exactly while a child window is open. isChildOpen and the callbacks compare against
     * this field.
     */
    private WebView mChildView;

    public DefaultWebChromeClient(Activity activity, RelativeLayout containerView, RelativeLayout mainBrowserLayout,
                                  TextView titleText, ImageView browserButton) {
        mActivity = activity;
        mContainerView = containerView;
        mMainBrowserLayout = mainBrowserLayout;
        mTitleText = titleText;
        mBrowserButton = browserButton;
    }

    public boolean isChildOpen() {
        return mChildView != null;
    }

    public void closeChild() {
        if (mChildView == null) {
            return;
        }
        mMainBrowserLayout.removeView(mChildView);
        // The WebView is destroyed after it is removed, and the field is then cleared so
        // isChildOpen reports false.
        mChildView.destroy();
        mChildView = null;
        setChildBarVisible(false);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        closeChild();
        mChildView = new WebView(mActivity);
        WebSettings settings = mChildView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The same client serves the child. A pop-up from inside the child therefore replaces it,
        // and the child's titles and close requests come back here.
        mChildView.setWebChromeClient(this);
        mChildView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView child, String url) {
                // Every finished page overwrites the tag and the title, so both follow redirects
                // and links inside the child.
                mBrowserButton.setTag(url);
                if (child.getTitle() != null) {
                    mTitleText.setText(child.getTitle());
                }
            }
        });
        mChildView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mMainBrowserLayout.addView(mChildView);
        // The title is cleared so the previous child's title is not shown before the new page
        // reports its own.
        mTitleText.setText("");
        setChildBarVisible(true);

        // resultMsg.obj carries a WebViewTransport. Setting the child on it and sending the
        // message makes the requested window load into the child, and returning true reports that
        // a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mChildView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Close requests for any other WebView, such as the main one, are ignored.
        if (window == mChildView) {
            closeChild();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (view == mChildView) {
            mTitleText.setText(title);
        }
    }

    private void setChildBarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        mTitleText.setVisibility(visibility);
        mBrowserButton.setVisibility(visibility);
        // The close button is looked up by id inside the container. If the layout lacks it, only
        // the title and the browser button change.
        View closeButton = mContainerView.findViewById(R.id.mainCloseButton);
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
        }
    }
}
