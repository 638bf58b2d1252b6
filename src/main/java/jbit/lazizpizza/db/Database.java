/*
 * Keeps a local SQLite database named LazizPizza with a cart table and two per-product tax tables,
 * tax_vat and tax_serive, each keyed by products_id. onCreate builds the three tables from the SQL
 * strings below. onUpgrade runs when the stored version is below 5 and drops and rebuilds them, so
 * existing rows are lost. Each store method opens the writable database, inserts one row and
 * closes it; count and getAllCart read the cart, and getData runs any raw query it is given.
 */
package jbit.lazizpizza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper {

    /**
     * The column order here fixes the indexes getAllCart reads: 0 id, 1 name, 2 price, 3 qty, 4
     * total.
     */
    String cartTableSql = "CREATE TABLE cart(products_id INTEGER PRIMARY KEY, products_name VARCHAR, price INTEGER,qty INTEGER,total INTEGER)";
    String taxVatTableSql = "CREATE TABLE tax_vat(products_id INTEGER PRIMARY KEY, qty INTEGER, price INTEGER,vat REAL,sub_total INTEGER,total_price_with_vat REAL)";
    String taxServiceTableSql = "CREATE TABLE tax_serive(products_id INTEGER PRIMARY KEY, qty INTEGER, price INTEGER, sub_total INTEGER, service_tax REAL, total_price_with_service_tax REAL)";

    public Database(Context context) {
        // Raising this version number triggers onUpgrade, which wipes all three tables.
        super(context,  "LazizPizza", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(cartTableSql);
        db.execSQL(taxVatTableSql);
        db.execSQL(taxServiceTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS lets each drop succeed even when that table was never created.
        db.execSQL("DROP TABLE IF EXISTS cart");
        db.execSQL("DROP TABLE IF EXISTS tax_vat");
        db.execSQL("DROP TABLE IF EXISTS tax_serive");
        onCreate(db);
    }

    public void storeInTaxVat (int products_id,int qty,int price, int sub_total, float vat, float total_price_with_vat) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("products_id", products_id);
        values.put("qty", qty);
        values.put("price", price);
        values.put("sub_total", sub_total);
        values.put("vat", vat);
        values.put("total_price_with_vat", total_price_with_vat);
        // products_id is the primary key, so inserting a product that is already present fails and
        // insert returns -1 without replacing the row; the return value is ignored here and in the
        // other store methods.
        db.insert("tax_vat", null, values);
        db.close();
    }

    public void storeInTaxService (int products_id,int qty,int price, int sub_total, float service_tax, float total_price_with_service_tax) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("products_id", products_id);
        values.put("qty", qty);
        values.put("price", price);
        values.put("sub_total", sub_total);
        values.put("service_tax", service_tax);
        values.put("total_price_with_service_tax", total_price_with_service_tax);
        db.insert("tax_serive", null, values);
        db.close();
    }

    public void storeInCart(int products_id,String products_name, int price, int qty, int total) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("products_id", products_id);
        values.put("products_name", products_name);
        values.put("price", price);
        values.put("qty", qty);
        values.put("total", total);
        db.insert("cart", null, values);
        db.close();
    }

    public int count() {
        // Counts cart rows by loading every row and reading the cursor size; the database is left
        // open afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        String query="select * from cart";
        Cursor c = db.rawQuery(query, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public ArrayList<FetchCartList> getAllCart() {
        ArrayList<FetchCartList> contactList = new ArrayList<FetchCartList>();
        String selectQuery = "SELECT  * FROM cart ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                FetchCartList fetchdata = new FetchCartList();
                fetchdata.setId(cursor.getInt(0));
                fetchdata.setName(cursor.getString(1));
                fetchdata.setPrice(cursor.getInt(2));
                fetchdata.setQty(cursor.getInt(3));
                fetchdata.setTotal(cursor.getInt(4));
                contactList.add(fetchdata);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }


    public Cursor getData(String myq) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor is returned open and depends on the open database, so the caller must close
        // it; the query text runs exactly as given, with no bound arguments.
        return db.rawQuery(myq,null);
    }

}
