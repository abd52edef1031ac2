package a2z.Mobile.ImageViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;

/**
 * Shows a Scene: one finger pans, two fingers pinch-zoom, a single tap goes to the click
 * listener. Subclasses draw their own overlay in onDrawCompleted.
 */
public class ImageSurfaceView extends View {

	/** How far in the view can zoom: 8 screen pixels per image pixel. */
	private static final float MIN_ZOOM = 0.125F;

	public enum TouchState {
		UNTOUCHED, PANNING, ZOOMING
	}

	public interface OnClickListener {
		boolean onClick(MotionEvent e);
	}

	private Scene scene;
	private TouchState touchState = TouchState.UNTOUCHED;
	private OnClickListener clickListener;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaler;
	private final Rect window = new Rect();
	private boolean disposed;

	public ImageSurfaceView(Context context) {
		super(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (touchState != TouchState.ZOOMING && scene != null) {
					Scene.Viewport v = scene.getViewport();
					moveTo(v.originX + dx * v.zoom, v.originY + dy * v.zoom, v.zoom);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return clickListener != null && clickListener.onClick(e);
			}
		});
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector d) {
				touchState = TouchState.ZOOMING;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector d) {
				if (scene != null && d.getScaleFactor() > 0) {
					Scene.Viewport v = scene.getViewport();
					float z = clampZoom(v.zoom / d.getScaleFactor());
					float fx = d.getFocusX(), fy = d.getFocusY();
					moveTo(v.originX + fx * v.zoom - fx * z, v.originY + fy * v.zoom - fy * z, z);
				}
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector d) {
				onZoomEnded();
			}
		});
	}

	public Scene getScene() {
		return scene;
	}

	/**
	 * Shows the image of the slice file that isr has open.
	 */
	public void setImageSlicer(ImageSliceRenderer isr) throws IOException {
		if (isr.file == null) {
			throw new IOException("no slice file open");
		}
		if (scene != null) {
			scene.dispose();
		}
		disposed = false;
		scene = new ImageSliceRendererScene(isr);
		scene.view = this;
		scene.getViewport().setPhysicalSize(getWidth(), getHeight());
		if (getWidth() > 0 && getHeight() > 0) {
			onViewportSized();
		}
		invalidate();
	}

	public void setViewport(int x, int y, float zoom) {
		if (scene != null && zoom > 0) {
			moveTo(x, y, zoom);
		}
	}

	/**
	 * Fits the whole image into the view, centred.
	 */
	public void setViewportShowAll() {
		if (scene == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		Scene.Viewport v = scene.getViewport();
		float z = showAllZoom();
		v.set((scene.getSceneSize().x - getWidth() * z) / 2.0F,
				(scene.getSceneSize().y - getHeight() * z) / 2.0F, z);
		invalidate();
	}

	public TouchState getTouchState() {
		return touchState;
	}

	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}

	/**
	 * Stops drawing and gestures and releases the scene.
	 */
	public void dispose() {
		disposed = true;
		if (scene != null) {
			scene.dispose();
			scene = null;
		}
	}

	/** Called after each draw of the scene, with the visible rect in image coordinates. */
	public void onDrawCompleted(Canvas canvas, Rect window) {
	}

	/** Called when a full-resolution part of the image is ready. */
	public void onHighQualityCacheFilled(Rect windowOfImage, Bitmap bitmap) {
	}

	/** Called once the view has a size and a scene, and again when its size changes. */
	public void onViewportSized() {
	}

	/** Called when a pinch-zoom ends. */
	public void onZoomEnded() {
	}

	void cacheFilled(final Rect windowOfImage, final Bitmap bitmap) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!disposed && scene != null) {
					onHighQualityCacheFilled(windowOfImage, bitmap);
					invalidate();
				}
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scene != null) {
			scene.getViewport().setPhysicalSize(w, h);
			if (w > 0 && h > 0) {
				onViewportSized();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		Scene s = scene;
		if (disposed || s == null) {
			return;
		}
		s.draw(canvas);
		s.getViewport().getWindow(window);
		int saved = canvas.save();
		onDrawCompleted(canvas, window);
		canvas.restoreToCount(saved);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (disposed || scene == null) {
			return false;
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchState = TouchState.PANNING;
				break;
			default:
				break;
		}
		scaler.onTouchEvent(e);
		gestures.onTouchEvent(e);
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchState = TouchState.UNTOUCHED;
				invalidate();
				break;
			default:
				break;
		}
		return true;
	}

	private float showAllZoom() {
		Scene s = scene;
		return Math.max(s.getSceneSize().x / (float) getWidth(), s.getSceneSize().y / (float) getHeight());
	}

	private float clampZoom(float z) {
		float max = Math.max(1.0F, showAllZoom() * 2.0F);
		return Math.max(MIN_ZOOM, Math.min(max, z));
	}

	/**
	 * Moves the viewport, keeping at least half a view of the image in sight.
	 */
	private void moveTo(float x, float y, float z) {
		Scene.Viewport v = scene.getViewport();
		float halfW = getWidth() * z / 2.0F, halfH = getHeight() * z / 2.0F;
		x = Math.max(-halfW, Math.min(scene.getSceneSize().x - halfW, x));
		y = Math.max(-halfH, Math.min(scene.getSceneSize().y - halfH, y));
		v.set(x, y, z);
		invalidate();
	}
}
