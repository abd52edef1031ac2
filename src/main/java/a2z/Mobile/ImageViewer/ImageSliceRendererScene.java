package a2z.Mobile.ImageViewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ImageSliceRendererScene extends Scene {

	private static final String TAG = "ImageSliceRendererScene";
	private static final boolean DEBUG = false;
	private static final BitmapFactory.Options options = new BitmapFactory.Options();
	private ImageSliceRenderer decoder;
	private final int BYTES_PER_PIXEL = 4;

	/**
	 * number of bits to shift a 1x zoom to get a sampleSize which represents
	 * the entire image (8 means 1:256)
	 */
	public int DOWN_SAMPLE_SHIFT = 1;
	private int percent = 5;

	static {
		options.inPreferredConfig = Bitmap.Config.RGB_565;

	}

	/**
	 * 
	 * @param isr
	 */
	public ImageSliceRendererScene(ImageSliceRenderer isr) {
		decoder = isr;

		setSceneSize(isr.getWidth(), isr.getHeight());

		// Filtering is on only while building the downsampled overview, then off for
		// full-resolution tiles.
		isr.setSmoothImage(true);

		// now make a sample image, starting at 1:2,
		// and reduce until it doesn't OOM
		boolean oom;
		// Starts at 1:2 (shift 1) and doubles the sample on each OOM. The loop stops once the
		// shift reaches 8, and sampleBitmap stays null if no attempt succeeded.
		do {
			oom = false;
			try {
				sampleBitmap = isr.getBitmap(1 << DOWN_SAMPLE_SHIFT);
			} catch (OutOfMemoryError e) {
				oom = true;
				DOWN_SAMPLE_SHIFT++;
				System.gc();
			}
		} while (oom && DOWN_SAMPLE_SHIFT < 8);

		isr.setSmoothImage(false);
		initialize();

	}

	private Bitmap sampleBitmap;

	public void setSampleImage(Bitmap b) {
		// The previous sample is recycled unless the same bitmap is passed in again.
		if (sampleBitmap != null && sampleBitmap != b)
			sampleBitmap.recycle();
		sampleBitmap = b;
	}

	/**
	 * 
	 * @param input
	 * @param opts
	 *            - need to set up opts in caller's context
	 *            (inPreferredConfig, outHeight/outWidth) etc)
	 * @return the sampled bitmap, or null if decoding failed
	 */
	public static Bitmap sampleImage(InputStream input, BitmapFactory.Options opts) {

		Bitmap b = null;
		try {
			BitmapRegionDecoder d = BitmapRegionDecoder.newInstance(input,
					false);

			// BitmapFactory reads an inSampleSize of 0 as 1.
			int sample = Math.max(1, opts.inSampleSize);

			Rect r = new Rect();

			Canvas c = new Canvas();

			// Bounds are decoded with the caller's inSampleSize, so outWidth/outHeight are the
			// reduced size and multiplying by sample restores full size. For example, sample 4
			// with out 1000x750 gives 4000x3000.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, opts);
			// The decoder may have read the stream to its end, leaving no bounds to decode; the
			// decoder knows the size then.
			if (opts.outWidth <= 0) {
				opts.outWidth = d.getWidth() / sample;
				opts.outHeight = d.getHeight() / sample;
			}
			opts.inJustDecodeBounds = false;
			// Tiles are decoded at full resolution and scaled down by the destination rect when
			// drawn: at sample 4, the 100 px tile at x=400 lands at 100..125.
			opts.inSampleSize = 0;

			b = Bitmap.createBitmap(opts.outWidth, opts.outHeight,
					opts.inPreferredConfig);

			c.setBitmap(b);
			int w = opts.outWidth * sample, h = opts.outHeight * sample;
			int sqsz = 100;

			Paint p = new Paint();
			p.setFilterBitmap(true);

			RectF rS = new RectF();

			for (int x = 0; x < w; x += sqsz) {
				for (int y = 0; y < h; y += sqsz) {
					r.set(x, y, x + sqsz, y + sqsz);
					if (r.right > w)
						r.right = w;
					if (r.bottom > h)
						r.bottom = h;

					Bitmap src = d.decodeRegion(r, opts);
					rS.left = (float) x / sample;
					rS.top = (float) y / sample;
					rS.right = (float) (x + sqsz) / sample;
					rS.bottom = (float) (y + sqsz) / sample;
					r.offsetTo(0, 0);

					c.drawBitmap(src, r, rS, p);
					src.recycle();
				}
			}
			d.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected Bitmap fillCache(Rect rect) {
		Bitmap b = null;
		// Full-resolution regions are decoded only at zoom 1.0 or below; otherwise, or after
		// dispose, null is returned.
		if( decoder != null && getViewport().zoom <= 1.0f) {
			b = decoder.getBitmap(rect);
		}
		return b;
	}

	protected void onHighQualityCacheFilled(Rect rect, Bitmap b) {}
	
	Canvas c = new Canvas();
	Rect srcRect = new Rect();
	Rect identity = new Rect();
	protected Rect calculatedCacheWindowRect = new Rect();

	@Override
	protected void drawSampleRectIntoBitmap(Bitmap b, Rect r) {
		if (b == null || sampleBitmap == null) {
			return;
		}

		c.setBitmap(b);

		// Scene coordinates map into the sample by the same shift used to build it. Shift 2 turns
		// (400,200,800,600) into (100,50,200,150).
		int bleft = r.left >> DOWN_SAMPLE_SHIFT;
		int btop = r.top >> DOWN_SAMPLE_SHIFT;
		int bright = bleft + (r.width() >> DOWN_SAMPLE_SHIFT);
		int bbottom = btop + (r.height() >> DOWN_SAMPLE_SHIFT);
		srcRect.set(bleft, btop, bright, bbottom );

		if (srcRect.width() > sampleBitmap.getWidth()
				|| srcRect.height() > sampleBitmap.getHeight()) {
			b.eraseColor(Color.WHITE);
		}

		identity.set(0, 0, c.getWidth(), c.getHeight());

		c.drawBitmap(sampleBitmap, srcRect, identity, null);
	}

	/*
	 * given the viewport, figure out what rect will describe the cache
	 * window that fits within the memory budget
	 */

	@Override
	protected Rect calculateCacheWindow(Rect viewportRect) {
		// The budget is percent of the max heap (5 to start) at 4 bytes per pixel. With a 64 MB
		// heap and an 800x480 viewport, each dimension grows by about 289 px, split evenly across
		// both sides.
		long bytesToUse = Runtime.getRuntime().maxMemory() * percent / 100;

		Point size = getSceneSize();
		int vw = viewportRect.width();
		int vh = viewportRect.height();
		int tw = 0;
		int th = 0;
		int mw = 0;
		int mh = 0;

		// keep the largest growth that still fits the budget
		while ((vw + tw) * (vh + th) * BYTES_PER_PIXEL < bytesToUse) {
			mw = tw;
			mh = th;
			tw++;
			th++;
		}

		// Growth is capped so the window never exceeds the scene.
		if (vw + mw > size.x)
			mw = Math.max(0, size.x - vw);

		if (vh + mh > size.y)
			mh = Math.max(0, size.y - vh);

		int left = viewportRect.left - (mw >> 1);
		int right = viewportRect.right + (mw >> 1);
		// A window pushed past one edge is shifted inward, keeping its size, then clamped at 0 if
		// the scene is smaller.
		if (left < 0) {
			int diff = left;
			left = 0;
			right -= diff;
		}
		if (right > size.x) {
			left -= right - size.x;
			right = size.x;
		}
		if (left < 0)
			left = 0;

		int top = viewportRect.top - (mh >> 1);
		int bottom = viewportRect.bottom + (mh >> 1);
		if (top < 0) {
			int diff = top;
			top = 0;
			bottom -= diff;
		}
		if (bottom > size.y) {
			top -= bottom - size.y;
			if (top < 0)
				top = 0;
			bottom = size.y;
		}

		calculatedCacheWindowRect.set(left, top, right, bottom);

		return calculatedCacheWindowRect;
	}

	@Override
	protected void fillCacheOutOfMemoryError(OutOfMemoryError e) {
		// Each OOM lowers the budget by one percent. At 0 the growth loop never runs, and the
		// window is just the viewport.
		if (percent > 0)
			percent--;
		Log.e(TAG,
				String.format("caught oom -- cache now at %d percent.",
						percent));
	}

	/**
	 * recycle the sample bitmap and drop the decoder
	 */
	@Override
	public void dispose() {
		// Once the decoder is cleared, later fillCache calls return null.
		decoder = null;
		if (sampleBitmap != null) {
			sampleBitmap.recycle();
			sampleBitmap = null;
		}
		super.dispose();
	}

	@Override
	protected void drawComplete(Canvas c) {
	}

	private static Paint red = new Paint();
	static {
		red.setColor(0xFFFF0000);
		red.setStrokeWidth(5f);

	}

}
