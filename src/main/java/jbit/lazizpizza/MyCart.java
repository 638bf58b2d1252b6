/*
 * Shows a cart kept in a local SQLite database, with per-item quantity buttons, tax rows, a coupon
 * discount, and navigation on to address entry or back to the menu. onCreate binds the views and
 * draws service-tax and VAT rows from the tax_serive and tax_vat tables through showTaxRows. It
 * then loads the items with showCartList and writes the subtotal and total. Quantity changes and
 * removals write to the cart, tax_vat and tax_serive tables and then relaunch this activity, so
 * every figure is rebuilt from the database. Applying a coupon posts to coupon.php with Ion and
 * rewrites the discount and total labels, and checkout reads the total back from that label.
 */
package jbit.lazizpizza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.db.Database;
import jbit.lazizpizza.db.FetchCartList;

import org.json.JSONObject;

/**
 * Cart state lives in the local Database rather than in fields. The cart table holds the quantity
 * and line total per products_id. tax_vat and tax_serive hold each item's taxable sub_total and
 * its tax amount. Every quantity change must update all three tables to keep the shown totals
 * consistent.
 */
public class MyCart extends AppCompatActivity {
    Database database;
    LayoutInflater layoutInflater;
    private SharedPreferences loginPreferences;
    EditText edt_cupan_code;
    LinearLayout ll_apply;
    int pos;
    ListAdapter listAdapter;
    private ProgressDialog dialog;
    LinearLayout charge_show, ll_checkout;


    private TextView txt_total_rate, txt_subtotal_rate, txt_discount_rate, txt_vat_rate;

