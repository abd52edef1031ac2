/*
 * Shows an event floor plan with booth rectangles, labels and markers, and opens an exhibitor
 * profile when a booth is tapped. On resume, a background task decodes the map drawable, cuts it
 * into square tiles, paints every booth fill and label onto each tile, and writes the raw pixels
 * to a file in the cache directory. The tile renderer then reads that file for the surface view.
 * Each redraw overlays outlines, labels and pins, with labels kept as per-booth bitmaps. Before a
 * profile opens, the viewport is saved to preferences, and the next viewport sizing restores it
 * from there.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Booth;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.Map;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.DialogUtils;
import a2z.Mobile.BaseMultiEvent.Utils.MemUtils;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;
import a2z.Mobile.ImageViewer.ImageSliceRenderer;
import a2z.Mobile.ImageViewer.ImageSlicer;
import a2z.Mobile.ImageViewer.ImageSurfaceView;
import a2z.Mobile.ImageViewer.Scene;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The surface view is created anew in every onStart and released in onStop, so loadMapIntoView in
 * onResume always finds a view without a scene after a restart and reattaches the cached tile
 * file.
 */
@SuppressWarnings("unused")
public class FloorplanActivity extends BaseActivity {
	private static final String LOG_TAG = "FloorplanActivity";
	private static final boolean DEBUG = false;
	private static final float DRAW_BOOTHS_AT_ZOOM_LEVEL = 0.5F;

	public static final String MAP_LOCATION_PREFS_NAME = "MAP_LOCATION_PREFS";

	/**
	 * Edge of every tile in pixels. It is also written into the cache header as a single byte by
	 * write(int), which keeps only the low 8 bits, so it must stay below 256.
	 */
	static final int SLICE_SIZE = 200;
	/**
	 * Label rectangles narrower than this, in unzoomed units, get no text from drawTextInLayout.
	 * It is lowered to 5 while tiles are built so that small booths still get labels baked in.
	 */
	private static int MIN_BOOTH_LABEL_WIDTH = 50;
	private static final int COLOR_DKORANGE = Color.parseColor("#FF6633");
	/**
	 * When true, labels go through labelCache bitmaps. It is turned off while tiles are built so
	 * labels are painted straight onto each tile.
	 */
	private static boolean TEXT_CACHE_ENABLED = true;
	private static int MAX_ALLOWED_TEXTURE_WIDTH = 2048;
	private static int MAX_ALLOWED_TEXTURE_HEIGHT = 2048;

	/**
	 * When true, the booth last hit by a tap gets a translucent yellow box on every draw.
	 */
	private static boolean HIGHLIGHT_TOUCHED_BOOTHS = false;
	private ImageSurfaceView imageSurfaceView;
	private Bundle mExtras;

	protected int touchedBoothId;
	/**
	 * Set by onConfigurationChanged and consumed once by wasOrientationChanged, which lets
	 * restoreMapLocation keep the viewport across a rotation.
	 */
	private boolean orientationChanged;
	
	int resourceId = 0;
	/**
	 * Booth to highlight in yellow and mark with the red pin; 0 means none. It is zeroed
	 * temporarily while tiles are built.
	 */
	int mapItBoothID = 0;
	int mapID = 0;
	
	/**
	 * The session marker is drawn only when the session id and both room coordinates are all
	 * positive.
	 */
	int sessionMapID = 0;
	int sessionCoordX = 0;
	int sessionCoordY = 0;
	Bitmap.Config mInPreferredConfig = Bitmap.Config.RGB_565;
	Booth mapItBooth = null;
	ArrayList<Booth> boothList = new ArrayList<Booth>();

	Bitmap textBitmap;
	DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Opened by cacheMapWithBooths and written from the slicer callback, which is why it is a
	 * field rather than a local.
	 */
	FileOutputStream output; // REMEMBER TO CLOSE!
	ProgressDialog progressDialog;
	
	ImageSliceRenderer isr = new ImageSliceRenderer();
	Map floorPlan = new Map();
	/**
	 * Recomputed after loading and before each tap is hit-tested. Its origin and zoom are what
	 * saveMapLocation persists.
	 */
	private ScaleValues scaleValues = new ScaleValues();
	Paint paint = new Paint();
	/**
	 * Scratch points, rectangles and builders are reused across every draw call instead of being
	 * allocated per booth.
	 */
	Point mapSize = new Point();
	Point origin = new Point();
	RectF boothRect = new RectF();
	RectF regionRect = new RectF();
	RectF rF = new RectF();
	TextPaint tp = new TextPaint();
	StringBuilder sb = new StringBuilder(100);
	String cachedMapFileName = null; 
	Canvas textCanvas = new Canvas();
	Rect textRect = new Rect();
	RectF scaleRect = new RectF();
	RectF tmpRectF = new RectF();
	/**
	 * Label bitmaps keyed by booth id, sized in screen pixels for the zoom at which they were
	 * painted.
	 */
	BitmapCache labelCache = new BitmapCache(); 
	/**
	 * Text size per booth, stored divided by the zoom so it can be scaled to any zoom. It is
	 * cleared when a zoom gesture ends.
	 */
	HashMap<Integer, Float> labelSize = new HashMap<Integer, Float>();
	
	float osx=-1, osy=-1;
	
	//shared booth paint, the same for all booths, so it can be static and instanced once vs once per booth
	static Paint p = new Paint();
    static {
    	p.setColor(Color.RED);
    }
    /**
     * Starting text size for a booth whose size has not been measured yet.
     */
    static int DEFAULT_LABEL_SIZE = 18;
    static int DEFAULT_LABEL_WIDTH = 100;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExtras = getIntent().getExtras();
		
		String track = "";
		try {
			if (mExtras != null) {
				if (mExtras.containsKey("MapItBoothID")) {
					mapItBoothID = mExtras.getInt("MapItBoothID");
				}
				// The session position is taken only when all three keys are present, so a partial
				// set leaves the marker off.
				if (mExtras.containsKey("SessionID") && 
						mExtras.containsKey("SessionRoomX") &&
						mExtras.containsKey("SessionRoomY")) {
					sessionMapID = mExtras.getInt("SessionID");
					sessionCoordX = mExtras.getInt("SessionRoomX");
					sessionCoordY = mExtras.getInt("SessionRoomY");
				}
			}
		} catch (Exception e) {
			mapItBoothID = 0; 
		}

