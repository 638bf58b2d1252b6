/*
 * Collects the delivery details for a checkout and submits the local cart to the server as an
 * order. A radio group sets select_address to "Same", "New" or "car" and shows the matching form.
 * The place-order click reads that value, checks the chosen form and copies the contact details
 * into StaticData. When the entered phone differs from the stored login phone, validatePhoneNumber
 * first gets a code from the SMS endpoint, and only a matching entry leads on to OrderWeb or
 * CarOrderWeb. Both submit methods build the cart string and tax totals from the local database,
 * post them, and on success empty the cart and tax tables before opening MyOrder.
 */
package jbit.lazizpizza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.ConnectionDetector;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.SideMenuClasses.MyOrder;
import jbit.lazizpizza.db.Database;
import jbit.lazizpizza.db.FetchCartList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checkout screen: one ProgressDialog is shared by every network step, and the chosen address mode
 * decides which submit method runs.
 */
public class NewAddress2 extends Activity {

    /**
     * The signed-in user's stored profile, read here for fullname, email, phone, address and
     * User_id, plus two coordinate pairs (userLatitute/userlogitute and latitude/longitude).
     */
    private SharedPreferences loginPreferences;
    /**
     * edt_name, edt_email_id and edt_address make up the "New" form. edt_email_id holds a phone
     * number: it is checked with isNumberValid and posted as shippingphone. The _my_order fields
     * belong to the car form.
     */
    EditText edt_name, edt_email_id, edt_address, edt_name_my_order, edt_number_my_order, edt_address_my_order;
    /**
     * Phone field of the car form; it is checked with isNumberValid and posted as codphone.
     */
    EditText car_number_my_order;
    TextView place_order;
    /**
     * Both are taken from the launching Intent in onCreate and posted unchanged with every order;
     * getStringExtra gives null when an extra is absent.
     */
    String totalorderamount, couponno;
    /**
     * Empty until a radio button is checked. The place-order click refuses to go on while it is
     * empty; after that it holds "Same", "New" or "car".
     */
    String select_address = "";
    LinearLayout ll_new_address;
    Database database;
    /**
     * Shared by validatePhoneNumber, OrderWeb, CarOrderWeb and GeocodeTask. Each shows it before
     * its request and cancels or dismisses it in its callback or onPostExecute.
     */
    ProgressDialog dialog;
    ScrollView MyCart_scroll_new_address, MyCart_scroll_order_in_my_car;
    /**
     * Written by GeocodeTask in doInBackground and read in its onPostExecute. If a lookup does not
     * parse, they keep their previous values, which start at 0.0.
     */
    double lat, lng;
    /**
     * Last code typed into the OTP prompt; it is compared with the token returned by the SMS
     * endpoint.
     */
    String enteredOtp="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_address);
        MyCart_scroll_new_address = (ScrollView) findViewById(R.id.MyCart_scroll_new_address);
        MyCart_scroll_order_in_my_car = (ScrollView) findViewById(R.id.MyCart_scroll_order_in_my_car);

        // for my order of car
        edt_name_my_order = (EditText) findViewById(R.id.edt_name_my_order);
        edt_number_my_order = (EditText) findViewById(R.id.edt_number_my_order);
        car_number_my_order = (EditText) findViewById(R.id.car_number_my_order);
        edt_address_my_order = (EditText) findViewById(R.id.edt_address_my_order);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_email_id = (EditText) findViewById(R.id.edt_email_id);
        edt_address = (EditText) findViewById(R.id.edt_address);
        Intent intent = getIntent();
        place_order = (TextView) findViewById(R.id.place_order);
        // Both extras are stored for posting later rather than used on this screen.
        totalorderamount = intent.getStringExtra("totalorderamount");
        couponno = intent.getStringExtra("couponno");

