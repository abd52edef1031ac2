package a2z.Mobile.ImageViewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

/**
 * A large image shown through a viewport. Scene coordinates are pixels of the full image; the
 * viewport origin is the scene point at the view's top-left corner and its zoom is scene pixels
 * per screen pixel (below 1 is magnified).
 * <p/>
 * The part of the scene around the viewport (the cache window) is kept in one bitmap. It is
 * first filled quickly from the subclass's low-resolution sample, then, at zoom 1 or below,
 * replaced by a full-resolution fill made on a worker thread.
 */
public abstract class Scene {

	private static final String TAG = "Scene";

	/** Scene-to-screen scale of the last draw, in scene pixels per screen pixel. */
	public float calculatedSx = 1.0F;
	public float calculatedSy = 1.0F;

	private final Point size = new Point();
	private final Viewport viewport = new Viewport();

	private final Object cacheLock = new Object();
	private Bitmap cacheBitmap;
	private final Rect cacheWindow = new Rect();
	private boolean cacheHighQuality;
	private final Rect failedWindow = new Rect();
	private final Rect requestedWindow = new Rect();

	private final Rect visible = new Rect();
	private final Rect clipped = new Rect();
	private final RectF dst = new RectF();
	private final Paint paint = new Paint();

	private Thread worker;
	private Rect pendingWindow;
	private volatile boolean disposed;
	ImageSurfaceView view;

	/**
	 * The visible part of the image, the viewport's origin, zoom and size on screen.
	 */
	public class Viewport {
		float originX, originY;
		float zoom = 1.0F;
		int physicalWidth, physicalHeight;

		public float getZoom() {
			return zoom;
		}

		public void getOrigin(Point out) {
			out.set((int) originX, (int) originY);
		}

		public int getPhysicalWidth() {
			return physicalWidth;
		}

		public int getPhysicalHeight() {
			return physicalHeight;
		}

		void set(float x, float y, float z) {
			originX = x;
			originY = y;
			zoom = z;
		}

		void setPhysicalSize(int w, int h) {
			physicalWidth = w;
			physicalHeight = h;
		}

		/** The visible rect in scene coordinates. */
		void getWindow(Rect out) {
			out.set((int) Math.floor(originX), (int) Math.floor(originY),
					(int) Math.ceil(originX + physicalWidth * zoom),
					(int) Math.ceil(originY + physicalHeight * zoom));
		}
	}

	protected void setSceneSize(int width, int height) {
		size.set(width, height);
	}

	protected Point getSceneSize() {
		return new Point(size);
	}

	public void getSceneSize(Point out) {
		out.set(size.x, size.y);
	}

	public Viewport getViewport() {
		return viewport;
	}

