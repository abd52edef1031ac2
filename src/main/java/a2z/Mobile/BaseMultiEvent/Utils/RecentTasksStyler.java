package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;

/**
 * Gives the app's entry in the recent tasks list the app name and the event's theme color.
 */
public class RecentTasksStyler {

    public static void styleRecentTasksEntry(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        // the task color must be opaque
        int color = 0xFF000000 | AppSettings.get().getThemeColor(activity);
        activity.setTaskDescription(new ActivityManager.TaskDescription(label, null, color));
    }
}
