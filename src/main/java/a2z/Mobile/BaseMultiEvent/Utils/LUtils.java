package a2z.Mobile.BaseMultiEvent.Utils;

import android.app.Activity;
import android.os.Build;

/**
 * Lollipop-level window features, with no effect on older platforms. The status bar color is a
 * property so that it can be animated with an ObjectAnimator.
 */
public class LUtils {

    private final Activity mActivity;
    private int mStatusBarColor;

    private LUtils(Activity activity) {
        mActivity = activity;
        if (hasL()) {
            mStatusBarColor = activity.getWindow().getStatusBarColor();
        }
    }

    public static LUtils getInstance(Activity activity) {
        return new LUtils(activity);
    }

    private static boolean hasL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public int getStatusBarColor() {
        return mStatusBarColor;
    }

    public void setStatusBarColor(int color) {
        mStatusBarColor = color;
        if (hasL()) {
            mActivity.getWindow().setStatusBarColor(color);
        }
    }
}
