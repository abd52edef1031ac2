package a2z.Mobile.BaseMultiEvent.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's swipe-to-refresh layout, with a progress indicator whose top can follow
 * a header that is shown or hidden.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    // distance the indicator travels below its top while the user pulls
    private static final int PROGRESS_TRAVEL_DP = 64;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the progress indicator so that it starts at {@code top} pixels.
     */
    public void setProgressBarTop(int top) {
        int travel = (int) (PROGRESS_TRAVEL_DP * getResources().getDisplayMetrics().density);
        setProgressViewOffset(false, top, top + travel);
    }
}
