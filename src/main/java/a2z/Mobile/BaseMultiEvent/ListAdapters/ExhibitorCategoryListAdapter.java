/*
 * Shows categories and sub-categories in one flat list. A row whose SubProdCatID is not 0 shows
 * its sub-category name with a left padding three times the normal one. Other rows show the
 * category name with even padding on all sides.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.ExhibitorCategory;
import a2z.Mobile.BaseMultiEvent.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds ExhibitorCategory rows to exhibitor_category_list_item. A sub-category (SubProdCatID not 0)
 * shows its own name, indented under its parent category.
 */
public class ExhibitorCategoryListAdapter extends ArrayAdapter<ExhibitorCategory> {

    public ExhibitorCategoryListAdapter(Context context, ArrayList<ExhibitorCategory> categories) {
        // The resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.exhibitor_category_list_item, parent, false);
        }
        ExhibitorCategory category = getItem(position);
        TextView name = (TextView) v.findViewById(R.id.exhibitor_category_name);
        // This test chooses both the text and the indent, so the two always agree.
        boolean isSub = category.SubProdCatID() != 0;
        name.setText(isSub ? category.SubProdCatName() : category.ProdCatName());
        int pad = getContext().getResources().getDimensionPixelSize(R.dimen.list_item_padding);
        // All four sides are set on every bind, so a recycled row loses its previous indent. For
        // example, with a padding dimension of 16 px, a sub-category row has 48 px on the left and
        // 16 px on the other sides.
        name.setPadding(isSub ? pad * 3 : pad, pad, pad, pad);
        return v;
    }
}