	/**
	 * Completes the setup: starts the worker that makes the full-resolution fills.
	 */
	protected void initialize() {
		paint.setFilterBitmap(true);
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				fillLoop();
			}
		}, TAG);
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Draws the scene for the current viewport onto a canvas in screen coordinates.
	 */
	public void draw(Canvas c) {
		if (disposed || viewport.physicalWidth <= 0 || viewport.physicalHeight <= 0) {
			return;
		}
		float zoom = viewport.zoom;
		viewport.getWindow(visible);
		clipped.set(0, 0, size.x, size.y);
		if (!clipped.intersect(visible)) {
			return;
		}
		synchronized (cacheLock) {
			// A new window is needed when the view left the cached part, or when a low-quality
			// cache is too coarse for the zoom.
			if (cacheBitmap == null || !cacheWindow.contains(clipped) || (!cacheHighQuality
					&& cacheBitmap.getWidth() < 0.9F * cacheWindow.width() / Math.max(1.0F, zoom))) {
				fillLowQuality(new Rect(calculateCacheWindow(visible)), zoom);
			}
			if (!cacheHighQuality && zoom <= 1.0F && !cacheWindow.equals(failedWindow)
					&& !cacheWindow.equals(requestedWindow)) {
				requestedWindow.set(cacheWindow);
				requestHighQuality(cacheWindow);
			}
			if (cacheBitmap != null) {
				dst.set((cacheWindow.left - viewport.originX) / zoom,
						(cacheWindow.top - viewport.originY) / zoom,
						(cacheWindow.right - viewport.originX) / zoom,
						(cacheWindow.bottom - viewport.originY) / zoom);
				c.drawBitmap(cacheBitmap, null, dst, paint);
			}
		}
		calculatedSx = zoom;
		calculatedSy = zoom;
		drawComplete(c);
	}

	private void fillLowQuality(Rect window, float zoom) {
		if (window.isEmpty()) {
			return;
		}
		float scale = Math.max(1.0F, zoom);
		int w = Math.max(1, (int) (window.width() / scale));
		int h = Math.max(1, (int) (window.height() / scale));
		try {
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			drawSampleRectIntoBitmap(b, window);
			setCache(b, window, false);
		} catch (OutOfMemoryError e) {
			fillCacheOutOfMemoryError(e);
		}
	}

	private void setCache(Bitmap b, Rect window, boolean highQuality) {
		if (cacheBitmap != null && cacheBitmap != b) {
			cacheBitmap.recycle();
		}
		cacheBitmap = b;
		cacheWindow.set(window);
		cacheHighQuality = highQuality;
	}

	private void requestHighQuality(Rect window) {
		synchronized (this) {
			pendingWindow = new Rect(window);
			notifyAll();
		}
	}

	private void fillLoop() {
		while (!disposed) {
			Rect window;
			synchronized (this) {
				while (pendingWindow == null && !disposed) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				window = pendingWindow;
				pendingWindow = null;
			}
			if (disposed || window == null) {
				return;
			}
			Bitmap b = null;
			try {
				b = fillCache(window);
			} catch (OutOfMemoryError e) {
				fillCacheOutOfMemoryError(e);
				synchronized (cacheLock) {
					failedWindow.set(window);
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "cache fill failed", e);
				synchronized (cacheLock) {
					failedWindow.set(window);
				}
			}
			if (b == null) {
				// Asked again at the next draw that still wants it (zoom 1 or below).
				synchronized (cacheLock) {
					requestedWindow.setEmpty();
				}
				if (view != null) {
					view.postInvalidate();
				}
				continue;
			}
			boolean used = false;
			synchronized (cacheLock) {
				if (!disposed && window.equals(cacheWindow)) {
					setCache(b, window, true);
					used = true;
				}
			}
			if (!used) {
				b.recycle();
				continue;
			}
			ImageSurfaceView v = view;
			if (v != null) {
				v.cacheFilled(window, b);
			}
		}
	}

	private static Bitmap recycled(Bitmap b) {
		if (b != null) {
			b.recycle();
		}
		return null;
	}

	/**
	 * A full-resolution bitmap of exactly rect, or null when none can be made.
	 */
	protected abstract Bitmap fillCache(Rect rect);

	/**
	 * Stretches the low-resolution sample of the scene rect r over the whole of b.
	 */
	protected abstract void drawSampleRectIntoBitmap(Bitmap b, Rect r);

	/**
	 * The cache window around the visible rect, within the memory budget. The returned rect may
	 * be reused by the subclass.
	 */
	protected abstract Rect calculateCacheWindow(Rect viewportRect);

	protected abstract void fillCacheOutOfMemoryError(OutOfMemoryError e);

	protected abstract void drawComplete(Canvas c);

	/**
	 * Stops the worker, waiting for a fill in progress, and releases the cache.
	 */
	public void dispose() {
		disposed = true;
		Thread t = worker;
		worker = null;
		if (t != null) {
			synchronized (this) {
				notifyAll();
			}
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (cacheLock) {
			cacheBitmap = recycled(cacheBitmap);
		}
		view = null;
	}
}
