/*
 * Shows each map of the event as one row holding only its name, using whichever layout resource
 * the caller passes in.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.Map;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per map of the event, showing the map's name.
 */
public class MapListAdapter extends ArrayAdapter<Map> {

    private final int mResource;

    public MapListAdapter(Context context, int resource, ArrayList<Map> maps) {
        // The same resource is kept and used for inflating in getView.
        super(context, resource, maps);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        // The layout passed to the constructor must contain a generic_list_name TextView.
        TextView name = (TextView) v.findViewById(R.id.generic_list_name);
        name.setText(getItem(position).Name());
        return v;
    }
}
