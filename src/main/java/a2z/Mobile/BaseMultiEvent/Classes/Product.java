/*
 * Reads exhibited products from the event database, joining each to its booth's exhibitor name and
 * booth label through BoothID. Every lookup adds a WHERE clause, and for lists an ORDER BY, to one
 * shared SELECT and runs it through query, which turns each cursor row into a Product. query
 * returns an empty list when the data handler gives no database, so every lookup then finds
 * nothing. The single-product constructor runs the same query by id and copies the first row's
 * fields into itself.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One product shown at a booth (table Product), with the exhibitor's name and booth label.
 */
public class Product {

    /**
     * The text ends in a space so a WHERE clause can follow directly. The LEFT JOINs keep products
     * that have no Exhibitor or Booth row; their joined columns are then NULL. A booth with
     * several exhibitors returns the product once per exhibitor.
     */
    private static final String SELECT_PRODUCT = "SELECT p.ProductID, p.ProductName, p.ProductDescription, p.BoothID, e.ExhibitorName, b.BoothLabel "
            + "FROM Product p LEFT JOIN Exhibitor e ON e.BoothID = p.BoothID LEFT JOIN Booth b ON b.BoothID = p.BoothID ";
    /**
     * The leading space lets this follow the WHERE clause without a separator.
     */
    private static final String ORDER = " ORDER BY p.ProductName";

    // Properties
    private int _ProductID;
    private String _ProductName = "";
    private String _ProductDescription = "";
    private int _BoothID;
    private String _ExhibitorName = "";
    private String _BoothLabel = "";

    private Product() {
    }

    /**
     * Loads one product. When there is none, getProductId() is 0 and the texts are "".
     */
    public Product(int productID) {
        // The id is bound as a string parameter. Only the first row is used, so join duplicates do
        // not matter here.
        List<Product> list = query(SELECT_PRODUCT + "WHERE p.ProductID = ?", new String[]{String.valueOf(productID)});
        if (list.size() > 0) {
            Product p = list.get(0);
            this._ProductID = p._ProductID;
            this._ProductName = p._ProductName;
            this._ProductDescription = p._ProductDescription;
            this._BoothID = p._BoothID;
            this._ExhibitorName = p._ExhibitorName;
            this._BoothLabel = p._BoothLabel;
        }
    }

    public int getProductId() { return this._ProductID; }
    public String getProductName() { return this._ProductName; }
    public String getProductDescription() { return this._ProductDescription; }
    public int getBoothId() { return this._BoothID; }
    public String getExhibitorName() { return this._ExhibitorName; }
    public String getBoothLabel() { return this._BoothLabel; }

    // Products whose name, description or exhibitor contain the keyword; null or "" lists all
    public static List<Product> getList(String keyword) {
        // The keyword is wrapped in % on both sides, and any % or _ inside it also acts as a
        // wildcard. With "" the pattern is "%%", which matches every non-NULL value; a row whose
        // three searched columns are all NULL still fails the test.
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        return query(SELECT_PRODUCT + "WHERE p.ProductName LIKE ? OR p.ProductDescription LIKE ? OR e.ExhibitorName LIKE ?" + ORDER,
                new String[]{like, like, like});
    }

    public static List<Product> getListByProductTypeId(long productTypeID) {
        // The long id is bound in its decimal string form.
        return query(SELECT_PRODUCT + "WHERE p.ProductTypeID = ?" + ORDER, new String[]{String.valueOf(productTypeID)});
    }

    public static List<Product> getListByBoothId(Integer boothID) {
        // String.valueOf on an Integer that is null gives the text "null", which is then bound as
        // the value.
        return query(SELECT_PRODUCT + "WHERE p.BoothID = ?" + ORDER, new String[]{String.valueOf(boothID)});
    }

    private static List<Product> query(String sql, String[] args) {
        List<Product> list = new ArrayList<Product>();
        // A null database skips the read, so the caller gets an empty list rather than an
        // exception.
        SQLiteDatabase db = A2zApplication.getApp().getChirpEDataHandler(null).getMyDatabase();
        if (db != null) {
            Cursor cur = db.rawQuery(sql, args);
            while (cur.moveToNext()) {
                Product p = new Product();
                // Columns are looked up by name, so the order of the SELECT list does not matter
                // here.
                p._ProductID = cur.getInt(cur.getColumnIndex("ProductID"));
                p._ProductName = Exhibitor.text(cur, "ProductName");
                p._ProductDescription = Exhibitor.text(cur, "ProductDescription");
                p._BoothID = cur.getInt(cur.getColumnIndex("BoothID"));
                p._ExhibitorName = Exhibitor.text(cur, "ExhibitorName");
                p._BoothLabel = Exhibitor.text(cur, "BoothLabel");
                list.add(p);
            }
            // The cursor is closed only after every row has been copied into a Product.
            cur.close();
        }
        return list;
    }
}
