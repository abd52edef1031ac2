/*
 * Reads ExhibitorCategory rows that match a keyword into objects, ordered so each category comes
 * right before its subcategories. getList is the only code that fills the fields; the getters
 * return what it read. An unopenable database gives an empty list.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One exhibitor category (SubProdCatID 0) or subcategory, from table ExhibitorCategory.
 */
public class ExhibitorCategory {

    // Properties
    private int _ProdCatID;
    private String _ProdCatName;
    private int _SubProdCatID;
    private String _SubProdCatName;

    public int ProdCatID() { return this._ProdCatID; }
    public String ProdCatName() { return this._ProdCatName; }
    public int SubProdCatID() { return this._SubProdCatID; }
    public String SubProdCatName() { return this._SubProdCatName; }

    /**
     * Categories and subcategories whose name contains the keyword (null or "" lists all), each
     * category followed by its subcategories. Never null.
     */
    public static ArrayList<ExhibitorCategory> getList(String keyword) {
        ArrayList<ExhibitorCategory> list = new ArrayList<ExhibitorCategory>();
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            // A category row is matched on its own name and a subcategory row on its subcategory
            // name. A matching subcategory can therefore appear without its category row. Ordering
            // by ProdCatID after the name keeps two categories of the same name apart.
            // "SubProdCatID <> 0" is 0 for the category row and 1 for the others, so the category
            // row comes first. Example: Food(5,0), Food/Drinks(5,3) and Food/Bakery(5,9) come out
            // as Food, Bakery, Drinks.
            Cursor cur = db.rawQuery("SELECT ProdCatID, ProdCatName, SubProdCatID, SubProdCatName FROM ExhibitorCategory "
                    + "WHERE (SubProdCatID = 0 AND ProdCatName LIKE ?) OR (SubProdCatID <> 0 AND SubProdCatName LIKE ?) "
                    + "ORDER BY ProdCatName, ProdCatID, SubProdCatID <> 0, SubProdCatName", new String[]{like, like});
            while (cur.moveToNext()) {
                ExhibitorCategory c = new ExhibitorCategory();
                c._ProdCatID = cur.getInt(cur.getColumnIndex("ProdCatID"));
                // NULL names become "", so a category row has SubProdCatName "" when the column is
                // NULL.
                c._ProdCatName = Exhibitor.text(cur, "ProdCatName");
                c._SubProdCatID = cur.getInt(cur.getColumnIndex("SubProdCatID"));
                c._SubProdCatName = Exhibitor.text(cur, "SubProdCatName");
                list.add(c);
            }
            cur.close();
        }
        return list;
    }
}
