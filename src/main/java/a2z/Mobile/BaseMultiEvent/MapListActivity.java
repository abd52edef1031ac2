/*
 * Lists the maps from Map.getList and opens the tapped map in a floorplan viewer. onCreate sets up
 * the action bar, takes the title from the "title" extra or uses "Maps", and binds the list to the
 * adapter. onItemClick opens SVGActivity on Honeycomb or later and FloorplanActivity otherwise,
 * passing MapID and a Referrer. The up button acts as back, and the home menu item goes home.
 */
package a2z.Mobile.BaseMultiEvent;

import a2z.Mobile.BaseMultiEvent.Classes.Analytics;
import a2z.Mobile.BaseMultiEvent.Classes.ChirpEGoogleAnalytics;
import a2z.Mobile.BaseMultiEvent.Classes.Map;
import a2z.Mobile.BaseMultiEvent.ListAdapters.MapListAdapter;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.MemUtils;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.base.ActionBarListActivity;
import a2z.Mobile.BaseMultiEvent.images.SVGActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MapListActivity extends ActionBarListActivity {

    /**
     * The same list goes to the adapter, so a click position indexes the map that row shows.
     */
    private ArrayList<Map> mMapList;
    protected ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onCreateAdView();
        // Runs before the action bar is fetched so the overflow menu is forced on for this
        // activity's menus.
        displayActionBarOverflow();
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        try {
            Analytics.TrackEvent("Map List", extras.getString("Referrer"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = getIntent().getStringExtra("title");
        if (title == null) {
            title = "Maps";
        }
        mActionBar.setTitle(title);

        mMapList = Map.getList();

        setListAdapter(new MapListAdapter(this, R.layout.generic_list, mMapList));
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning from a map counts as a new load.
        ChirpEAnalytics.trackAnalyticsEvent(getApplicationContext(), "Floorplan", A2zApplication.getApp()
                .getReferrer(), "Floorplan", "Load", "");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Map map = mMapList.get(position);
        if (map != null) {
            // Writes the map's name into the tapped row's own name view.
            TextView txtMapName = (TextView) view.findViewById(R.id.generic_list_name);
            txtMapName.setText(map.Name());
        }

        Integer MapID = map.MapID();
        ChirpEGoogleAnalytics.sendEvent("MapId=" + MapID, "FLOORPLAN", "MapList", 0, 0, 0, "MapList");

        // Honeycomb or later opens the SVG viewer; older versions open FloorplanActivity. Either
        // intent carries the same extras.
        boolean isSVGSupported = MemUtils.isHoneycombOrAbove();
        Intent myIntent = new Intent(this, FloorplanActivity.class);
        if (isSVGSupported) {
            myIntent = new Intent(this, SVGActivity.class);
        }

        myIntent.putExtra("MapID", MapID);
        myIntent.putExtra("Referrer", "MapList");
        startActivity(myIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.home_menu_item:
            goHome();
            break;
        default:
            break;
        }
        // Returns true for every item, so items not matched above are also reported as handled.
        return true;
    }

    private void displayActionBarOverflow() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection sets ViewConfiguration's sHasPermanentMenuKey to false so the overflow
            // button appears even on devices with a hardware menu key. If the field is absent, the
            // exception is ignored and the default behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }
}
