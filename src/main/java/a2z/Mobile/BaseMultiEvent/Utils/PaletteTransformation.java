package a2z.Mobile.BaseMultiEvent.Utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Picasso transformation that leaves the image as it is and computes its color palette. The
 * palette is kept with the bitmap, and a {@link PaletteCallback} hands it on once the image is
 * shown.
 */
public final class PaletteTransformation implements Transformation {

    private static final PaletteTransformation INSTANCE = new PaletteTransformation();
    private static final Map<Bitmap, Palette> CACHE =
            Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    public static PaletteTransformation instance() {
        return INSTANCE;
    }

    private PaletteTransformation() {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        CACHE.put(source, Palette.from(source).generate());
        return source;
    }

    @Override
    public String key() {
        return "palette";
    }

    private static Palette getPalette(Bitmap bitmap) {
        Palette palette = CACHE.get(bitmap);
        if (palette == null && bitmap != null) {
            // the bitmap came from Picasso's memory cache, which skips transformations
            palette = Palette.from(bitmap).generate();
            CACHE.put(bitmap, palette);
        }
        return palette;
    }

    /**
     * Picasso callback that passes the palette of the bitmap shown in the image view.
     */
    public static abstract class PaletteCallback implements Callback {

        private final WeakReference<ImageView> mImageView;

        public PaletteCallback(ImageView imageView) {
            mImageView = new WeakReference<ImageView>(imageView);
        }

        public abstract void onSuccess(Palette palette);

        @Override
        public void onSuccess() {
            ImageView imageView = mImageView.get();
            if (imageView == null) {
                return;
            }
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                onSuccess(getPalette(bitmap));
            }
        }
    }
}
