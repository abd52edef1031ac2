package a2z.Mobile.BaseMultiEvent.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Memory and platform-level helpers used when deciding how to load large images.
 */
public class MemUtils {

    public static final long MEGABYTE = 1024L * 1024L;

    /**
     * Memory figures in megabytes.
     */
    public enum MemoryClass {
        // head room kept free when a large bitmap is allocated
        MEMORY_CEILING_BUFFER(8);

        private final int mValue;

        MemoryClass(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public static boolean isHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The heap size of this process in megabytes.
     */
    public static int getMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    /**
     * Bytes a bitmap of the given size and config takes.
     */
    public static long getBitmapMemoryAllocationSize(int width, int height, Bitmap.Config config) {
        int bytesPerPixel;
        if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else {
            bytesPerPixel = 4;
        }
        return (long) width * height * bytesPerPixel;
    }

    /**
     * Bytes this VM can still allocate before it reaches its maximum heap.
     */
    public static long FreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
