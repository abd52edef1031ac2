/*
 * Shows one booth's products by name alone, with the exhibitor line hidden. Each row handles its
 * own tap and forwards it to the item-click listener stored here. That listener is read when the
 * tap happens, so one set after the rows are shown still gets the taps. No tap is reported while
 * no listener is set.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.Product;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The products of one booth, as rows of a LinearListView. The adapter delivers the row taps
 * itself, to the listener set last (the listener may be set after the adapter is shown).
 */
public class ExhibitorProductListAdapter extends ArrayAdapter<Product> {

    /**
     * Null until setOnItemClickListener is called. It can be replaced at any time, and the next
     * tap goes to the new one.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ExhibitorProductListAdapter(Context context, List<Product> products) {
        super(context, 0, products);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.product_list_item, parent, false);
        }
        Product product = getItem(position);
        ((TextView) v.findViewById(R.id.product_list_item_name)).setText(product.getProductName());
        // The exhibitor line is hidden on every row because all rows belong to the same booth.
        v.findViewById(R.id.product_list_item_exhibitor).setVisibility(View.GONE);
        // The click listener is rebuilt on each bind so that a recycled view reports its current
        // position.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The AdapterView argument is null, so listeners must not rely on it. The id
                    // comes from getItemId, which ArrayAdapter answers with the position itself.
                    mOnItemClickListener.onItemClick(null, view, position, getItemId(position));
                }
            }
        });
        return v;
    }
}
