package a2z.Mobile.BaseMultiEvent.Utils;

/**
 * Whether banner ads are shown in this process. Once the user closes an ad, ads stay hidden until
 * the app is started again.
 */
public class AdUtil {

    private static boolean sAdVisible = true;

    public static boolean isAdVisible() {
        return sAdVisible;
    }

    public static void setAdVisible(boolean visible) {
        sAdVisible = visible;
    }
}
