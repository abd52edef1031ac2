package a2z.Mobile.BaseMultiEvent.images;

import a2z.Mobile.BaseMultiEvent.Classes.Booth;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.Classes.Map;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.IOUtils;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.BaseActivity;
import a2z.Mobile.BaseMultiEvent.exhibitors.ExhibitorProfileActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Shows one map of the event (extra "MapID", else the first map) with a marker: the booth of
 * "Map it" (extra "boothId") or the session room (extras "sessionRoomX"/"sessionRoomY").
 * The picture is the map drawable map&lt;MapID&gt;event&lt;EventId&gt;, or else the map's PNG
 * from the event's server. A tap on a booth opens its exhibitor's profile.
 */
public class SVGActivity extends BaseActivity {
    private static final String LOG_TAG = "SVGActivity";

    private ImageView mMapView;
    private int mMapID;
    private int mBoothId;
    private int mRoomX;
    private int mRoomY;
    /** Picture pixels per map pixel, as the marker was drawn. */
    private float mScaleX = 1.0F, mScaleY = 1.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);
        mMapView = new ImageView(this);
        mMapView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(mMapView);
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && mMapView.getDrawable() != null) {
                    openBoothAt(e.getX(), e.getY());
                }
                return true;
            }
        });
        show(getIntent().getExtras());
    }

    /** Maps the touched point back to map pixels and opens the profile of the booth's exhibitor there. */
    private void openBoothAt(float x, float y) {
        float[] p = {x, y};
        Matrix toPicture = new Matrix();
        mMapView.getImageMatrix().invert(toPicture);
        toPicture.mapPoints(p);
        Exhibitor ex = new Exhibitor(Booth.getBoothByCoord(mMapID, p[0] / mScaleX, p[1] / mScaleY));
        if (!ex.ExhibitorName().isEmpty()) {
            Intent profile = new Intent(this, ExhibitorProfileActivity.class);
            profile.putExtra("BoothID", ex.BoothID());
            profile.putExtra("Referrer", "Floorplan");
            profile.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(profile);
        }
    }

    /** "Map it" brings a running map screen to the front: it shows the new map and booth. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mMapID = mBoothId = mRoomX = mRoomY = 0;
        show(intent.getExtras());
    }

    private void show(Bundle extras) {
        if (extras != null) {
            mMapID = extras.getInt("MapID");
            mBoothId = extras.getInt("boothId");
            mRoomX = parseInt(extras.getString("sessionRoomX"));
            mRoomY = parseInt(extras.getString("sessionRoomY"));
        }
        Map map = null;
        if (mMapID == 0) {
            ArrayList<Map> maps = Map.getList();
            if (maps.size() > 0) {
                map = maps.get(0);
                mMapID = map.MapID();
            }
        } else {
            map = Map.getMapByMapId(mMapID);
        }
        if ((extras == null || extras.getString("title") == null) && map != null && mActionBar != null) {
            mActionBar.setTitle(map.Name());
        }
        new LoadMapTask(map).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "Floorplan?MapID=" + mMapID,
                A2zApplication.getApp().getReferrer(), "Floorplan", "Load", String.valueOf(mMapID));
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class LoadMapTask extends AsyncTask<Void, Void, Bitmap> {
        private final Map mMap;

        LoadMapTask(Map map) {
            mMap = map;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap picture = loadPicture();
            if (picture == null) {
                return null;
            }
            Bitmap b = picture.copy(Bitmap.Config.ARGB_8888, true);
            picture.recycle();
            drawMarker(b);
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            if (isFinishing()) {
                return;
            }
            if (b == null) {
                Toast.makeText(SVGActivity.this, "Error - Map Not Found", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mMapView.setImageBitmap(b);
        }

        private Bitmap loadPicture() {
            String name = "map" + mMapID + "event"
                    + A2zApplication.getApp().getAppSettings(false).getExternalEventId();
            int id = getResources().getIdentifier(name, "drawable", getPackageName());
            if (id != 0) {
                return BitmapFactory.decodeResource(getResources(), id);
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(IOUtils.getFloorplanPNGUrl(mMapID)).openConnection();
                try {
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream in = c.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "map " + mMapID + " not loaded", e);
                return null;
            }
        }

        /**
         * Booth and room coordinates are in map pixels (getMapw x getMaph when known).
         */
        private void drawMarker(Bitmap b) {
            float sx = 1.0F, sy = 1.0F;
            if (mMap != null && mMap.getMapw() > 0 && mMap.getMaph() > 0) {
                sx = b.getWidth() / (float) mMap.getMapw();
                sy = b.getHeight() / (float) mMap.getMaph();
            }
            mScaleX = sx;
            mScaleY = sy;
            Canvas c = new Canvas(b);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap dot = BitmapFactory.decodeResource(getResources(), R.drawable.red_dot);
            if (mBoothId > 0) {
                Booth booth = new Booth();
                booth.load(mBoothId);
                RectF r = new RectF(booth.CoordLX() * sx, booth.CoordLY() * sy,
                        booth.CoordRX() * sx, booth.CoordRY() * sy);
                if (booth.MapID() == mMapID && r.width() > 0) {
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(Color.argb(160, 0xff, 0xff, 0x33));
                    c.drawRect(r, p);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(3.0F);
                    p.setColor(Color.parseColor("#FF6633"));
                    c.drawRect(r, p);
                    c.drawBitmap(dot, r.centerX() - dot.getWidth() / 2, r.top - dot.getHeight(), null);
                }
            } else if (mRoomX > 0 && mRoomY > 0) {
                c.drawBitmap(dot, mRoomX * sx, mRoomY * sy, null);
            }
            dot.recycle();
        }
    }
}
