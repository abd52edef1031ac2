package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.Product;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Product rows to product_list_item: the product name and the exhibitor that shows it. The
 * adapter keeps its own copy of the rows, so clear/addAll on it leave the caller's list alone.
 */
public class ProductsListAdapter extends ArrayAdapter<Product> {

    public ProductsListAdapter(Context context, List<Product> products) {
        super(context, 0, new ArrayList<Product>(products));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.product_list_item, parent, false);
        }
        Product product = getItem(position);
        ((TextView) v.findViewById(R.id.product_list_item_name)).setText(product.getProductName());
        TextView exhibitor = (TextView) v.findViewById(R.id.product_list_item_exhibitor);
        exhibitor.setVisibility(TextUtils.isEmpty(product.getExhibitorName()) ? View.GONE : View.VISIBLE);
        exhibitor.setText(product.getExhibitorName());
        return v;
    }
}