		// With no extras at all, the call on a null bundle throws and the catch leaves mapID at 0.
		// An absent key also yields 0.
		try {
			mapID = mExtras.getInt("MapID");
		} catch (Exception e) {
			mapID = 0;
		}

		if (mapID != 0) {
			track = "MapID="; 
			track += mapID;
		}
		
		if (mapItBoothID != 0) {
			track += "||mapItBoothID=" + mapItBoothID;
		}

	}
	
	private void loadMapIntoView() {
		// Work happens only while the view has no scene, that is, once per onStart. The booth list
		// is reloaded only when it is empty or its first booth belongs to another map.
		if (imageSurfaceView.getScene() == null) {
			if (boothList.size() == 0 || (boothList.size() > 0 
					&& boothList.get(0).MapID() != mapID)) {
				boothList = Booth.getList(mapID); 
			}
			floorPlan = Map.getMapByMapId(mapID);
			new LoadMapAsyncTask(){

				private ProgressDialog progressDialog = new ProgressDialog(FloorplanActivity.this);
				
				@Override
				protected void onPreExecute() {
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("Processing floor plan. Please wait...");
					progressDialog.setTitle("Floor Plan");
					progressDialog.show(); 
				}

				// values[0] is the number of tiles done and values[1] is the total, as published
				// from the slicer callback through publish.
				protected void onProgressUpdate(Integer... values) {
					progressDialog.setMax(values[1]);
					progressDialog.setProgress(values[0]);
				}
				
				protected void onPostExecute(Integer result) {
					// Without a cache file there is nothing to show: report the result only.
					if (result != Errors.OK) {
						progressDialog.dismiss();
						super.onPostExecute(result);
						return;
					}
					// A stopped screen has no view; its next start shows the map from the file.
					if (imageSurfaceView == null) {
						progressDialog.dismiss();
						return;
					}
					// The renderer opens the finished cache file and the view draws its tiles from
					// it.
					try {
						isr.set(cachedMapFileName);
						imageSurfaceView.setImageSlicer(isr);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Recalculated here because the scene only exists once the slicer is attached.
					scaleValues.calculate(floorPlan, imageSurfaceView.getScene());
					
					if (mapItBoothID > 0) {
					}

					progressDialog.dismiss();

					
					// For OK the base class shows the menu hint toast.
					super.onPostExecute(result);
				}

				@Override
				protected Integer doInBackground(Object... params) {
					String eventId = A2zApplication.getApp().
							getAppSettings(false).getExternalEventId();
					final String mapFilename = "map"+mapID+"event"+eventId;
					try {
						resourceId = getResources().getIdentifier(mapFilename, "drawable", getPackageName());
					} catch (Exception e) {
						e.printStackTrace();
						return Errors.MAP_NOT_FOUND;
					}

					InputStream is;
					try {
						is = getResources().openRawResource(resourceId);
						long startMillis = System.currentTimeMillis();
						// A null stream means the cache file could not be built. The returned
						// stream is only proof that the file exists, so it is closed at once.
						FileInputStream fs = cacheMapWithBooths(mapFilename, is, this);
						long elapsedMillis = System.currentTimeMillis() - startMillis;
						Log.i(LOG_TAG, "file load took " + elapsedMillis + "ms");
						is.close();
						// COULD_NOT_CACHE_MAP has no case in onPostExecute, so this outcome closes
						// the dialog without a toast and leaves the screen open.
						if (fs == null) return Errors.COULD_NOT_CACHE_MAP;
						fs.close();

					} catch (IOException e) {
						return Errors.COULD_NOT_CACHE_MAP;
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						return Errors.MAP_NOT_FOUND;						
					}
					return Errors.OK;
				}
			}.execute();
		}
	}

	/**
	 * Reads the values saveMapLocation stores. It returns true when the viewport was set: after a
	 * return from a profile of the same map it centres on the map-it booth or reuses the saved
	 * origin and zoom, and after a rotation it reuses origin and zoom. Otherwise it returns false
	 * and the caller shows the whole map.
	 */
	private boolean restoreMapLocation() {
		boolean restored = true; 

		SharedPreferences settings = CFunctions.getConfig(this);
		int oX = settings.getInt("originX", 0);
		int oY = settings.getInt("originY", 0);
		float zoom = settings.getFloat("zoom", 1.0F);
		int mapID = settings.getInt("MapID", 0);
		String referrer = settings.getString("Referrer", null);
		// Referrer is read first and then reset, so the profile-return case applies only to the
		// first restore after a profile was opened.
		CFunctions.setConfig(this, "Referrer", null);
		if (mapID == this.mapID && 
				referrer != null && 
				referrer.equals("ExhibitorProfile")) {
			this.mapItBoothID = settings.getInt("MapItBoothID",0);

			// update the cached booth object so when we render the 
			// map again new object is used
			int plannerBoothId = settings.getInt("BoothID",0);
			if (plannerBoothId != 0) {
				for (int i =0; i < boothList.size() ; i++ ) {
					Booth b = boothList.get(i);
					if ( b.BoothID() == plannerBoothId) {
						b.load();
						break;
					}
				}
			}
			
			if (mapItBoothID > 0) {
				centerViewportOnBooth(this.mapItBoothID, zoom);
			} else {
				imageSurfaceView.setViewport(oX, oY, zoom);
			}	
		} else if (wasOrientationChanged()) {
			imageSurfaceView.setViewport(oX, oY, zoom);
		} else {
			restored = false; 
		}
		return restored; 
	}


	/**
	 * Centres the viewport on the booth's midpoint. newz is screen pixels per map unit and is
	 * chosen so the booth spans at least a fifth of the screen width, unless the saved zoom is
	 * already closer. Example: screen 1000 wide, booth 100 wide, saved zoom 0.25: max(2, 4) gives
	 * 4, the origin moves left by 500/4 = 125, and the viewport zoom becomes 0.25.
	 */
	private void centerViewportOnBooth(int boothId, float zoom) {
		Booth b = new Booth(); 
		b.load(boothId);
		PointF p = new PointF(); 
		p.x = (b.CoordLX() + b.CoordRX()) / 2.0F;
		p.y = (b.CoordLY() + b.CoordRY()) / 2.0F;
		
		float inverseViewportZoom = 1.0F / imageSurfaceView.getScene().getViewport().getZoom(); 
		float inverseZoom = 1.0F / zoom; 
		float sw = imageSurfaceView.getScene().getViewport().getPhysicalWidth();
		float sh = imageSurfaceView.getScene().getViewport().getPhysicalHeight();
		float width = b.CoordRX() - b.CoordLX();
		float newz = Math.max(0.2F * sw / width, inverseZoom);
		p.x -= sw / 2.0F * 1.0F / newz;
		p.y -= sh / 2.0F * 1.0F / newz;
		imageSurfaceView.setViewport((int) p.x, (int) p.y, 1.0F / newz);
	}
	
	/**
	 * The origin and zoom come from scaleValues, which the tap handler recalculates just before
	 * calling this. commit writes synchronously, so the values are on disk before the profile
	 * starts.
	 */
	private void saveMapLocation(String nextActivityName, int currentBoothId) {
		SharedPreferences.Editor editor = CFunctions.getConfigEditor(this);
		editor.putInt("originX", scaleValues.origin.x);
		editor.putInt("originY", scaleValues.origin.y);
		editor.putFloat("zoom", scaleValues.zoom);
		editor.putInt("MapID", mapID);
		editor.putInt("BoothID", currentBoothId);
		editor.putString("Referrer", nextActivityName);
		editor.putInt("MapItBoothID", mapItBoothID);
		editor.commit();
	}
	
	
	
	
	
    /**
     * Removes every cache file named like map<digits>event<digits>, the form cacheMapWithBooths
     * writes, so the next load slices and draws the map again.
     */
    public static void clearFloorPlanCache(Context c) {
    	File dir= new File(c.getCacheDir().getPath() + File.separator);
    	for (File f : dir.listFiles()) {
    		if (f.getName().matches("map\\d+event\\d+")) {
    			f.delete(); 
    		}
    	}
    }
	
	/**
	 * Builds the cache file only when it does not exist yet. The layout is a 7-byte header (config
	 * ordinal, 0, SLICE_SIZE, width high and low byte, height high and low byte) followed by each
	 * tile's raw pixels in slicing order. A width of 3000 is stored as 0x0B, 0xB8. With RGB_565
	 * each 200-pixel tile is 400 × 200 = 80000 bytes.
	 */
	private FileInputStream cacheMapWithBooths(String filename, InputStream input, LoadMapAsyncTask asyncTask) 
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		ImageSlicer is = new ImageSlicer() {
			Canvas c = new Canvas();
			int[] progress = new int[2];
			@Override
			public void onSliceBegin(int sliceCount) {
				progress[0] = 0; 
				progress[1] = sliceCount; 
			}
			
			byte[] pixels;
			ByteBuffer pixelBuffer; 
			@Override
			public void onSliceCreated(Bitmap slice, int sliceSize, Rect sliceRect, int sliceColumn, int sliceRow) {
				// Each slice is copied onto a fresh square of sliceSize, so every record written
				// has the same byte length.
				Bitmap b = Bitmap.createBitmap(sliceSize, sliceSize, slice.getConfig());
				c.setBitmap(b);
				c.drawBitmap(slice, 0.0F, 0.0F, null);
				c.save();
				// Shifting by the tile's top-left corner lets booths be drawn in whole-map pixel
				// coordinates.
				c.translate(-sliceRect.left, -sliceRect.top); 
				// Both ids are cleared so the highlight and the red pins are not baked into the
				// shared file. They are restored right after drawing.
				int save0 = sessionMapID; 
				int save1 = mapItBoothID;
				sessionMapID = 0;
				mapItBoothID = 0; 
				drawBoothsInRegion(c, floorPlan, sliceRect, true, true, false, false);
				sessionMapID = save0; 
				mapItBoothID = save1;
				c.restore();
				progress[0]++;
				asyncTask.publish(progress[0], progress[1]);
				int byteSize = b.getRowBytes() * b.getHeight();
				// reuse the pixel buffer if we can, or create it new if we are able
				if (pixels == null || pixels.length != byteSize ) {
					pixels = new byte[byteSize];
					pixelBuffer = ByteBuffer.wrap(pixels);
					pixelBuffer.order(ByteOrder.nativeOrder());
				} else {
					pixelBuffer.rewind();
				}
				b.copyPixelsToBuffer(pixelBuffer);
				try {
					output.write(pixels);
				} catch (IOException e) {
					e.printStackTrace();
					// Turning the failure into an unchecked exception stops slicing, and the
					// RuntimeException handler below then deletes the partial file.
					throw new IllegalStateException(e);
				}
			}
		};
		FileInputStream fs = null; 
		cachedMapFileName = getCacheDir().getPath() + File.separator + filename; 
		try {
			File f = new File(cachedMapFileName); 
			// An existing file is reused as is. Only clearFloorPlanCache or the failure cleanup
			// below removes it.
			if (!f.exists()) {
				output = new FileOutputStream(cachedMapFileName);
				
				output.write(ImageSlicer.getBitmapConfigOrdinal(options.inPreferredConfig));
				output.write(0);
				output.write(SLICE_SIZE);
				is.setInputStream(input, options);
				int width = is.getWidth();
				int height = is.getHeight();
				
				output.write((width >> 8) & 0xFF);
				output.write(width & 0xFF);
				output.write((height >> 8) & 0xFF);
				output.write(height & 0xFF);

				// The statics are switched for the duration of slicing: labels are painted
				// directly and booths down to 5 units wide get text.
				boolean save1 = TEXT_CACHE_ENABLED; 
				int save2 = MIN_BOOTH_LABEL_WIDTH; 
				TEXT_CACHE_ENABLED = false; 
				MIN_BOOTH_LABEL_WIDTH = 5; 

				is.slice(SLICE_SIZE, options);
				
				TEXT_CACHE_ENABLED = save1; 
				MIN_BOOTH_LABEL_WIDTH = save2; 

				output.close();
			}
			// Reopening the finished file for reading is the success signal the caller checks.
			fs = new FileInputStream(cachedMapFileName); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			// Slicing failed partway.
			e.printStackTrace();
		}
		if (fs == null) {
			// A half-built file would pass for a finished cache at every later load.
			new File(cachedMapFileName).delete();
		}
		return fs;
	}

	/**
	 * Overload for drawing on the view: the canvas is scaled and translated to the viewport, and
	 * labels may be created.
	 */
	private void drawBoothsInRegion(Canvas canvas, Map floorplan, Rect region, boolean drawLabels, boolean drawBooths) {
		drawBoothsInRegion(canvas, floorplan, region, drawLabels, drawBooths, true, false); 
	}
	
	/**
	 * With scaleAndTranslate the canvas is moved into viewport space and booths use raw
	 * coordinates. Without it, as when building tiles, booth coordinates are multiplied by the
	 * map-size ratio. When no scene exists, that ratio is 1, leaving only the client modifier.
	 * Example: modifier 1.0 leaves coordinates unchanged.
	 */
	private void drawBoothsInRegion(Canvas canvas, Map floorplan
			, Rect region, boolean drawLabels, boolean drawBooths, boolean scaleAndTranslate, boolean useCachedLabelsOnly
			) {
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		// onStop may dispose the view while slicing goes on in the background.
		ImageSurfaceView view = imageSurfaceView;
		if (view != null && view.getScene() != null) {
			view.getScene().getSceneSize(mapSize);
			view.getScene().getViewport().getOrigin(origin);
		} else {
			mapSize.set(floorplan.getMapw(), floorplan.getMaph());
			origin.set(0,0);
		}
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float mapScaleX = 1F;
		float defaultMapScaleX = 1F;
		float mapScaleY = 1F;
		float defaultMapScaleY = 1F;

		if (floorplan.getMapw() > 0) {
			mapScaleX = mapSize.x / (float) floorplan.getMapw();
			defaultMapScaleX = mapScaleX;
		}
		if (floorplan.getMaph() > 0) {
			mapScaleY = mapSize.y / (float)floorplan.getMaph();
			defaultMapScaleY = mapScaleY;
		}
		
		// The modifier is read from a string resource, and parseFloat throws if that string is not
		// a number.
		float clientMapScaleModifier = Float.parseFloat(getString(R.string.clientMapScaleModifier));
		mapScaleX *= clientMapScaleModifier;
		mapScaleY *= clientMapScaleModifier;
		defaultMapScaleX *= clientMapScaleModifier;
		defaultMapScaleY *= clientMapScaleModifier;
		float zoom = 1.0F; 
		
		// In view mode the canvas scale undoes the scene's calculatedSx/Sy, and the default scales
		// are reset to 1 because the canvas now handles the mapping.
		if (scaleAndTranslate) {
			zoom = imageSurfaceView.getScene().getViewport().getZoom();
			defaultMapScaleX = 1.0F;
			defaultMapScaleY = 1.0F;
			mapScaleX = 1F / imageSurfaceView.getScene().calculatedSx;
			mapScaleY = 1F / imageSurfaceView.getScene().calculatedSy;
			canvas.scale(mapScaleX, mapScaleY); 
			canvas.translate(-origin.x, -origin.y); 
		}

		//draw my little red icon
		paint.setColor(android.graphics.Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		float scaledx, scaledy;
		
		// The session marker is drawn at the raw session coordinates, and only when its top-left
		// corner lies inside the map size.
		if ( this.sessionMapID > 0 && sessionCoordX > 0 && sessionCoordY > 0)
		{	
			scaledx = sessionCoordX;
			scaledy = sessionCoordY;
			if ( scaledx < mapSize.x && scaledy < mapSize.y ) {
				Bitmap gMapIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.red_dot);
				canvas.drawBitmap(gMapIcon,scaledx,scaledy,paint);
				gMapIcon.recycle();
			}
		}

		regionRect.set(region);
		for (Booth booth : boothList) {
			boothRect.set(
					booth.CoordLX() * defaultMapScaleX,
					booth.CoordLY() * defaultMapScaleY,
					booth.CoordRX() * defaultMapScaleX,
					booth.CoordRY() * defaultMapScaleY
				); 

			// intersect shrinks boothRect to the overlap in place and serves only as the test.
			// Off-screen booths also lose their cached label, which bounds memory to visible
			// booths.
			if (boothRect.intersect(regionRect) == false) {
				// booth is outside the region, drop its cached label
				if (TEXT_CACHE_ENABLED) {
					labelCache.recycle(booth.BoothID());
				}
				continue;
			}

			Map.getMapIdsByBoothId(booth.BoothID());

			// Yellow for the map-it booth, tan for favourites, pale otherwise. The map-it booth is
			// remembered so its pin can be drawn after the loop.
			if (isMapItBooth(booth)) {
				paint.setColor(Color.argb(255, 0xff,0xff,0x33));
				this.mapItBooth = booth; 
			} else if (booth.IsFavorite())
				paint.setColor(Color.parseColor("#f2be7d"));
			else  {
				paint.setColor(Color.parseColor("#fff1aa"));
			}

			if (HIGHLIGHT_TOUCHED_BOOTHS && booth.BoothID() == touchedBoothId) 
			{
				float sw = paint.getStrokeWidth(); 
				paint.setColor(Color.argb(155, 0xff,0xff,0));
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(2.0F);
				canvas.drawRect(booth.CoordLX(), booth.CoordLY(), booth.CoordRX(), booth.CoordRY(), paint);
				paint.setStrokeWidth(sw); 
			}

			// The map-it booth and favourites get an orange outline even when fills are not drawn.
			if (isMapItBooth(booth) || booth.IsFavorite())
			{
				float sw = paint.getStrokeWidth(); 
				paint.setColor(COLOR_DKORANGE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1.0F);
				canvas.drawRect(booth.CoordLX(), booth.CoordLY(), booth.CoordRX(), booth.CoordRY(), paint);
				paint.setStrokeWidth(sw); 
			}

			// Label backgrounds are always the pale default colour, whatever the fill.
			int boothColor = Color.parseColor("#fff1aa");
			
			// Only tile building passes true here, so booth fills live in the cached image while
			// view redraws add outlines and labels.
			if (drawBooths)
			{
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(booth.CoordLX(), booth.CoordLY(), booth.CoordRX(), booth.CoordRY(), paint);
				paint.setColor(Color.DKGRAY);
				paint.setStyle(Paint.Style.STROKE);
				paint.setTextSize(8);
				canvas.drawRect(booth.CoordLX(), booth.CoordLY(), booth.CoordRX(), booth.CoordRY(), paint);
			}

			if (drawLabels) {
				
				// The label area is inset by 2 on each side, so booths 4 units wide or less get no
				// label.
				rF.set(
						(booth.CoordLX() * defaultMapScaleX) + 2, 
						(booth.CoordLY() * defaultMapScaleY) + 2, 
						(booth.CoordRX() * defaultMapScaleX) - 2,
						(booth.CoordRY() * defaultMapScaleY) - 2
						);
				if (rF.width() > 0 && rF.height() > 0) {
					if (TEXT_CACHE_ENABLED) {
						drawCachedTextInLayout(canvas, booth, rF, paint, zoom, boothColor, mapScaleX, mapScaleY, useCachedLabelsOnly); 
					} else {
						drawTextInLayout(canvas, booth, rF, paint, zoom, boothColor, 1.0F); 
					}
				}
			}
		}

		// The pin sits centred above the booth's top edge. Example: a booth from 100 to 140 with a
		// 20-pixel icon gives x = 120 - 10 = 110 and y = top minus the icon height.
		if ( mapItBoothID > 0 && mapItBooth != null) {
			Bitmap gMapIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_dot);

			scaledx = (mapItBooth.CoordLX() + mapItBooth.CoordRX()) / 2 
					- gMapIcon.getWidth()/2;
			scaledy = mapItBooth.CoordLY() - gMapIcon.getHeight();
			if ( scaledx < mapSize.x && scaledy < mapSize.y ) {
				canvas.drawBitmap(gMapIcon,scaledx,scaledy,paint);
			}
			gMapIcon.recycle();
		}
	}

	/**
	 * Always false while mapItBoothID is 0, which is how tile building suppresses the highlight.
	 */
	boolean isMapItBooth(Booth booth) {
		return mapItBoothID > 0 && mapItBoothID == booth.BoothID();
	}

	/**
	 * The lock on the cache map is held from lookup through drawing, so a recycle from another
	 * thread cannot free the bitmap mid-draw. On a miss the label is painted into a new bitmap at
	 * screen size, for example a rect 80 wide with scaleX 2 gives 160 pixels, then drawn scaled
	 * back into r. While the view is touched, useCacheOnly blocks new labels, and only existing
	 * bitmaps appear.
	 */
	private void drawCachedTextInLayout(Canvas c, Booth booth, RectF r, Paint p, float zoom, int backColor,
			float scaleX, float scaleY, boolean useCacheOnly	) {
		synchronized (labelCache.cache) {
			int id = booth.BoothID();
			Bitmap b = labelCache.get(id);
			if (b == null) {
				if (!useCacheOnly) {
					scaleRect.left = r.left * scaleX;
					scaleRect.top = r.top * scaleY; 
					scaleRect.right = r.right * scaleX; 
					scaleRect.bottom = r.bottom * scaleY; 
					boolean paintedOk = (int)scaleRect.width() > 0 && (int) scaleRect.height() > 0; 
					if (paintedOk) {
						// A null result means the bitmap could not be allocated, which sends
						// drawing down the direct path below.
						b = labelCache.add(booth.BoothID(), (int)scaleRect.width(), (int)scaleRect.height(), Bitmap.Config.RGB_565);
						if (b != null) {
							if (b.isRecycled()) {return;}
							textCanvas.setBitmap(b);
							scaleRect.offsetTo(0F, 0F);
							paintedOk = drawTextInLayout(textCanvas, booth, scaleRect, p, 1.0F, backColor, 1.0F/zoom);
							// A label too narrow to fit is dropped, so the next draw measures it
							// again.
							if (paintedOk == false) {
								labelCache.recycle(id); 
								return;
							} 
						} else {
							// ran out of memory -- just make it drawn the old fashioned way
							drawTextInLayout(c, booth, r, p, zoom, backColor, 1.0F); 
						}
					}
				}
			}
			if (b != null && !b.isRecycled()) {
				tmpRectF.set(r); 
				p.setFilterBitmap(true);
				c.drawBitmap(b, null, tmpRectF, p);
			}
		}
	}
	
	/**
	 * Returns false without drawing when the rect is narrower than MIN_BOOTH_LABEL_WIDTH after
	 * dividing by zoom. Otherwise it fits "Company [Label]" into r. Example: start at 18 and the
	 * layout is 40 tall in a rect 30 tall, so the size shrinks to 13.5. It then grows by 1 while
	 * shorter than the rect and steps back one size after the first that reaches it.
	 */
	private boolean drawTextInLayout(Canvas canvas, Booth booth, RectF r, Paint paint
			, float zoom, int backColor, float textSizeMultiplier) {
		boolean fits = true; 
		if (r.width() / zoom < MIN_BOOTH_LABEL_WIDTH) {
			fits = false;
		} else {

			sb.setLength(0); 
			sb.append('[');
			sb.append(booth.BoothLabel());
			sb.append(']');
			// CompanyName must not be null here. An empty or "RESERVED" name leaves only the
			// bracketed booth label.
			if (booth.CompanyName().compareTo("") != 0 && booth.CompanyName().compareTo("RESERVED") != 0) {
				sb.insert(0,' ');
				sb.insert(0, booth.CompanyName());
			}
			
			CharSequence text = sb; 
			tp.set(paint);
			tp.setTextAlign(Paint.Align.LEFT);
			tp.setColor(Color.BLACK);
			tp.setStyle(Paint.Style.FILL_AND_STROKE);
			tp.setFakeBoldText(true);
			Float ts = labelSize.get(booth.BoothID()); 
			if (ts == null) ts = (float) DEFAULT_LABEL_SIZE;
			// Stored sizes are zoom-independent: they are multiplied by zoom and multiplier here
			// and divided again before being stored.
			ts = ts * (zoom * textSizeMultiplier);
			tp.setTextSize( ts  );
			StaticLayout sl = new StaticLayout(text, tp, (int) r.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false); 
			if (sl.getHeight() > r.height()) {
				float scaleDownTo = r.height() / sl.getHeight();
				ts = ts * scaleDownTo;
				tp.setTextSize(ts); 
				sl = new StaticLayout(text, tp, (int) r.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false); 
			}
			boolean wasGrowing = false; 
			// grow the text until it no longer fits, then step back one size
			while (sl.getHeight() < r.height()) {
				ts = ts + (1.0F);
				tp.setTextSize(ts); 
				sl = new StaticLayout(text, tp, (int) r.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false); 
				wasGrowing = true; 
			}
			if (wasGrowing) {
				ts = ts - (1.0F);
				tp.setTextSize(ts); 
				sl = new StaticLayout(text, tp, (int) r.width(), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false); 
			}

			ts = ts / (zoom * textSizeMultiplier);
			labelSize.put(booth.BoothID(), ts);  
			
			canvas.save();
			if (backColor != 0) {
				paint.setColor(backColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(r, paint);
			}

			tmpRectF.set(r); 
			// The top moves down by half the spare height. A rect 30 tall with a layout 24 tall
			// moves by 3.
			tmpRectF.top += tmpRectF.height() / 2.0F - sl.getHeight() / 2;
			// REPLACE discards any earlier clip for the text. The save and restore around it bring
			// the previous clip back.
			canvas.clipRect(tmpRectF, Region.Op.REPLACE);
			canvas.translate(tmpRectF.left, tmpRectF.top);
			sl.draw(canvas);
			canvas.restore();
		}
		return fits; 
	}

	private void drawText(Canvas canvas, CharSequence text, RectF r, Paint paint) {
		int start = 0;
		int end = text.length() - 1;
		float x = r.left;
		float y = r.top;
		float allowedWidth = r.width();

		if (allowedWidth < 30)
			return;

		int lineHeight = paint.getFontMetricsInt(null);

		while (start < end) {
			int charactersRemaining = end - start + 1;
			int charactersToRenderThisPass = charactersRemaining;
			int extraSkip = 0;

			while (charactersToRenderThisPass > 0) {
				float w = paint.measureText(text, start, start + charactersToRenderThisPass);
				if (w > allowedWidth)
					charactersToRenderThisPass--;
				else
					break;
			}
			int thisManyWouldDefinitelyFit = charactersToRenderThisPass;

			if (charactersToRenderThisPass < charactersRemaining) {
				while (charactersToRenderThisPass > 0 &&
						!Character.isWhitespace(text.charAt(start+charactersToRenderThisPass-1)))
					charactersToRenderThisPass--;
			}

			for (int i = 0; i < charactersToRenderThisPass; i++) {
				if (text.charAt(start+i) == '\n') {
					charactersToRenderThisPass = i;
					extraSkip = 1;
					break;
				}
			}

			if (charactersToRenderThisPass < 1 && extraSkip == 0) 
			{
				charactersToRenderThisPass = thisManyWouldDefinitelyFit; 
			}

			if (charactersToRenderThisPass > 0) {
				canvas.drawText(text, start, start+charactersToRenderThisPass, x, y, paint);
			}

			start += charactersToRenderThisPass + extraSkip;
			y += lineHeight;

			if (charactersToRenderThisPass + extraSkip < 1) {
				return;
			}
		}
	}

	/**
	 * Called from onStop, onDestroy and before opening a profile. The view is nulled after its
	 * release, so a load finishing later sees no view and a second call skips it.
	 */
	public void dispose() {

		if (imageSurfaceView != null) {
			imageSurfaceView.dispose(); 
			imageSurfaceView = null; 
		}
		if (isr != null) {
			isr.dispose();
		}
		if (labelCache != null) {
			labelCache.recycle(); 
		}
	}

//-----------------------------------------------------------------------------------
//
// Boilerplate
//
//-----------------------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// One item, matched by its title in onOptionsItemSelected, so both strings must stay
		// identical.
		super.onCreateOptionsMenu(menu);
		menu.add("Locate Me...");
		return true;
	}

	//
	// If the user clicks on 'Locate Me...' launch the "Locate Me" dialog.
	//
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getTitle().equals("Locate Me...")){
			View view = getLayoutInflater().inflate(R.layout.locate_me_dialog, null);
			DialogUtils.displayLocateMeDialog(
					this,
					view,
					getString(R.string.locate_me),
					"Enter a Nearby Exhibitor Name");
		}
		return super.onOptionsItemSelected(item);
	}	

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onStart() {

		// Android runs onStart before onResume, so this view exists when loadMapIntoView reads it.
		imageSurfaceView = new ImageSurfaceView(this.getApplicationContext()) {
			Canvas canvas = new Canvas();
			
			@Override
			public void onDrawCompleted(Canvas canvas, Rect window) {
				if (getScene().getViewport().getZoom() < DRAW_BOOTHS_AT_ZOOM_LEVEL) {
				} 

				// With the label cache, labels are drawn every frame but only from existing
				// bitmaps while a touch is in progress. Without it, labels are drawn only when the
				// view is untouched.
				if (TEXT_CACHE_ENABLED) {
					drawBoothsInRegion(canvas, floorPlan, window, true, false, true,
							!getTouchState().equals(TouchState.UNTOUCHED));
				} else {
					drawBoothsInRegion(canvas, floorPlan, window, 
							getTouchState().equals(TouchState.UNTOUCHED),
							false);
				}
			}
			
			
			// If no saved location applies, the whole map is shown.
			public void onViewportSized() { 
				if (!restoreMapLocation()) {
					setViewportShowAll();
				}
			};
			
			// Label bitmaps and sizes belong to the old zoom, so both are discarded and rebuilt at
			// the new scale.
			public void onZoomEnded() {
				labelCache.recycle(); 
				labelSize.clear();
			}

			@Override
			public void onHighQualityCacheFilled(Rect windowOfImage,
					Bitmap bitmap) {
			}

		};
		imageSurfaceView.setOnClickListener(click);

		// The layout is set again on every start, and the new view is added to its frame.
		setContentView(R.layout.content); 
		FrameLayout parent = (FrameLayout) findViewById(R.id.content_frame);
		parent.addView(imageSurfaceView);

		super.onStart();
	}

	public void onResume() {
		// Runs before super, so the load starts as soon as the screen resumes.
		loadMapIntoView(); 
		
		super.onResume();
		
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), String.format("%s?%s=%s", "Floorplan", "MapID", String.valueOf(mapID)), 
        		A2zApplication.getApp().getReferrer(), 
        		"Floorplan",
        		"Load",
        		String.valueOf(mapID));
	}

	public void onPause() {
		super.onPause();
		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	}

	public void onStop() {
		// Releasing the view here leaves the next onStart to build a new one with no scene.
		dispose();
		super.onStop();
	}

	public void onDestroy() {
		dispose();
		super.onDestroy();
	}

	/**
	 * Converts a tap to map units: (x + origin/zoom) / (modifier/zoom), which equals x × zoom +
	 * origin for modifier 1. Example: zoom 0.5, origin 400, tap at 200 gives (200 + 800) / 2 = 500
	 * = 100 + 400. A booth whose exhibitor has a name saves the location and opens its profile.
	 */
	public ImageSurfaceView.OnClickListener click = new ImageSurfaceView.OnClickListener() {

		@Override
		public boolean onClick(MotionEvent e) {
			try {
				scaleValues.calculate(floorPlan, imageSurfaceView.getScene());
				float mapScaleX = imageSurfaceView.getScene().calculatedSx;
				float mapScaleY = imageSurfaceView.getScene().calculatedSy;
				float offX = scaleValues.origin.x / scaleValues.zoom; 
				float offY = scaleValues.origin.y / scaleValues.zoom;  
				float x = (e.getX() + offX) * mapScaleX;  
				float boothCoordLX2 = (e.getX() + offX) / scaleValues.mapScaleX;
				float y = (e.getY() + offY) * mapScaleY; 
				float boothCoordLY2 = (e.getY() + offY) / scaleValues.mapScaleY; 
				
				touchedBoothId = Booth.getBoothByCoord(mapID, boothCoordLX2, boothCoordLY2);

				Exhibitor ex = new Exhibitor(touchedBoothId);
				if (ex.ExhibitorName() != null && !ex.ExhibitorName().isEmpty()) {
					saveMapLocation("ExhibitorProfile", ex.BoothID());
					Intent myIntent = new Intent(FloorplanActivity.this, ExhibitorProfileActivity.class);
					myIntent.putExtra("BoothID",ex.BoothID());
					myIntent.putExtra("Referrer","Floorplan");
					// REORDER_TO_FRONT brings an existing profile screen forward instead of
					// stacking another.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);							
					// The view is released before the profile starts. restoreMapLocation brings
					// the position back when this screen returns.
					dispose(); 
					FloorplanActivity.this.startActivity(myIntent);
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return false;
		}
	}; 

	public void onConfigurationChanged(Configuration newConfig) {
		orientationChanged = true; 

		super.onConfigurationChanged(newConfig);	
	}

	private boolean wasOrientationChanged() {
		boolean changed = false;
		// One-shot: reading the flag clears it, so only the next restore after a rotation keeps
		// the viewport.
		if (orientationChanged) {
			orientationChanged = false;
			changed = true;
		}
		return changed; 
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
		setIntent(intent);
		mExtras = intent.getExtras();
		// A reused screen shows the map and booth of the new intent; the saved location keeps it.
		mapID = intent.getIntExtra("MapID", mapID);
		mapItBoothID = intent.getIntExtra("MapItBoothID", 0);
		// Stored in preferences because restoreMapLocation reads MapItBoothID from there when
		// returning from a profile.
		CFunctions.getConfigEditor(this).putInt("MapItBoothID", mapItBoothID).commit();
	}

	private Bitmap validateBaseImageMeetsGPURequirements(Bitmap image){
		int height = image.getHeight();
		int width = image.getWidth();
		Log.d(LOG_TAG, "base_image height:" + height);
		Log.d(LOG_TAG, "base_image width:" + width);
		Log.d(LOG_TAG, "base_image density:" + image.getDensity());
		int longerValue;
		int shorterValue;
		if(width > MAX_ALLOWED_TEXTURE_WIDTH
				|| height > MAX_ALLOWED_TEXTURE_HEIGHT)
		{
			if(width > height){
				longerValue = width;
				shorterValue = height;
			} else {
				longerValue = height;
				shorterValue = width;
			}

			float heightToWidthRatio = Float.valueOf(shorterValue) / Float.valueOf(longerValue);
			Log.d(LOG_TAG,"calculated heightToWidthRatio:" + heightToWidthRatio);
			if(height == shorterValue){
				height = (int)((float)MAX_ALLOWED_TEXTURE_HEIGHT * heightToWidthRatio);
				Log.d(LOG_TAG,"calculated height:" + height);
			} else {
				width = (int)((float)MAX_ALLOWED_TEXTURE_WIDTH * heightToWidthRatio);
				Log.d(LOG_TAG,"calculated width:" + width);
			}


			//need to resize the image so it can fit into the GPU 
			if(longerValue == height && longerValue > MAX_ALLOWED_TEXTURE_HEIGHT){
				Log.d(LOG_TAG,"calculated height shouldnt be greater then max allowed height:" + MAX_ALLOWED_TEXTURE_HEIGHT);
				image = Bitmap.createScaledBitmap(image, 
						width <= MAX_ALLOWED_TEXTURE_HEIGHT ? width : 1024, 
								MAX_ALLOWED_TEXTURE_HEIGHT, false);
				Log.d(LOG_TAG,"final width:" + image.getWidth());
				Log.d(LOG_TAG,"final height:" + image.getHeight());
				return image;
			} else if(longerValue == width && longerValue > MAX_ALLOWED_TEXTURE_WIDTH){
				Log.d(LOG_TAG,"calculated width shouldnt be greater then max allowed width" + MAX_ALLOWED_TEXTURE_WIDTH);
				image = Bitmap.createScaledBitmap(image, 
						MAX_ALLOWED_TEXTURE_WIDTH,
						height <= MAX_ALLOWED_TEXTURE_HEIGHT ? height : 1024, 
								false);
				Log.d(LOG_TAG,"final width:" + image.getWidth());
				Log.d(LOG_TAG,"final height:" + image.getHeight());
				return image;
			} else {
				//scale down if not first case
				if(longerValue == height)
					image = Bitmap.createScaledBitmap(image, 
							MAX_ALLOWED_TEXTURE_WIDTH, height, false);
				else
					image = Bitmap.createScaledBitmap(image, 
							width, MAX_ALLOWED_TEXTURE_HEIGHT, false);

			}

		}

		Log.d(LOG_TAG,"final width:" + image.getWidth());
		Log.d(LOG_TAG,"final height:" + image.getHeight());
		return image;
	}
	
	private void getMapImagePreCreationHeightAndWidth(Resources res, int resId, BitmapFactory.Options options){
		//get the height and width of the resource withOUT 
		//creating the bitmap or taking up memory
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
	}
	
	private void getMapImagePreferredHeightAndWidth(BitmapFactory.Options options){
		boolean answerFound = false;
		
		int memClass = MemUtils.getMemoryClass(this);
		Log.d(LOG_TAG, "Total memory allocated per process on this device: " + memClass + " MB");
		boolean isHoneycombOrAbove = MemUtils.isHoneycombOrAbove();

		Log.d(LOG_TAG,"isHoneycombOrAbove:" + isHoneycombOrAbove);
		
		int numTimesMapImageCreated = isHoneycombOrAbove ? 1 : 2;
		int inSampleSize = 1;
		int rawHeight = options.outHeight;
		int rawWidth = options.outWidth;
		while(!answerFound){
			long rawSize = MemUtils.getBitmapMemoryAllocationSize(rawWidth, rawHeight, mInPreferredConfig);
			long totalFreeMemory = MemUtils.FreeMemory();
			
			long totalSizeNeeded = (numTimesMapImageCreated * rawSize) + 
					(MemUtils.MEGABYTE * (MemUtils.MemoryClass.MEMORY_CEILING_BUFFER.getValue()));
			
			Log.d(LOG_TAG,"rawHeight:"+rawHeight);
			Log.d(LOG_TAG,"rawWidth:"+rawWidth);
			Log.d(LOG_TAG,"rawSize:"+rawSize);
			Log.d(LOG_TAG,"totalFreeMemory:"+totalFreeMemory);
			Log.d(LOG_TAG,"totalSizeNeeded:"+totalSizeNeeded);
			
			if(totalSizeNeeded > totalFreeMemory){
				inSampleSize *= 2;
				rawHeight /= 2;
				rawWidth /= 2;
			} else {
				answerFound = true;
			}
		}
		
		Log.d(LOG_TAG,"inSampleSize:"+inSampleSize);
		options.inSampleSize = inSampleSize;
	}

	/**
	 * Base task holding the result codes and the toast or finish for each code. The anonymous
	 * subclass in loadMapIntoView supplies the actual work.
	 */
	private class LoadMapAsyncTask extends AsyncTask<Object, Integer, Integer> {
		final class Errors {
			public static final int OK = 0; 
			public static final int MAP_NOT_FOUND = 1;
			public static final int COULD_NOT_CACHE_MAP = 2;
		}

		/**
		 * publishProgress is protected, so this wrapper lets the slicer callback in
		 * cacheMapWithBooths report progress. The values arrive on the UI thread in
		 * onProgressUpdate.
		 */
		public void publish(Integer...integers) { 
			publishProgress(integers); 
		}

		@Override
		protected Integer doInBackground(Object... params) {
			return Errors.OK;
		}

		/**
		 * OK shows a menu hint, and MAP_NOT_FOUND shows an error and closes the screen. Other
		 * codes fall through with no action.
		 */
		protected void onPostExecute(Integer result) {
			switch (result) {
				case Errors.OK:
					Toast.makeText(getApplicationContext(),
							"Press the menu key for options", Toast.LENGTH_LONG)
							.show();
					break;
				case Errors.MAP_NOT_FOUND:
					Toast.makeText(FloorplanActivity.this, "Error - Map Not Found",
							Toast.LENGTH_SHORT).show();
					FloorplanActivity.this.finish();
					break;
			}
		}
	}

	/**
	 * Label bitmaps by booth id. add and both recycle methods lock the map. get does not lock, so
	 * callers hold the lock as drawCachedTextInLayout does.
	 */
	private class BitmapCache
	{
		public HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();

		/**
		 * Returns null when the bitmap cannot be allocated, and nothing is stored in that case.
		 */
		public Bitmap add(int id, int width, int height, Bitmap.Config config) {
			Bitmap b = null;
			try {
				synchronized (cache) {
					b = Bitmap.createBitmap(width, height, config);
					cache.put(id, b);
				}
			} catch(OutOfMemoryError e){
				// no worries . . . should still work just slower
			}
			return b; 
		}

		public Bitmap get(int id) {
			return cache.get(id);
		}

		/**
		 * Removes and frees one label. An id that is not cached is a no-op.
		 */
		public void recycle(int id) {
			synchronized (cache) {
				Bitmap b = cache.remove(id);
				if (b != null){
					b.recycle(); 
				}
			} 
		}

		/**
		 * Frees every cached label and empties the map, as at the end of a zoom or on dispose.
		 */
		public void recycle() {
			synchronized (cache) {
				Iterator<Bitmap> bI = cache.values().iterator();
				while (bI.hasNext()) {
					Bitmap b = bI.next();
					b.recycle(); 
				}
				cache.clear(); 
			} 
		}
	}

	class ScaleValues {
		Point mapSize = new Point();
		Point origin = new Point();
		public float mapScaleX = 1.0F;
		public float defaultMapScaleX = 1.0F;
		public float mapScaleY = 1.0F;
		public float defaultMapScaleY = 1.0F;
		public float mapScale = 1.0F; 
		float zoom = 1.0F; 
		
		/**
		 * Takes the size and origin from the scene, or from the floor plan with origin 0,0.
		 * Because the scales are reset to 1 first, it ends with the default scales equal to the
		 * client modifier and mapScaleX/Y equal to modifier divided by zoom. Example: modifier 1
		 * and zoom 0.5 give mapScaleX 2, which the tap handler divides by.
		 */
		public void calculate(Map floorplan, Scene scene) { 
			if (scene != null) {
				scene.getSceneSize(mapSize);
				scene.getViewport().getOrigin(origin);
			} else {
				mapSize.set(floorplan.getMapw(), floorplan.getMaph());
				origin.set(0,0);
			}
			mapScaleX = 1F;
			defaultMapScaleX = 1F;
			mapScaleY = 1F;
			defaultMapScaleY = 1F;
			mapScale = 1.0F; 

			getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (floorplan.getMapw() > 0) {
				mapScale = mapScaleX;
				defaultMapScaleX = mapScaleX;
			}
			if (floorplan.getMaph() > 0) {
				defaultMapScaleY = mapScaleY;
			}
			float clientMapScaleModifier = Float.parseFloat(getString(R.string.clientMapScaleModifier));
			mapScaleX *= clientMapScaleModifier;
			mapScaleY *= clientMapScaleModifier;
			defaultMapScaleX *= clientMapScaleModifier;
			defaultMapScaleY *= clientMapScaleModifier;

			zoom = scene.getViewport().getZoom();
			mapScaleX /= zoom;
			mapScaleY /= zoom;
		}
	}

}