        // setCancelable(false) keeps the back button from closing the spinner while a request is
        // still running.
        dialog = new ProgressDialog(NewAddress2.this, R.style.CustomDialogTheme);
        dialog.setMessage(" Please Wait While Loading...");
        dialog.setCancelable(false);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        ll_new_address = (LinearLayout) findViewById(R.id.ll_new_address);
        database = new Database(this);
        LinearLayout ll_place_order = (LinearLayout) findViewById(R.id.ll_place_order);
        // Validates the form that matches select_address and then either posts the order directly
        // or goes through the OTP check first.
        ll_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // No radio button has been checked yet, so the click only shows a prompt.
                    if (select_address.equals("")) {
                        DialogsClass.DialogsClass(NewAddress2.this, "Please Select Your Address!", "Message..").show();
                    } else if (select_address.equals("Same")) {
                        // The "Same" path posts the StaticData values that the radio listener
                        // copied from the stored profile.
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {

                            //here call api for place order
                            String lat = loginPreferences.getString("userLatitute", "");
                            String lng = loginPreferences.getString("userlogitute", "");
                            // This path needs both stored coordinate pairs to hold numbers. A
                            // missing or non-numeric value makes parseDouble throw, and the catch
                            // at the end of onClick ends the click before OrderWeb is reached.
                            double Userltlg = Double.parseDouble(lat);
                            double Userlng = Double.parseDouble(lng);
                            String onwerLat = loginPreferences.getString("latitude", "");
                            String onwerLog = loginPreferences.getString("longitude", "");
                            double oLatitute = Double.parseDouble(onwerLat);
                            double oLongitute = Double.parseDouble(onwerLog);
                            OrderWeb();


                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                        }
                    } else if (select_address.equals("New")) {
                        // Logs the three "New" fields before they are validated.
                        Log.d("name", edt_name.getText().toString());
                        Log.d("mobile", edt_email_id.getText().toString());
                        Log.d("address", edt_address.getText().toString());

                        // The checks run in order and stop at the first failure, so only one
                        // dialog appears. The blank checks come before the phone format check.
                        if (edt_name.getText().toString().trim().length() == 0) {
                            DialogsClass.DialogsClass(NewAddress2.this, "Please Enter your name!", "Message..").show();
                        } else if (edt_email_id.getText().toString().trim().length() == 0) {
                            DialogsClass.DialogsClass(NewAddress2.this, "Please Enter your phone number!", "Message..").show();
                        } else if (edt_address.getText().toString().trim().length() == 0) {
                            DialogsClass.DialogsClass(NewAddress2.this, "Please Enter your address!", "Message..").show();
                        }else if (!EmailValidation.isNumberValid(edt_email_id.getText().toString())) {
                            DialogsClass.DialogsClass(NewAddress2.this, "Please enter valid PhoneNumber!", "Error..").show();
                        } else {
                            // The stored login phone is the reference: an unchanged number needs
                            // no OTP.
                            String oldnumber = loginPreferences.getString("phone", "");
                            String newnummber=edt_email_id.getText().toString();
                            // StaticData is filled before the branch, so the direct path and the
                            // OTP path post the same values later.
                            StaticData.name = edt_name.getText().toString();
                            StaticData.email_id = loginPreferences.getString("email", "");
                            StaticData.phone_number = edt_email_id.getText().toString();
                            StaticData.address = edt_address.getText().toString();
                            // The comparison ignores case. For example, a stored "9876543210"
                            // entered again goes straight to OrderWeb, while any other number goes
                            // through validatePhoneNumber with type "new".
                            if(oldnumber.equalsIgnoreCase(newnummber))
                            {
                                if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                                    OrderWeb();
                                } else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                                }
                            }
                            else
                            {
                                // This path checks connectivity with ConnectionDetector before
                                // sending the number for an OTP.
                                ConnectionDetector connectionDetector=new ConnectionDetector(NewAddress2.this);
                                if(connectionDetector.isConnectingToInternet())
                                {
                                    validatePhoneNumber(newnummber,"new");
                                }else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                                }

                            }

                        }
                    } else {
                        // In the car form, edt_name_my_order holds the vehicle number (posted as
                        // vehicleno), edt_number_my_order the full name (codname) and
                        // car_number_my_order the phone (codphone). The vehicle format check runs
                        // first, so the blank check below is reached only when isCarNumberValid
                        // accepts the text.
                        if (!EmailValidation.isCarNumberValid(edt_name_my_order.getText().toString())) {
                            // Car-form errors are shown inline on the field with setError, not in
                            // a dialog.
                            edt_name_my_order.setError("Vehicle number is not valid!");
                            edt_name_my_order.requestFocus();
                        } else if (edt_name_my_order.getText().toString().trim().length() == 0) {
                            edt_name_my_order.setError("Vehicle number cannot be blank!");
                            edt_name_my_order.requestFocus();
                        } else if (edt_number_my_order.getText().toString().trim().length() == 0) {
                            edt_number_my_order.setError("Please Enter your full name!");
                            edt_number_my_order.requestFocus();
                        } else if (car_number_my_order.getText().toString().trim().length() == 0) {
                            car_number_my_order.setError("Please Enter your phone number!");
                            car_number_my_order.requestFocus();
                        } else if (edt_address_my_order.getText().toString().trim().length() == 0) {
                            edt_address_my_order.setError("Please Enter your address!");
                            edt_address_my_order.requestFocus();
                        } else if (!EmailValidation.isNumberValid(car_number_my_order.getText().toString())) {
                            car_number_my_order.setError("Please enter valid PhoneNumber!");
                            car_number_my_order.requestFocus();
                        } else {
                            // Same phone comparison as the "New" path. Here StaticData takes its
                            // name from edt_number_my_order and its phone from
                            // car_number_my_order.
                            String oldnumber = loginPreferences.getString("phone", "");
                            String newnummber=car_number_my_order.getText().toString();
                            StaticData.name = edt_number_my_order.getText().toString();
                            StaticData.email_id = loginPreferences.getString("email", "");
                            StaticData.phone_number = car_number_my_order.getText().toString();
                            StaticData.address = edt_address_my_order.getText().toString();
                            // An unchanged phone posts straight through CarOrderWeb; a changed one
                            // goes through validatePhoneNumber with type "car".
                            if(oldnumber.equalsIgnoreCase(newnummber))
                            {
                                if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                                    CarOrderWeb();
                                } else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                                }
                            }
                            else
                            {
                                ConnectionDetector connectionDetector=new ConnectionDetector(NewAddress2.this);
                                if(connectionDetector.isConnectingToInternet())
                                {
                                    validatePhoneNumber(newnummber,"car");
                                }else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception anywhere in the handler is printed and the click ends with no
                    // message shown.
                    e.printStackTrace();
                }
            }
        });
        // Switches the visible form and records the mode in select_address; place order reads that
        // value later.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_btn_same_address) {
                    // "Same" copies the stored profile into StaticData right away and hides both
                    // forms, so place order has nothing left to check.
                    StaticData.name = loginPreferences.getString("fullname", "");
                    StaticData.email_id = loginPreferences.getString("email", "");
                    StaticData.phone_number = loginPreferences.getString("phone", "");
                    StaticData.address = loginPreferences.getString("address", "");
                    select_address = "Same";
                    MyCart_scroll_new_address.setVisibility(View.GONE);
                    MyCart_scroll_order_in_my_car.setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_btn_outher_address) {
                    // "New" prefills the form from the stored profile. Because the phone field
                    // starts as the stored phone, leaving it unchanged skips the OTP step.
                    select_address = "New";
                    MyCart_scroll_new_address.setVisibility(View.VISIBLE);
                    MyCart_scroll_order_in_my_car.setVisibility(View.GONE);
                    edt_name.setText(loginPreferences.getString("fullname", ""));
                    Log.d("name", edt_name.getText().toString());
                    edt_email_id.setText(loginPreferences.getString("phone", ""));
                    Log.d("mobile", edt_email_id.getText().toString());
                    edt_address.setText(loginPreferences.getString("address", ""));
                    Log.d("address", edt_address.getText().toString());
                } else {
                    // Any other checked id is treated as the car option.
                    select_address = "car";
                    MyCart_scroll_order_in_my_car.setVisibility(View.VISIBLE);
                    MyCart_scroll_new_address.setVisibility(View.GONE);
                }
            }
        });
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Returns true when the two points are no more than 5 km apart
    private boolean checkDistance(double lat1, double lon1, double lat2, double lon2) {
        // distanceBetween writes metres into results[0].
        float[] results = new float[1];

        try {
            // If distanceBetween throws, results[0] stays 0, so the points count as within range.
            Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        } catch (Exception ex) {
            if (ex != null) {
                ex.printStackTrace();
            }
        }

        DecimalFormat df = new DecimalFormat("#.##");
        // Metres are converted to kilometres, then rounded to two decimals by the "#.##" format.
        // For example, 5004 m becomes 5.004, formats as "5" and passes the check. 5300 m becomes
        // "5.3", which is over 5, so the method returns false.
        results[0] = (float) (results[0] / 1000.0);



        String test = df.format(results[0]);

        double d2 = Double.parseDouble(test);
        if(d2>5)
        {
            return false;
        }else
        {
            return true;
        }

    }


    /**
     * Sends the phone number to the SMS endpoint and shows a prompt for the code it returns. Only
     * a matching code goes on to the submit method chosen by type: "new" leads to OrderWeb and
     * anything else to CarOrderWeb.
     */
    private void validatePhoneNumber(final String number, final String type) {
        dialog.show();
        dialog.setContentView(R.layout.progressbar_layout);
        // Posts phoneno as a multipart field, with a 25-second timeout.
        Ion.with(NewAddress2.this).load(getResources().getString(R.string.sms_api))
                .setTimeout(25000)
                .setMultipartParameter("phoneno", number)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // do stuff with the result or error

                        dialog.cancel();
                        if (e != null) {
                            e.printStackTrace();
                            Log.e("ERROR :-", e.toString());
                            // On a request error, the retry dialog calls validatePhoneNumber again
                            // with the same number and type.
                            DialogsClassTwo(NewAddress2.this, "Connection Timed Out!", "Message...", type, number).show();
                        }
                        if (result != null) {
                            try {

                                JSONObject mainJson = new JSONObject(result);
                                // The server's token is kept only in this callback and compared
                                // locally. If the field is missing, getString throws and the catch
                                // below prints it without showing a prompt.
                                final String token = mainJson.getString("token");

                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewAddress2.this);

                                // Set Alert Title
                                alertDialog.setTitle("Enter OTP");

                                // Numeric input box for the code, filling the prompt's width and
                                // height.
                                final EditText input = new EditText(NewAddress2.this);

                                // set Code Style
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.FILL_PARENT,
                                        LinearLayout.LayoutParams.FILL_PARENT);
                                input.setLayoutParams(lp);

                                alertDialog.setView(input);

                                alertDialog.setPositiveButton("Validate",
                                        new DialogInterface.OnClickListener() {
                                            // Here dialog is the prompt's DialogInterface, which
                                            // hides the ProgressDialog field, so the dismiss call
                                            // below closes the OTP prompt.
                                            public void onClick(DialogInterface dialog, int which) {


                                                enteredOtp = input.getText().toString();


                                                // An empty entry only shows a toast. AlertDialog
                                                // buttons close the prompt after a click, so the
                                                // user has to press place order again to get a new
                                                // code.
                                                if (enteredOtp.isEmpty()) {
                                                    Toast.makeText(NewAddress2.this, "Please Enter Valid Code", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // Besides ignoring case, the text must match
                                                    // exactly. For example, token "4821" accepts "4821"
                                                    // but rejects "04821".
                                                    if (!enteredOtp.equalsIgnoreCase(token)) {
                                                        Toast.makeText(NewAddress2.this, "Enter Invalid OTP", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        // Only the exact text "new" (ignoring case) posts a
                                                        // delivery order; "car" or any other value posts a
                                                        // car order.
                                                        if (type.equalsIgnoreCase("new")) {
                                                            OrderWeb();
                                                        } else {
                                                            CarOrderWeb();
                                                        }

                                                        dialog.dismiss();
                                                    }
                                                }


                                            }
                                        });

                                // Cancel closes the prompt without placing an order.
                                alertDialog.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        });

                                // Showing Alert Message
                                alertDialog.show();


                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }
                });
    }


    /**
     * Posts the cart as a delivery order. The shipping details come from StaticData and the tax
     * totals from the local tax tables. On success it clears the local order data and shows the
     * order number.
     */
    private void OrderWeb() {
        dialog.show();
        dialog.setContentView(R.layout.progressbar_layout);
        // Totals are turned into strings with String.valueOf; for example, 12.5f is sent as
        // "12.5".
        String service_tax = String.valueOf(getServiceTaxTotal());
        String vat_total = String.valueOf(getVatTotal());
        String productdata = "";
        ArrayList<FetchCartList> fetchCartLists = database.getAllCart();
        // Builds productdata as id-qty pairs joined by commas; for example, items 12×2 and 7×1
        // give "12-2,7-1". An empty cart sends "". An item that throws is skipped, but the i == 0
        // test means the string can then start with a comma.
        for (int i = 0; i < fetchCartLists.size(); i++) {
            try {
                String id = String.valueOf(fetchCartLists.get(i).getId());
                String qty = String.valueOf(fetchCartLists.get(i).getQty());

                if (i == 0) {
                    productdata = id + "-" + qty;
                } else {
                    productdata = productdata + "," + id + "-" + qty;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Fixed shipping amount "30". The car-only fields vehicleno, codphone and codaddress are
        // sent blank; codname is not sent.
        Ion.with(NewAddress2.this).load(getResources().getString(R.string.api_main_url) + "order.php")
                .setTimeout(15000)
                .setBodyParameter("couponno", couponno)
                .setBodyParameter("totalorderamount", totalorderamount)
                .setBodyParameter("shippingfirstname", StaticData.name)
                .setBodyParameter("shippingphone", StaticData.phone_number)
                .setBodyParameter("shippingaddress", StaticData.address)
                .setBodyParameter("shippingamount", "30")
                .setBodyParameter("productdata", productdata)
                .setBodyParameter("total_vat", vat_total)
                .setBodyParameter("total_stax", service_tax)
                .setBodyParameter("shippingemail", StaticData.email_id)
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .setBodyParameter("vehicleno", "")
                .setBodyParameter("codphone", "")
                .setBodyParameter("codaddress", "")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // do stuff with the result or error
                        dialog.cancel();
                        if (e != null) {
                            // The retry type "Order" is not "car", so the retry dialog calls
                            // OrderWeb again.
                            DialogsClassTwo(NewAddress2.this, "Connection Timed Out!", "Message...", "Order").show();
                        }
                        if (result != null) {
                            try {

                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                final String message = mainJson.getString("message");
                                // The status must equal "Success" exactly, case included; any
                                // other value shows the server's message instead.
                                if (status.equals("Success")) {
                                    // The cart and both tax tables are cleared before orderno is
                                    // read for the confirmation dialog.
                                    SQLiteDatabase db = database.getWritableDatabase();
                                    String strSQL = "DELETE FROM cart";
                                    db.execSQL(strSQL);
                                    String strSQL1 = "DELETE FROM tax_vat";
                                    db.execSQL(strSQL1);
                                    String strSQL2 = "DELETE FROM tax_serive";
                                    db.execSQL(strSQL2);
                                    DialogsClassTh(NewAddress2.this, message + "\n\nYour Order ID : " + mainJson.getString("orderno"), "Message..").show();

                                } else {
                                    // A failed status keeps the cart, so the user can press place
                                    // order again.
                                    DialogsClass.DialogsClass(NewAddress2.this, message, "Message..").show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.d("Exception", ex.toString());

                            }
                        } else {
                            // The callback has no result here, so the error text is logged.
                            Log.d("Exception", e.toString());

                        }
                    }
                });

    }

    /**
     * Sums the service-tax totals across every tax_serive row. With no row it returns 0; a SUM
     * without GROUP BY still yields one row.
     */
    private float getServiceTaxTotal() {
        float i = 0;
        Cursor cursor = database.getData("Select SUM(total_price_with_service_tax) from tax_serive");
        if (cursor.moveToFirst()) {
            i = cursor.getFloat(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return i;
    }

    /**
     * Reads column index 4 of the first tax_serive row, so the result depends on that table's
     * column order. It returns 0 when the table is empty.
     */
    private float getServiceTaxRate() {
        float i = 0;
        Cursor cursor = database.getData("Select * from tax_serive");
        if (cursor.moveToFirst()) {
            i = cursor.getFloat(4);
            cursor.close();
        } else {
            cursor.close();
        }
        return i;
    }

    /**
     * getInt on the summed sub_total drops any fraction, so a sum of 249.5 is read as 249.
     */
    private int getServiceTaxPrice() {
        int i = 0;
        Cursor cursor = database.getData("Select SUM(sub_total) from tax_serive");
        if (cursor.moveToFirst()) {
            i = cursor.getInt(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return i;
    }

    /**
     * Returns an open cursor with one row per VAT rate: the rate, the sum of sub_total (aliased e)
     * and the sum of totals with VAT. The caller must close it. The whole result is also logged.
     */
    private Cursor getVatTaxTotal() {
        Cursor cursor = database.getData("Select vat,sum(sub_total)e,SUM(total_price_with_vat) from tax_vat group by vat");
        Log.v("cursor", DatabaseUtils.dumpCursorToString(cursor));
        return cursor;
    }

    private float getVatTotal() {
        float i = 0;
        // Total with VAT over all tax_vat rows, sent as total_vat. It is 0 when no row is
        // returned.
        Cursor cursor = database.getData("select sum(total_price_with_vat) from tax_vat");
        if (cursor.moveToFirst()) {
            i = cursor.getFloat(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return i;
    }

    /**
     * Same request as OrderWeb, with a 30-second timeout. It also sends the car form's name,
     * vehicle number, phone and address, read from the fields when the order is sent.
     */
    private void CarOrderWeb() {
        dialog.show();
        dialog.setContentView(R.layout.progressbar_layout);
        String service_tax = String.valueOf(getServiceTaxTotal());
        String vat_total = String.valueOf(getVatTotal());
        String productdata = "";
        ArrayList<FetchCartList> fetchCartLists = database.getAllCart();
        for (int i = 0; i < fetchCartLists.size(); i++) {
            try {
                String id = String.valueOf(fetchCartLists.get(i).getId());
                String qty = String.valueOf(fetchCartLists.get(i).getQty());

                if (i == 0) {
                    productdata = id + "-" + qty;
                } else {
                    productdata = productdata + "," + id + "-" + qty;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // codname, vehicleno, codphone and codaddress are read from the car-form fields at send
        // time, not from StaticData.
        Ion.with(NewAddress2.this).load(getResources().getString(R.string.api_main_url) + "order.php")
                .setTimeout(30000)
                .setBodyParameter("couponno", couponno)
                .setBodyParameter("totalorderamount", totalorderamount)
                .setBodyParameter("shippingfirstname", StaticData.name)
                .setBodyParameter("shippingphone", StaticData.phone_number)
                .setBodyParameter("shippingaddress", StaticData.address)
                .setBodyParameter("shippingamount", "30")
                .setBodyParameter("productdata", productdata)
                .setBodyParameter("total_vat", vat_total)
                .setBodyParameter("total_stax", service_tax)
                .setBodyParameter("shippingemail", StaticData.email_id)
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .setBodyParameter("codname",edt_number_my_order.getText().toString())
                .setBodyParameter("vehicleno", edt_name_my_order.getText().toString())
                .setBodyParameter("codphone", car_number_my_order.getText().toString())
                .setBodyParameter("codaddress", edt_address_my_order.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // do stuff with the result or error
                        dialog.cancel();
                        if (e != null) {
                            // Retry type "car" makes the retry dialog call CarOrderWeb again.
                            DialogsClassTwo(NewAddress2.this, "Connection Timed Out!", "Message...", "car").show();
                        }
                        if (result != null) {
                            try {

                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                final String message = mainJson.getString("message");
                                // The success handling matches OrderWeb: the tables are cleared
                                // first, then the order-number dialog is shown.
                                if (status.equals("Success")) {
                                    SQLiteDatabase db = database.getWritableDatabase();
                                    String strSQL = "DELETE FROM cart";
                                    db.execSQL(strSQL);
                                    String strSQL1 = "DELETE FROM tax_vat";
                                    db.execSQL(strSQL1);
                                    String strSQL2 = "DELETE FROM tax_serive";
                                    db.execSQL(strSQL2);
                                    DialogsClassTh(NewAddress2.this, message + "\n\nYour Order ID : " + mainJson.getString("orderno"), "Message..").show();

                                } else {
                                    DialogsClass.DialogsClass(NewAddress2.this, message, "Message..").show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.d("Exception", ex.toString());

                            }
                        } else {
                            Log.d("Exception", e.toString());
                        }
                    }
                });
    }

    /**
     * Retry dialog for a failed order post. When there is a connection, type "car" repeats
     * CarOrderWeb and any other value repeats OrderWeb. With no connection, it shows the dialog
     * that ends the activity.
     */
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title, final String type) {

        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            if (type.equals("car")) {
                                CarOrderWeb();
                            } else {
                                OrderWeb();
                            }
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                        }
                    }
                });
    }

    /**
     * Retry dialog for a failed OTP request; it sends the same mobile and type to
     * validatePhoneNumber again.
     */
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title, final String type, final String mobile) {

        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            validatePhoneNumber(mobile, type);
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress2.this);
                        }
                    }
                });
    }

    /**
     * Confirmation dialog. Its Ok button opens MyOrder and closes this screen.
     */
    public AlertDialog.Builder DialogsClassTh(Context cxt, String message, String title) {

        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {
                        Intent intent = new Intent(getApplicationContext(), MyOrder.class);
                        // CLEAR_TOP removes any screens above an existing MyOrder in the task, and
                        // finish closes this one, so back does not return to checkout.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                });
    }

    /**
     * Geocodes an address, then checks that it lies within 5 km of the stored latitude/longitude
     * before placing or verifying an order. The ProgressDialog is shown on the main thread before
     * the lookup and dismissed after it.
     */
    public class GeocodeTask extends AsyncTask<String, Void, Void> {
        String type = "";
        String mobile="";
        /**
         * type picks the next step; mobile and orderType are used only when that step is the OTP
         * check.
         */
        String orderType="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is made non-cancelable again, since other steps share this dialog.
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(R.layout.progressbar_layout);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Expects four params in this order: address, type, mobile, orderType. Fewer than four
            // throws here.
            type = params[1];
            mobile=params[2];
            orderType=params[3];
            String address = params[0];
            // The address is added to the geocoding URL as given.
            HttpGet httpGet = new HttpGet(getResources().getString(R.string.maps_api_url) + "geocode/json?address=" +
                    address + "&sensor=false");
            HttpClient client = new DefaultHttpClient();
            StringBuilder stringBuilder = new StringBuilder();
            try {
                HttpResponse response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                int b;
                // Reads the body one byte at a time and appends each byte as one char.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());
                // Takes the first entry of results. Missing keys or an empty array throw
                // JSONException, which is printed, and lat/lng keep their previous values.
                lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                Log.d("latitude", "" + lat);
                Log.d("longitude", "" + lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The spinner closes before the distance check, so any next step can show it again.
            dialog.dismiss();


            try {
                String onwerLat = loginPreferences.getString("latitude", "");
                String onwerLog = loginPreferences.getString("longitude", "");
                Log.d("lgin", onwerLat);
                Log.d("lginl", onwerLog);
                // Empty or non-numeric stored coordinates throw here, and the outer catch ends the
                // task without a message.
                double oLatitute = Double.parseDouble(onwerLat);
                double oLongitute = Double.parseDouble(onwerLog);

                EmailValidation.distance(lat, lng, oLatitute, oLongitute);
                float[] results = new float[1];

                try {
                    // Same rounding as checkDistance. If distanceBetween throws, results[0] stays
                    // 0 and the address counts as in range.
                    Location.distanceBetween(lat, lng, oLatitute, oLongitute, results);
                } catch (Exception ex) {
                    if (ex != null) {
                        ex.printStackTrace();
                    }
                }

                DecimalFormat df = new DecimalFormat("#.##");
                results[0] = (float) (results[0] / 1000.0);
                String test = df.format(results[0]);

                double d2 = Double.parseDouble(test);
                Log.d("dfor",""+d2);
                // More than 5 km after rounding to two decimals shows a refusal; for example,
                // 5.004 km rounds to 5 and continues.
                if(d2>5d)
                {
                    new AlertDialog.Builder(NewAddress2.this)
                            .setTitle("Message...")
                            .setMessage("Sorry this service is not available in your area")
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                {
                    // "order" posts a delivery order and "car" a car order. Any other type runs
                    // the OTP check with mobile and orderType.
                    if (type.equals("order")) {
                        OrderWeb();
                    } else if (type.equals("car")) {
                        CarOrderWeb();
                    }else {
                        validatePhoneNumber(mobile, orderType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
