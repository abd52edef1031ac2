package a2z.Mobile.BaseMultiEvent.Utils;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * User interface helpers.
 */
public class UIUtils {

    /**
     * The height of the action bar in pixels, from the theme's actionBarSize.
     */
    public static int calculateActionBarSize(Context context) {
        if (context == null) {
            return 0;
        }

        TypedArray values = context.getTheme().obtainStyledAttributes(
                new int[]{android.support.v7.appcompat.R.attr.actionBarSize});
        try {
            return values.getDimensionPixelSize(0, 0);
        } finally {
            values.recycle();
        }
    }
}
