/*
 * Renders ShowSpecials items as list rows, one per item, filling three text views: the title, the
 * exhibitor name with its booth label, and the offer body.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.ShowSpecials;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Binds ShowSpecials rows to show_specials_list_item: title, exhibitor with booth, and the offer.
 */
public class ShowSpecialsListAdapter extends ArrayAdapter<ShowSpecials> {

    public ShowSpecialsListAdapter(Context context, List<ShowSpecials> showSpecials) {
        // Resource id 0 is passed because getView inflates show_specials_list_item itself, so
        // ArrayAdapter's default row creation is never used.
        super(context, 0, showSpecials);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as is and only refilled, so every row must set all three text
        // views; false keeps inflate from attaching the row, which ListView does itself.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.show_specials_list_item, parent, false);
        }
        ShowSpecials special = getItem(position);
        ((TextView) v.findViewById(R.id.show_specials_title)).setText(special.getSSTitle());
        ((TextView) v.findViewById(R.id.show_specials_exhibitor)).setText(
                special.getExhibitorName() + " (Booth: " + special.getBoothLabel() + ")");
        ((TextView) v.findViewById(R.id.show_specials_body)).setText(special.getSSBody());
        return v;
    }
}
