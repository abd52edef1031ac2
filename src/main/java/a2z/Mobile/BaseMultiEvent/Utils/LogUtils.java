package a2z.Mobile.BaseMultiEvent.Utils;

import android.util.Log;

/**
 * Log tags and debug logging for the app's classes.
 */
public class LogUtils {
    private static final String LOG_PREFIX = "a2z_";
    // Android log tags may hold at most 23 characters.
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }
}
