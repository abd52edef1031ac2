/*
 * Builds exhibitor rows showing the name, a booth line that is hidden when the label is empty, and
 * a themed star icon. Tapping the star asks the listener to add the exhibitor to the expo plan or
 * remove it, chosen by its IsFavorite state before the tap. The star is redrawn from IsFavorite
 * after the listener returns. It therefore shows whatever state the listener left.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds Exhibitor rows to exhibitor_list_item: name, booth and an expo-plan star. Tapping the star
 * hands the exhibitor to the listener, which adds it to or removes it from the expo plan.
 */
public class ExhibitorListAdapter extends ArrayAdapter<Exhibitor> {

    /** Receives the expo-plan changes made from a row's star. */
    public interface OnExhibitorItemInteractionListener {
        void addToExpoPlan(Exhibitor exhibitor);

        void removeFromExpoPlan(Exhibitor exhibitor);
    }

    /**
     * Public and stored unchanged from the constructor.
     */
    public String referrer;
    private final OnExhibitorItemInteractionListener mListener;

    public ExhibitorListAdapter(Context context, ArrayList<Exhibitor> exhibitors, String referrer,
                                OnExhibitorItemInteractionListener listener, String screenName) {
        super(context, 0, exhibitors);
        this.referrer = referrer;
        this.mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.exhibitor_list_item, parent, false);
        }
        final Exhibitor exhibitor = getItem(position);
        ((TextView) v.findViewById(R.id.exhibitor_list_item_name)).setText(exhibitor.ExhibitorName());
        TextView booth = (TextView) v.findViewById(R.id.exhibitor_list_item_booth);
        // An empty or null booth label hides the line. The text is still set, so a recycled row
        // never shows a stale label once it becomes visible.
        booth.setVisibility(TextUtils.isEmpty(exhibitor.BoothLabel()) ? View.GONE : View.VISIBLE);
        booth.setText("Booth: " + exhibitor.BoothLabel());

        final IconTextView star = (IconTextView) v.findViewById(R.id.exhibitor_list_item_favorite);
        // The theme color is applied on every bind, so recycled rows pick it up as well.
        star.setTextColor(AppSettings.get().getThemeColor(getContext()));
        // The brace syntax is read by the IconTextView as an icon-font glyph: a filled star for a
        // favorite and an outlined star otherwise.
        star.setText(exhibitor.IsFavorite() ? "{fa-star}" : "{fa-star-o}");
        // A new listener is set on each bind because recycled views would otherwise act on the
        // exhibitor they showed before.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read before the listener runs, so exactly one of add or remove is
                // called.
                boolean wasFavorite = exhibitor.IsFavorite();
                if (mListener != null) {
                    if (wasFavorite) {
                        mListener.removeFromExpoPlan(exhibitor);
                    } else {
                        mListener.addToExpoPlan(exhibitor);
                    }
                }
                // IsFavorite is read again after the listener. With no listener the star stays as
                // it was.
                star.setText(exhibitor.IsFavorite() ? "{fa-star}" : "{fa-star-o}");
            }
        });
        return v;
    }
}