    public static ArrayList<String> arrayList = new ArrayList<>();
    ImageView cross_item;
    ListView car_list;
    /**
     * Empty until a coupon request succeeds. Checkout forwards it as "couponno", so an empty
     * string reaches NewAddress when no coupon was accepted.
     */
    String coupon_code = "";
    private String Address;
    private double Subtotal = 0.00, Total = 0.00;
    /**
     * Filled from the coupon response and passed to calculate_discount, where an empty value means
     * no discount.
     */
    private String discounttype = "";
    private String discountvalue = "";
    private String minamount = "";
    private String totalamount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cart);
        overridePendingTransition(0, 0);
        database = new Database(this);
        // fetchCartLists is still the empty list from its field initialiser here, so this adapter
        // shows nothing. showCartList builds a replacement once rows are loaded.
        adpaterCart = new CartAdapterClass(this, R.layout.child_my_cart_order, fetchCartLists);
        car_list = (ListView) findViewById(R.id.car_list);
        txt_subtotal_rate = (TextView) findViewById(R.id.txt_subtotal_rate);
        ll_apply = (LinearLayout) findViewById(R.id.ll_apply);
        edt_cupan_code = (EditText) findViewById(R.id.edt_cupan_code);
        charge_show = (LinearLayout) findViewById(R.id.charge_show);
        // Not cancelable, so it stays up while a coupon request is in flight. The ApplyCupanWeb
        // callback cancels it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(" Please Wait While Loading...");
        dialog.setCancelable(false);
        // Only "User_id" is read from these preferences, and it is sent with the coupon request;
        // an absent id is sent as an empty string.
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        txt_discount_rate = (TextView) findViewById(R.id.txt_discount_rate);
        txt_total_rate = (TextView) findViewById(R.id.txt_total_rate);
        ll_checkout = (LinearLayout) findViewById(R.id.ll_mycart_checkout);


        findViewById(R.id.add_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCart.this, MenuActivity.class));
            }
        });
        // showTaxRows inserts rows at index 3 and later of charge_show, so the layout must already
        // hold at least three children. Otherwise addView throws, and the outer catch shows the
        // exception as a toast.
        showTaxRows();
        ll_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is read back from the label, not recomputed, so whatever
                // calculate_discount or showCartList wrote last is what gets checked and
                // forwarded. Stripping the R.string.rs prefix leaves forms such as "633", "583.0"
                // or " 570", and parseDouble accepts the leading space.
                String main = txt_total_rate.getText().toString().replace(getResources().getString(R.string.rs), "");
                Double d = Double.parseDouble(main);
                // Truncation decides the limit: 399.9 becomes 399 and is refused, while 400.0
                // passes.
                if (d.intValue() < 400) {
                    DialogsClass.DialogsClass(MyCart.this, "Minimun Order Amount Rs. 400", "Message..").show();
                } else {
                    Intent intent = new Intent(MyCart.this, NewAddress.class);
                    // Passes the stripped text, not the parsed number, so "583.0" reaches
                    // NewAddress with its decimal part.
                    intent.putExtra("totalorderamount", main);
                    intent.putExtra("couponno", coupon_code);
                    startActivity(intent);
                }
            }
        });
        ll_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard first so the dialog or progress spinner that follows is not
                // covered.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                    // Only an exactly empty field is refused; text made of spaces is sent to the
                    // server as typed.
                    if (edt_cupan_code.getText().toString().equals("")) {
                        DialogsClass.DialogsClass(MyCart.this, "Please Enter Cupan Code!", "Message..").show();
                    } else {
                        ApplyCupanWeb();
                    }
                } else {
                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", MyCart.this);
                }
            }
        });

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow, onBackPressed and addItem all clear the same four StaticData
                // customer fields before opening MenuActivity, so details entered later in
                // checkout are dropped once the user leaves the cart.
                StaticData.name = "";
                StaticData.email_id = "";
                StaticData.phone_number = "";
                StaticData.address = "";

                Intent intent = new Intent(MyCart.this, MenuActivity.class);
                startActivity(intent);
            }
        });
        showCartList();
        // removeCartItem sets "coupon" when it relaunches this screen. The code is only put back
        // into the field; the discount is not reapplied until apply is tapped again. Nothing is
        // restored for an empty cart, because showCartList then sets no adapter and getAdapter()
        // is null.
        String str = getIntent().getStringExtra("coupon");
        if (car_list.getAdapter() != null && str != null && !str.isEmpty()) {
            if (car_list.getAdapter().getCount() != 0) {
                edt_cupan_code.setText(str);
            }
        }

    }


    /**
     * super.onBackPressed finishes this activity, and a new MenuActivity is started afterwards
     * instead of returning to the screen below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StaticData.name = "";
        StaticData.email_id = "";
        StaticData.phone_number = "";
        StaticData.address = "";
        Intent intent = new Intent(MyCart.this, MenuActivity.class);
        startActivity(intent);
    }

    /**
     * Sums the service-tax amount over all rows of tax_serive. An aggregate query returns one row
     * even on an empty table, and its NULL sum reads as 0, which makes showTaxRows skip the
     * service-tax row.
     */
    private float getServiceTaxTotal() {
        Cursor cur = database.getData("Select SUM(total_price_with_service_tax) from tax_serive");
        float val = 0;
        if (cur.moveToFirst()) {
            val = cur.getFloat(0);
            cur.close();
        } else
            cur.close();
        return val;
    }

    /**
     * Reads the percentage from column 4 of the first row only. cartAddItem and cartMinusItem
     * treat the same column as the service percentage, so items with different rates are all
     * labelled with the first rate.
     */
    private float getServiceTaxRate() {
        Cursor cur = database.getData("Select * from tax_serive");
        float val = 0;
        if (cur.moveToFirst()) {
            val = cur.getFloat(4);
            cur.close();
        } else
            cur.close();
        return val;
    }

    /**
     * getInt drops any fractional part, so sub_totals summing to 512.6 are shown as "On 512".
     */
    private int getServiceTaxPrice() {
        Cursor cur = database.getData("Select SUM(sub_total) from tax_serive");
        int val = 0;
        if (cur.moveToFirst()) {
            val = cur.getInt(0);
            cur.close();
        } else
            cur.close();
        return val;
    }

    /**
     * Groups tax_vat by rate, giving one row per distinct VAT percentage. Column 0 is the rate,
     * column 1 the taxable sub_total for that rate and column 2 the tax on it. The caller iterates
     * the cursor and closes it.
     */
    private Cursor getVatTaxTotal() {
        Cursor cursor = database.getData("Select vat,sum(sub_total)e,SUM(total_price_with_vat) from tax_vat group by vat");
        Log.v("cursor", DatabaseUtils.dumpCursorToString(cursor));
        return cursor;
    }

    /**
     * Reads both tax tables and inserts label/amount rows into charge_show: at most one
     * service-tax row at index 3, then one row per VAT rate below it. It is called only from
     * onCreate, and each cart change relaunches MyCart, so rows are not added twice to the same
     * layout.
     */
    private void showTaxRows() {

        try {
            float service_tax = getServiceTaxTotal();
            float service_rate = getServiceTaxRate();
            int service_tax_price = getServiceTaxPrice();
            if (service_tax != 0) {
                try {
                    // Each row is a horizontal LinearLayout with weightSum 2 holding two weight-1
                    // TextViews, so the label and the amount split the width equally.
                    LinearLayout innerlayout = new LinearLayout(this);
                    innerlayout.setWeightSum(2);
                    innerlayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams innerlplm = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    innerlplm.weight = 1;
                    innerlplm.setMargins(0, 20, 0, 0);
                    innerlayout.setLayoutParams(innerlplm);
                    charge_show.addView(innerlayout, 3);

                    TextView txt_tax = new TextView(this);
                    txt_tax.setTextColor(Color.parseColor("#000000"));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.setMargins(0, 0, 20, 4);
                    txt_tax.setLayoutParams(lp);
                    // Example: rate 5.0 on sub_totals of 500 with tax 25 gives "S.T.5.0 % (On
                    // 500)" and an amount of the R.string.rs prefix followed by "25".
                    txt_tax.setText("S.T." + String.valueOf(service_rate) + " % " + "(On " + String.valueOf(service_tax_price) + ")");

                    TextView txt_tax_amount = new TextView(this);
                    txt_tax_amount.setTextColor(Color.parseColor("#000000"));
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp1.weight = 1;
                    lp1.gravity = Gravity.CENTER_VERTICAL;
                    lp1.setMargins(0, 0, 20, 3);
                    txt_tax_amount.setLayoutParams(lp1);
                    txt_tax_amount.setGravity(Gravity.RIGHT);
                    // DecimalFormat "##.##" shows at most two decimals and drops trailing zeros,
                    // so 25.0 prints as "25" and 25.5 as "25.5". The number of integer digits is
                    // not limited.
                    txt_tax_amount.setText(getResources().getString(R.string.rs) + new DecimalFormat("##.##").format(service_tax));


                    innerlayout.addView(txt_tax);
                    innerlayout.addView(txt_tax_amount);
                } catch (Exception e) {
                    Log.d("errr1", e.getMessage());
                    Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            // VAT rows start right after the service-tax row if one was added, otherwise at index
            // 3 where that row would have gone.
            int pos = 3;
            if (service_tax != 0) {
                pos = 4;

            }
            Cursor c = getVatTaxTotal();
            try {
            while (c.moveToNext()) {
                LinearLayout innerlayout = new LinearLayout(this);
                innerlayout.setWeightSum(2);
                innerlayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams innerlplm = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                innerlplm.weight = 1;
                innerlplm.setMargins(0, 20, 0, 0);
                innerlayout.setLayoutParams(innerlplm);
                // pos grows by one per row, so VAT rows keep the cursor's order. With a service
                // row and rates 5 and 12.5, the VAT rows land at indices 4 and 5.
                charge_show.addView(innerlayout, pos);

                TextView txt_tax = new TextView(this);
                txt_tax.setTextColor(Color.parseColor("#000000"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.setMargins(0, 0, 20, 0);
                txt_tax.setLayoutParams(lp);
                // Example: rate 5 with sub_totals of 300 shows "Vat 5 % (On 300)". getInt
                // truncates the sub_total, as in getServiceTaxPrice.
                txt_tax.setText("Vat " + c.getString(c.getColumnIndex("vat")) + " % " + "(On " + String.valueOf(c.getInt(1)) + ")");

                TextView txt_tax_amount = new TextView(this);
                txt_tax_amount.setTextColor(Color.parseColor("#000000"));
                LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp1.weight = 1;
                lp1.gravity = Gravity.CENTER_VERTICAL;
                lp1.setMargins(0, 0, 20, 0);
                txt_tax_amount.setLayoutParams(lp1);
                txt_tax_amount.setGravity(Gravity.RIGHT);
                txt_tax_amount.setText(getResources().getString(R.string.rs) + new DecimalFormat("##.##").format(c.getFloat(2)));


                innerlayout.addView(txt_tax);
                innerlayout.addView(txt_tax_amount);
                pos++;
            }
            } finally {

                // Closes the cursor even if building a row throws partway through the loop.
                c.close();

            }

        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("errr2", e.toString());
            }
        }
    }

    /**
     * The position comes from the clicked view's parent, so the button must sit inside a row of
     * car_list. The in-memory list and adapter are updated first. Then rows with this products_id
     * are deleted from cart, tax_serive and tax_vat, and the screen is relaunched with the typed
     * coupon so every total is rebuilt from the database.
     */
    public void removeCartItem(View view) {
        final int position = car_list.getPositionForView((View) view.getParent());
        // Read before remove(position), so the id belongs to the tapped row.
        final int product_id = fetchCartLists.get(position).getId();
        fetchCartLists.remove(position);
        car_list.setAdapter(adpaterCart);
        adpaterCart.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(car_list);

        // Deletes every cart row carrying this products_id, not just the tapped one, if the same
        // product was stored more than once.
        SQLiteDatabase db = database.getWritableDatabase();
        String strSQL1 = "DELETE FROM cart where products_id='" + product_id + "'";
        db.execSQL(strSQL1);
        Cursor cursor = database.getData("select * from tax_serive where products_id='" + product_id + "'");
        if (cursor.moveToFirst()) {
            String strSQL = "DELETE FROM tax_serive where products_id='" + product_id + "'";
            db.execSQL(strSQL);
        }
        cursor.close();
        Cursor cursor1 = database.getData("select * from tax_vat where products_id='" + product_id + "'");
        if (cursor1.moveToFirst()) {
            String strSQL = "DELETE FROM tax_vat where products_id='" + product_id + "'";
            db.execSQL(strSQL);
        }
        cursor1.close();
        // Relaunching is what recomputes the tax rows, subtotal and total, and finish() drops the
        // old instance so Back skips the stale cart. If the cart is now empty, the new instance
        // shows the not-found text and moves to the menu.
        Intent i = new Intent(MyCart.this, MyCart.class);
        i.putExtra("coupon", edt_cupan_code.getText().toString().trim());
        startActivity(i);
        finish();
    }

    /**
     * Lowers the tapped item's quantity by one and rewrites its line total and both tax amounts.
     * At quantity 1 nothing changes and the screen is not relaunched, so an item leaves the cart
     * only through removeCartItem.
     */
    public void cartMinusItem(View v) {
        int position = car_list.getPositionForView((View) v.getParent());
        final int product_id = fetchCartLists.get(position).getId();
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = database.getData("select * from cart where products_id='" + product_id + "'");
        if (cursor.moveToFirst()) {
            int qty = cursor.getInt(cursor.getColumnIndex("qty"));
            if (qty > 1) {
                String strSQL = "UPDATE cart SET qty = qty-1 WHERE products_id = " + product_id;
                db.execSQL(strSQL);
                // Recomputed from the unit price rather than subtracted, so the total stays qty ×
                // price: quantity 3 at price 200 becomes 2 with a total of 400.
                int total = ((qty - 1) * fetchCartLists.get(position).getPrice());
                String strSTQ1 = "UPDATE cart SET total = '" + total + "' WHERE products_id = " + product_id;
                db.execSQL(strSTQ1);

                //coding for vat

                Cursor cursor1 = database.getData("select * from tax_vat where products_id='" + product_id + "'");
                if (cursor1.moveToFirst()) {
                    // Column 3 of tax_vat is taken as the VAT percentage. total_price_with_vat
                    // stores only the tax, not price plus tax: 400 at 5% stores 20, which
                    // getTaxTotal later adds to the cart subtotal.
                    float vatPercentage = cursor1.getFloat(3);
                    float tax = (total * vatPercentage) / 100;
                    String strSqlVat = "UPDATE tax_vat set qty = qty-1,sub_total = '" + total + "',total_price_with_vat =  '" + tax + "' where products_id = " + product_id;
                    db.execSQL(strSqlVat);
                }
                cursor1.close();
                //code for service tax
                Cursor cursor2 = database.getData("select * from tax_serive where products_id='" + product_id + "'");
                if (cursor2.moveToFirst()) {
                    // Column 4 of tax_serive is the service percentage, as in getServiceTaxRate;
                    // 400 at 5% stores 20 as total_price_with_service_tax.
                    float servicePercentage = cursor2.getFloat(4);
                    float tax = (total * servicePercentage) / 100;
                    String strSqlVat = "UPDATE tax_serive set qty = qty-1,sub_total = '" + total + "',total_price_with_service_tax =  '" + tax + "' where products_id = " + product_id;
                    db.execSQL(strSqlVat);
                }
                cursor2.close();

                Intent i = new Intent(MyCart.this, MyCart.class);
                startActivity(i);
                finish();
            }
        }
        cursor.close();
    }

    /**
     * Created in onCreate and replaced in showCartList; removeCartItem reattaches whichever
     * instance is current.
     */
    CartAdapterClass adpaterCart;

    /**
     * Follows the same flow as cartMinusItem but has no bound check, so the quantity rises by one
     * with no upper limit. Example: quantity 1 at price 250 becomes 2 with total 500. A 5% service
     * rate then stores 25, and a 12.5% VAT rate stores 62.5.
     */
    public void cartAddItem(View view) {
        int position = car_list.getPositionForView((View) view.getParent());
        final int product_id = fetchCartLists.get(position).getId();
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = database.getData("select * from cart where products_id='" + product_id + "'");
        if (cursor.moveToFirst()) {
            int qty = cursor.getInt(cursor.getColumnIndex("qty"));
            String strSQL = "UPDATE cart SET qty = qty+1 WHERE products_id = " + product_id;
            db.execSQL(strSQL);
            // qty was read before the UPDATE, so qty + 1 is the new quantity.
            int total = ((qty + 1) * fetchCartLists.get(position).getPrice());
            String strSTQ1 = "UPDATE cart SET total = '" + total + "' WHERE products_id = " + product_id;
            db.execSQL(strSTQ1);

            //coding for vat

            Cursor cursor1 = database.getData("select * from tax_vat where products_id='" + product_id + "'");
            Log.v("cart", DatabaseUtils.dumpCursorToString(cursor1));
            if (cursor1.moveToFirst()) {
                float vatPercentage = cursor1.getFloat(3);
                float tax = (total * vatPercentage) / 100;
                String strSQL1 = "UPDATE tax_vat SET qty = qty+1,sub_total = '" + total + "',total_price_with_vat = '" + tax + "' WHERE products_id = " + product_id;
                db.execSQL(strSQL1);


            }
            cursor1.close();
            //code for service tax
            Cursor cursor2 = database.getData("select * from tax_serive where products_id='" + product_id + "'");
            if (cursor2.moveToFirst()) {
                float servicePercentage = cursor2.getFloat(4);
                float tax = (total * servicePercentage) / 100;
                String strSqlVat = "UPDATE tax_serive set qty = qty+1,sub_total = '" + total + "',total_price_with_service_tax =  '" + tax + "' where products_id = " + product_id;
                db.execSQL(strSqlVat);
            }
            cursor2.close();

            // The relaunch happens only when the item was found in cart; a products_id absent from
            // cart leaves everything unchanged.
            Intent i = new Intent(MyCart.this, MyCart.class);
            startActivity(i);
            finish();
        }

    }

    /**
     * Same navigation as the back arrow; it takes a View so it can serve as a click handler.
     */
    public void addItem(View view) {
        StaticData.name = "";
        StaticData.email_id = "";
        StaticData.phone_number = "";
        StaticData.address = "";
        Intent intent = new Intent(MyCart.this, MenuActivity.class);
        startActivity(intent);
    }

    /**
     * Sums the measured height of every row plus the dividers and gives the ListView that fixed
     * height, so every row is laid out at full height. Example: three rows of 120 px with 2 px
     * dividers give 360 + 2 × 2 = 364. showCartList calls it only with at least one row; with zero
     * rows the formula yields minus one divider height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Uses the list's current width with UNSPECIFIED mode; before the list has been laid out,
        // getWidth() is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter may reuse one
            // view. Each row is measured before the next call.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Sends the entered code, the cart subtotal from gettotal (without tax) and the stored user id
     * to coupon.php, waiting up to 15 seconds. On status "Success", the discount is computed
     * against subtotal plus rounded tax and the code is kept for checkout. Any other status shows
     * the server's message.
     */
    private void ApplyCupanWeb() {
        dialog.show();
        int cart_total = gettotal();
        Log.d("coupon", edt_cupan_code.getText().toString());
        Log.d("totalamount", String.valueOf(cart_total));
        Log.d("userid", loginPreferences.getString("User_id", ""));
        Ion.with(MyCart.this)
                .load(getResources().getString(R.string.api_main_url) + "coupon.php")
                .setTimeout(15000)
                .setBodyParameter("couponno", edt_cupan_code.getText().toString())
                .setBodyParameter("totalamount", String.valueOf(cart_total))
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        // A network error or timeout shows a retry dialog whose button calls this
                        // method again.
                        if (e != null) {
                            e.printStackTrace();
                            DialogsClassTwo(MyCart.this, "Connection Timed Out!", "Message...", "Cupan").show();
                        }
                        if (result != null) {
                            try {
                                // status and message must both be present. A missing key throws
                                // JSONException, which is only logged, and the totals stay as they
                                // were.
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");
                                if (status.equals("Success")) {
                                    String totalamount = mainJson.getString("totalamount");
                                    String discount = mainJson.getString("discount");
                                    discounttype = mainJson.getString("discounttype");
                                    Log.d("type", "" + discounttype);
                                    discountvalue = mainJson.getString("discountvalue");
                                    minamount = mainJson.getString("minamount");
                                    // Totals are reread from the database here rather than reused
                                    // from the request, so the discount applies to the cart as it
                                    // is now.
                                    int subtotal = gettotal();
                                    int vat = getTaxTotal();
                                    calculate_discount((subtotal + vat), discounttype, discountvalue, totalamount);
                                    coupon_code = edt_cupan_code.getText().toString();

                                } else {
                                    DialogsClass.DialogsClass(MyCart.this, message, "Message..").show();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.d("exaption", ex.toString());
                            }
                        } else {
                            Log.d("exaption", e.toString());
                        }
                    }
                });

    }

    /**
     * Returns a builder for the caller to show. "Try Again" rechecks the connection, then reruns
     * ApplyCupanWeb for any type except "Order"; this class only passes "Cupan".
     */
    public AlertDialog.Builder DialogsClassTwo(final Context cxt, String message, String title, final String type) {
        return new AlertDialog.Builder(cxt).setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogs, int which) {
                                if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                                    if (!type.equals("Order")) {
                                        ApplyCupanWeb();
                                    }
                                } else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", MyCart.this);
                                }

                            }
                        });
    }

    /**
     * Writes the discount and total labels from subtotal, which here already includes tax. An
     * empty type sets the total to the subtotal. "Amount" is a fixed deduction: 633 with 50 gives
     * "583.0", because the arithmetic is done in Double. Any other type is a percentage: 633 with
     * 10 gives a discount of 63.3, truncated to 63, so the total shows " 570" after the prefix.
     */
    private void calculate_discount(int subtotal, String discounttype, String discountvalue, String totalamount) {
        if (discounttype.equals("")) {
            txt_total_rate.setText(getResources().getString(R.string.rs) + subtotal);
        } else if (discounttype.equals("Amount")) {
            txt_discount_rate.setText(getResources().getString(R.string.rs) + discountvalue);
            Double x = Double.parseDouble(discountvalue);
            Double s = Double.parseDouble(String.valueOf(subtotal));
            txt_total_rate.setText(getResources().getString(R.string.rs) + (s - x));
        } else {
            Double p = Double.parseDouble(discountvalue) / 100;
            Double res = subtotal * p;
            txt_discount_rate.setText(discountvalue + " %");
            int total = subtotal - res.intValue();
            txt_total_rate.setText(getResources().getString(R.string.rs) + " " + total);
        }
    }

    /**
     * Adds the VAT and service-tax amounts over all items and rounds once to the nearest whole
     * unit: 20.4 + 12.5 = 32.9 gives 33. Each cursor is closed on both branches.
     */
    private int getTaxTotal() {
        Cursor cursor1 = database.getData("Select sum(total_price_with_vat) from tax_vat");
        Cursor cursor2 = database.getData("select sum(total_price_with_service_tax) from tax_serive");
        float total = 0;

        if (cursor1.moveToFirst()) {
            total = total + cursor1.getFloat(0);
            cursor1.close();
        } else
            cursor1.close();
        if (cursor2.moveToFirst()) {
            total = total + cursor2.getFloat(0);
            cursor2.close();
        } else {
            cursor2.close();
        }
        return Math.round(total);
    }

    /**
     * Initialised here so the adapter built in onCreate, which runs after field initialisers, gets
     * a non-null list. showCartList swaps in the list from getAllCart.
     */
    ArrayList<FetchCartList> fetchCartLists = new ArrayList<FetchCartList>();

    /**
     * With items, it builds a new adapter and fits the list height to its rows. The subtotal is
     * the sum of line totals and the total is subtotal plus rounded tax, so 600 + 33 shows 633.
     * With an empty cart, it hides the order area, shows the not-found text and leaves for
     * MenuActivity half a second later.
     */
    void showCartList() {
        fetchCartLists = database.getAllCart();
        if (fetchCartLists.size() > 0) {
            adpaterCart = new CartAdapterClass(this, R.layout.child_my_cart_order, fetchCartLists);
            car_list.setAdapter(adpaterCart);
            MyCart.setListViewHeightBasedOnChildren(car_list);
            int val = gettotal();
            int vat = getTaxTotal();

            txt_subtotal_rate.setText(getResources().getString(R.string.rs) + String.valueOf(val));
            txt_total_rate.setText(getResources().getString(R.string.rs) + String.valueOf(val + vat));


        } else {
            final RelativeLayout place_order_layout = (RelativeLayout) findViewById(R.id.place_order_layout);
            TextView txt_not_found = (TextView) findViewById(R.id.txt_record_not_found);
            txt_not_found.setVisibility(View.VISIBLE);
            place_order_layout.setVisibility(View.GONE);

            // The Handler is created on the main thread, so the runnable runs there. The 500 ms
            // delay lets the not-found text show before finish().
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MyCart.this, MenuActivity.class));
                    finish();

                }
            };
            handler.postDelayed(r, 500);
        }
    }

    /**
     * Sums every line total in cart, and getInt drops any fraction. The result is both the shown
     * subtotal and the amount sent with a coupon request.
     */
    private int gettotal() {
        Cursor cur = database.getData("SELECT SUM(total) FROM cart");

        int val = 0;
        if (cur.moveToFirst()) {
            val = cur.getInt(0);
            cur.close();
        } else
            cur.close();
        return val;
    }
}
