package a2z.Mobile.BaseMultiEvent.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Swipe-to-refresh layout whose host tells it whether its content can still scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
