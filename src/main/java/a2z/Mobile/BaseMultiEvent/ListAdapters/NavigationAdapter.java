/*
 * Loads the current event's navigation items from its database and shows them as rows with a name
 * and an icon. getList reads the Navigation table in sort order and turns NULL text columns into
 * "". It also resolves each image name to a drawable resource id, where 0 means there is none.
 * getView picks the icon in a fixed order: the item's icon-font name, then Config's glyph for its
 * image name, then the drawable. If none of these is found, the icon is made INVISIBLE so that the
 * row keeps its alignment.
 */
package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.DataHandler;
import a2z.Mobile.BaseMultiEvent.Classes.Navigation;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.constants.Config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;

/**
 * The event's navigation items: read from the event database, and shown as the dashboard's rows.
 */
public class NavigationAdapter extends ArrayAdapter<Navigation> {

    /**
     * NavID breaks ties between equal SortOrder values, so the order stays stable and the list
     * positions can serve as ids.
     */
    private static final String SQL = "SELECT NavID, Name, ImageName, SortOrder, ScreenName, "
            + "AdditionalInfo, FontAwesomeIconName, IsDefault FROM Navigation ORDER BY SortOrder, NavID";

    private final LayoutInflater mInflater;

    public NavigationAdapter(Context context, ArrayList<Navigation> items) {
        // A null list is replaced by an empty one, so the adapter can always be shown and filled
        // later.
        super(context, R.layout.navigation_item, items != null ? items : new ArrayList<Navigation>());
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The navigation items of the current event, in sort order. A row's position in this list is
     * the item id the screens pass around as selfNavItemId.
     */
    public static ArrayList<Navigation> getList() {
        ArrayList<Navigation> items = new ArrayList<Navigation>();
        A2zApplication app = A2zApplication.getApp();
        DataHandler dataHandler = app.getChirpEDataHandler(null);
        Cursor cursor = null;
        try {
            // The cursor is closed in the finally block whether the read succeeds or fails.
            cursor = dataHandler.executeSql(SQL);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // text never returns null, so isEmpty is safe to call here.
                    String imageName = text(cursor, "ImageName");
                    // getIdentifier returns 0 when no drawable has that name, and an empty name
                    // skips the lookup and gives 0 as well.
                    int resId = imageName.isEmpty() ? 0 : app.getResources().getIdentifier(
                            AppSettings.toAndroidSafeName(imageName), "drawable", app.getPackageName());
                    items.add(new Navigation(
                            cursor.getInt(cursor.getColumnIndex("NavID")),
                            text(cursor, "Name"),
                            imageName,
                            resId,
                            cursor.getInt(cursor.getColumnIndex("SortOrder")),
                            text(cursor, "ScreenName"),
                            text(cursor, "AdditionalInfo"),
                            text(cursor, "FontAwesomeIconName"),
                            text(cursor, "IsDefault")));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            // A SQL error is logged and swallowed. The caller gets the rows read before the error,
            // which may be none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        // Turns a NULL column into "", so the Navigation fields built from it hold no null text.
        return value == null ? "" : value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.navigation_item, parent, false);
        }

        Navigation item = getItem(position);
        ((TextView) view.findViewById(R.id.navigation_menuName)).setText(item.Name());

        ImageView iconView = (ImageView) view.findViewById(R.id.navigation_icon);
        // An icon-font glyph comes first, tinted and sized at 24 dp.
        Iconify.IconValue icon = getIcon(item);
        if (icon != null) {
            iconView.setImageDrawable(new IconDrawable(getContext(), icon).colorRes(R.color.navdrawer_icon_tint).sizeDp(24));
            iconView.setVisibility(View.VISIBLE);
        } else if (item.imageResID() != 0) {
            iconView.setImageResource(item.imageResID());
            iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned across
            // rows.
            iconView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * The item's icon font name ("fa-calendar"), else the glyph Config maps its image name to.
     */
    private static Iconify.IconValue getIcon(Navigation item) {
        try {
            // Icon names use hyphens and the enum constants use underscores, so "fa-calendar"
            // becomes fa_calendar. A name with no matching constant, including "", makes valueOf
            // throw.
            return Iconify.IconValue.valueOf(item.FontAwesomeIconName().replace("-", "_"));
        } catch (IllegalArgumentException e) {
            // The fallback is keyed by image name. A missing entry gives null, which sends getView
            // on to the drawable.
            return Config.FONT_AWESOME_NAVIGATION_MAP.get(item.ImageName());
        }
    }
}
