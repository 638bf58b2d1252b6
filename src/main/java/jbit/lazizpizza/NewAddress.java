/*
 * Collects a delivery choice for the current cart, checks it and posts the order to order.php. A
 * radio group selects the saved profile address, a newly typed address or delivery to a vehicle.
 * The place-order click validates the matching fields, geocodes typed addresses in GeocodeTask and
 * asks a distance-matrix service for the driving distance to the outlet, going on only at 4 km or
 * less. A phone number that differs from the saved one first passes validatePhoneNumber's OTP
 * prompt. OrderWeb and CarOrderWeb send the cart, the taxes and the StaticData shipping fields,
 * and on success empty the cart and tax tables.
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
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class NewAddress extends Activity {

    /**
     * Shared progress dialog, shown by validatePhoneNumber, OrderWeb and CarOrderWeb and dismissed
     * in their network callbacks and in both distance callbacks; GeocodeTask uses its own dialog
     * of the same name.
     */
    private ProgressDialog dialog;

    /**
     * Fields of the "New" address form; edt_email_id holds the phone number, which is checked with
     * isNumberValid and sent as shippingphone.
     */
    private EditText edt_name, edt_email_id, edt_address;
    /**
     * The "loginPrefs" store supplies profile fields (fullname, email, phone, address), the user's
     * coordinates (userLatitute, userlogitute), the outlet's coordinates (latitude, longitude),
     * outlet_id and User_id.
     */
    private SharedPreferences loginPreferences;
    private TextView place_order;
    /**
     * Containers for the two typed forms; the radio listener makes at most one of them visible at
     * a time.
     */
    private ScrollView MyCart_scroll_new_address, MyCart_scroll_order_in_my_car;
    /**
     * Vehicle-order form; going by the error texts and the CarOrderWeb parameters,
     * edt_name_my_order holds the vehicle number, edt_number_my_order the full name,
     * car_number_my_order the phone and edt_address_my_order the address.
     */
    private EditText edt_name_my_order, edt_number_my_order, car_number_my_order, edt_address_my_order;
    private LinearLayout ll_new_address;
    /**
     * Delivery mode written by the radio listener: "" until a button is checked, then "Same",
     * "New" or "car"; the place-order click branches on it.
     */
    private String select_address = "";

    /**
     * Last driving distance in kilometres, written by both distance-matrix callbacks and compared
     * against the 4 km limit.
     */
    Double distance;
    /**
     * Code last typed into the OTP prompt, compared with the token returned by the SMS endpoint.
     */
    private String enteredOtp = "";
    /**
     * Local SQLite helper holding the cart and the tax_vat and tax_serive tables that both order
     * methods read and clear.
     */
    private Database database;

    /**
     * Extras from the launching intent, passed unchanged to order.php by both order methods;
     * either is null if the caller did not supply it.
     */
    private String totalorderamount, couponno;

    /**
     * Destination coordinates, written by GeocodeTask.doInBackground on its worker thread and read
     * in onPostExecute on the main thread when calling getLocationDistance.
     */
    private double lat = 25.1422762, lng = 75.8403494;
/**
 * Place-order button; CarOrderWeb disables it while a vehicle order is in flight, and the
 * validation failures and several error paths enable it again.
 */
LinearLayout ll_place_order;
    /**
     * Binds the views, reads the intent extras, prepares the shared progress dialog and wires the
     * place-order, radio and back listeners; nothing is validated or sent until the user picks a
     * mode and taps place order.
     */
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_address);
        MyCart_scroll_new_address = (ScrollView) findViewById(R.id.MyCart_scroll_new_address);
        MyCart_scroll_order_in_my_car = (ScrollView) findViewById(R.id.MyCart_scroll_order_in_my_car);

        edt_name_my_order = (EditText) findViewById(R.id.edt_name_my_order);
        edt_number_my_order = (EditText) findViewById(R.id.edt_number_my_order);
        car_number_my_order = (EditText) findViewById(R.id.car_number_my_order);
        edt_address_my_order = (EditText) findViewById(R.id.edt_address_my_order);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_email_id = (EditText) findViewById(R.id.edt_email_id);
        edt_address = (EditText) findViewById(R.id.edt_address);
        final Intent intent = getIntent();
        place_order = (TextView) findViewById(R.id.place_order);
        totalorderamount = intent.getStringExtra("totalorderamount");
        couponno = intent.getStringExtra("couponno");
        dialog = new ProgressDialog(this);
        dialog.setMessage(" Please Wait While Loading...");
        dialog.setCancelable(false);
        // MODE_PRIVATE keeps the preference file readable only by this app.
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        ll_new_address = (LinearLayout) findViewById(R.id.ll_new_address);
        database = new Database(this);
        ll_place_order = (LinearLayout) findViewById(R.id.ll_place_order);
        ll_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No radio button has been checked yet, so only a prompt is shown.
                    if (select_address.equals("")) {
                        DialogsClass.DialogsClass(NewAddress.this, "Please Select Your Address!", "Message..").show();
                    } else if (select_address.equals("Same")) {
                        // "Same" mode: the radio listener already copied the profile into
                        // StaticData, so only the distance from the user's stored coordinates to
                        // the outlet is checked before OrderWeb; no geocoding or OTP happens on
                        // this path.
                        if (CheckInternetConection.isInternetConnection(getApplicationContext()))
                        {
                            // These String locals shadow the double lat/lng fields, which keep the
                            // geocoded values used by the other modes.
                            String lat = loginPreferences.getString("userLatitute","");
                            String lng = loginPreferences.getString("userlogitute", "");
                            Log.d("uLat",""+lat);

                            // Double.parseDouble throws NumberFormatException when a key is absent
                            // and the "" default comes back; the outer catch only prints it, so
                            // the tap shows nothing.
                            double uLat = Double.parseDouble(lat);
                            double ilng = Double.parseDouble(lng);

                            String onwerLat = loginPreferences.getString("latitude", "");
                            String onwerLog = loginPreferences.getString("longitude","");

                            double oLatitute = Double.parseDouble(onwerLat);
                            double oLongitute =Double.parseDouble(onwerLog);

                            // The user is the origin and the outlet the destination; the callback
                            // calls OrderWeb when the distance is 4 km or less.
                            checkDistance(uLat,ilng,oLatitute,oLongitute);

                        }
                        else
                        {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                        }

                    } else if (select_address.equals("New")) {
                        // "New" mode: the typed form is checked, copied into StaticData, and the
                        // address is geocoded before the distance check.
                        Log.d("name", edt_name.getText().toString());
                        Log.d("mobile", edt_email_id.getText().toString());
                        Log.d("address", edt_address.getText().toString());
                        // Checks run in the order name, phone, address, phone format; the first
                        // failure shows a dialog and stops, e.g. a filled name with a blank phone
                        // shows only the phone prompt.
                        if (edt_name.getText().toString().trim().length() == 0) {
                            DialogsClass.DialogsClass(NewAddress.this, "Please Enter your name!", "Message..").show();
                        } else if (edt_email_id.getText().toString().trim().length() == 0) {
                            DialogsClass.DialogsClass(NewAddress.this, "Please Enter your phone number!", "Message..").show();
                        }  else if (edt_address.getText().toString().trim().length() == 0) {
                            DialogsClass.DialogsClass(NewAddress.this, "Please Enter your address!", "Message..").show();
                        } else if (!EmailValidation.isNumberValid(edt_email_id.getText().toString())) {
                            DialogsClass.DialogsClass(NewAddress.this, "Please enter valid PhoneNumber!", "Error..").show();
                        } else {
                            // The saved profile phone decides whether an OTP round is needed: an
                            // equal number (ignoring case) goes straight to geocoding and
                            // ordering, any other number goes through validatePhoneNumber after
                            // the distance check.
                            String oldnumber = loginPreferences.getString("phone", "");
                            String newnummber = edt_email_id.getText().toString();
                            // StaticData carries the shipping details into OrderWeb, which reads
                            // them when it builds the request.
                            StaticData.name = edt_name.getText().toString();
                            StaticData.email_id = loginPreferences.getString("email", "");
                            StaticData.phone_number = edt_email_id.getText().toString();
                            StaticData.address = edt_address.getText().toString();
                            if (oldnumber.equalsIgnoreCase(newnummber))
                            {

                                if (CheckInternetConection.isInternetConnection(getApplicationContext())) {

                                    // Commas become spaces and Uri.encode percent-encodes the rest
                                    // so the text can be appended as the address query value; e.g.
                                    // "12, Main Rd" becomes "12%20%20Main%20Rd".
                                    String add = edt_address.getText().toString();
                                    add = add.replace(",", " ");
                                    add = Uri.encode(add);
                                        try
                                        {
                                            // Arguments are the encoded address, the route type,
                                            // the phone and the order type; "order" needs no OTP,
                                            // so the last two are empty.
                                            new GeocodeTask().execute(add, "order","","");
                                        }
                                        catch (Exception e)
                                        {
                                            Log.e("error",e.getMessage());
                                            // If starting the task throws, the order is sent
                                            // directly without geocoding or a distance check.
                                            OrderWeb();
                                        }

                                } else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                                }

                            }
                            else
                            {
                                // Connectivity is checked before any request so an offline device
                                // gets the connection dialog instead of a timeout.
                                if (new ConnectionDetector(NewAddress.this).isConnectingToInternet())
                                {
                                    String add = edt_address.getText().toString();
                                    add = add.replace(",", " ");
                                    add = Uri.encode(add);
                                    try
                                    {
                                        // "number" makes the geocode result lead to
                                        // validatePhoneNumber, and "new" makes a correct OTP end
                                        // in OrderWeb rather than CarOrderWeb.
                                        new GeocodeTask().execute(add, "number", newnummber,"new");
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("error",e.getMessage());
                                        // Fallback when the task cannot start: the OTP round runs
                                        // without geocoding or a distance check.
                                        validatePhoneNumber(newnummber, "new");
                                    }

                                }
                                else
                                {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                                }

                            }
                        }

                    } else {
                        // Vehicle mode: the checks run from vehicle number to address, and each
                        // failure re-enables the button, puts an inline error on the field and
                        // moves focus to it.
                        if (!EmailValidation.isCarNumberValid(edt_name_my_order.getText().toString()))
                        {
                            ll_place_order.setEnabled(true);
                            edt_name_my_order.setError("Vehicle number is not valid!");
                            edt_name_my_order.requestFocus();
                        } else
                        if (edt_name_my_order.getText().toString().trim().length() == 0)
                        {
                            ll_place_order.setEnabled(true);
                            edt_name_my_order.setError("Vehicle number cannot be blank!");
                            edt_name_my_order.requestFocus();

                        } else if (edt_number_my_order.getText().toString().trim().length() == 0) {
                            ll_place_order.setEnabled(true);
                            edt_number_my_order.setError("Please Enter your full name!");
                            edt_number_my_order.requestFocus();
                        } else if (car_number_my_order.getText().toString().trim().length() == 0 || !EmailValidation.isNumberValid(car_number_my_order.getText().toString())) {
                            ll_place_order.setEnabled(true);
                            car_number_my_order.setError("Please Enter valid phone number!");
                            car_number_my_order.requestFocus();
                        } else if (edt_address_my_order.getText().toString().trim().length() == 0) {
                            ll_place_order.setEnabled(true);
                            edt_address_my_order.setError("Please Enter your address!");
                            edt_address_my_order.requestFocus();
                        } else if (!EmailValidation.isNumberValid(car_number_my_order.getText().toString())) {
                            ll_place_order.setEnabled(true);
                            car_number_my_order.setError("Please enter valid PhoneNumber!");
                            car_number_my_order.requestFocus();
                        } else {
                            // As in "New" mode, the saved profile phone decides whether an OTP
                            // round comes first; here name, phone and address are taken from the
                            // vehicle form.
                            String oldnumber = loginPreferences.getString("phone", "");
                            String newnummber = car_number_my_order.getText().toString();
                            StaticData.name = edt_number_my_order.getText().toString();
                            StaticData.email_id = loginPreferences.getString("email", "");
                            StaticData.phone_number = car_number_my_order.getText().toString();
                            StaticData.address = edt_address_my_order.getText().toString();
                            if (oldnumber.equalsIgnoreCase(newnummber)) {
                                if (CheckInternetConection.isInternetConnection(getApplicationContext())) {

                                    String add = edt_address_my_order.getText().toString();
                                    add = add.replace(",", " ");
                                    add = Uri.encode(add);
                                    try
                                    {
                                        // "car" makes the geocode result lead straight to
                                        // CarOrderWeb once the distance is 4 km or less.
                                        new GeocodeTask().execute(add, "car","","");
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("error",e.getMessage());
                                        CarOrderWeb();
                                    }

                                } else {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                                }

                            } else {
                                if (new ConnectionDetector(NewAddress.this).isConnectingToInternet())
                                {
                                    String add = edt_address_my_order.getText().toString();
                                    add = add.replace(",", " ");
                                    add = Uri.encode(add);
                                    try
                                    {
                                        // "number" with "car" makes a verified OTP end in
                                        // CarOrderWeb.
                                        new GeocodeTask().execute(add, "number", newnummber,"car");
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("error",e.getMessage());
                                        validatePhoneNumber(newnummber, "car");
                                    }

                                }
                                else
                                {
                                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception inside the handler, such as a parse failure on stored
                    // coordinates, is only printed.
                    e.printStackTrace();
                }
            }
        });

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Switching the mode sets select_address and shows the form that mode needs; the click
        // handler reads the mode only when place order is tapped.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "Same" copies the whole profile into StaticData here, because the click path for
                // this mode never reads a form.
                if (checkedId == R.id.radio_btn_same_address) {
                    StaticData.name = loginPreferences.getString("fullname", "");
                    StaticData.email_id = loginPreferences.getString("email", "");
                    StaticData.phone_number = loginPreferences.getString("phone", "");
                    StaticData.address = loginPreferences.getString("address", "");
                    select_address = "Same";
                    // ll_new_address is made visible in both "Same" and vehicle mode and is not
                    // hidden by this listener.
                    ll_new_address.setVisibility(View.VISIBLE);
                    MyCart_scroll_new_address.setVisibility(View.GONE);
                    MyCart_scroll_order_in_my_car.setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_btn_outher_address) {
                    // "New" prefills the form from the profile so the user edits only what
                    // differs; StaticData is filled from the form at click time.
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
                    // Any other checked id is treated as vehicle delivery.
                    select_address = "car";
                    MyCart_scroll_order_in_my_car.setVisibility(View.VISIBLE);
                    MyCart_scroll_new_address.setVisibility(View.GONE);
                    ll_new_address.setVisibility(View.VISIBLE);

                }


            }
        });


        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes explicitly to MyCart and finishes this screen, matching the hardware
                // back key.
                startActivity(new Intent(NewAddress.this, MyCart.class));
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; starting MyCart afterwards reopens
        // the cart screen.
        super.onBackPressed();
        startActivity(new Intent(NewAddress.this, MyCart.class));
        finish();
    }

    /**
     * Requests the driving distance from (lat, lng) to (oLat, oLng) and, at 4 km or less,
     * continues with the step named by type: "order" to OrderWeb, "car" to CarOrderWeb, any other
     * value to validatePhoneNumber with mobile and orderType. The parameters lat and lng shadow
     * the fields of the same names.
     */
    private void getLocationDistance(final double lat, final double lng, final double oLat, final double oLng, final String type, final String mobile, final String orderType) {
        Log.d("orgeing",""+lat+" "+lng   );
        Log.d("deseing",""+oLat+" "+oLng   );


        // The base address comes from the maps_api_url resource; Ion performs the request in the
        // background and delivers onCompleted on the main thread, where the dialogs below can be
        // shown.
        Ion.with(this).load(getResources().getString(R.string.maps_api_url) + "distancematrix/json?origins=" + lat + "," + lng + "&destinations=" + oLat + "," + oLng + "&mode=driving&language=en-EN&sensor=false")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // This is the activity's shared dialog; GeocodeTask has already dismissed its own.
                dialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                }
                // With no result nothing further happens: no message is shown and the order is not
                // sent.
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray rows = json.getJSONArray("rows");

                        // Each element's distance.value is in metres and is divided by 1000 into
                        // kilometres; with one origin and one destination there is a single
                        // element, and with more the last one wins. E.g. a value of 3500 gives
                        // 3.5.
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            JSONArray elements = row.getJSONArray("elements");
                            for (int j = 0; j < elements.length(); j++) {
                                JSONObject element = elements.getJSONObject(j);
                                JSONObject distanceJson = element.getJSONObject("distance");

                                distance = distanceJson.getDouble("value") / 1000;
                                Log.d("dstance","" + distance);
                            }
                        }
                        // More than 4 km ends the chain with a notice; e.g. 4.2 is rejected while
                        // exactly 4.0 passes.
                        if (distance>4)
                        {
                            new AlertDialog.Builder(NewAddress.this)
                                    .setTitle("Massage...")
                                    .setCancelable(false)
                                    .setMessage("Thanks for placing an order but recently our deli. area is within 4 kms area of our outlet.")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                                    // Re-enabled so the user can change the address and try again.
                                    ll_place_order.setEnabled(true);
                        }
                        else
                        {
                            // Routing by type as set by the caller when GeocodeTask was started.
                            if (type.equals("order")) {
                                OrderWeb();
                            } else if (type.equals("car")) {
                                CarOrderWeb();
                            } else {
                                validatePhoneNumber(mobile, orderType);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Same distance request as getLocationDistance but with the user as origin and the outlet as
     * destination, and with a single follow-up, OrderWeb, when within 4 km. Only the "Same" mode
     * calls it, so no OTP step exists on this path.
     */
    private void checkDistance(double userLat, double userLng, double outletLat, double outletLng) {

        Log.d("uuone",""+userLat);
        Log.d("uutwo",""+userLng);
        Log.d("usone",""+outletLat);
        Log.d("ustwo",""+outletLng);
        Ion.with(this).load(getResources().getString(R.string.maps_api_url) + "distancematrix/json?origins=" + userLat + "," + userLng + "&destinations=" + outletLat + "," + outletLng + "&mode=driving&language=en-EN&sensor=false")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Dismissing a dialog that is not showing has no effect, so this is harmless on
                // this path.
                dialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                }
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
Log.d("address",""+result);
                        JSONArray rows = json.getJSONArray("rows");

                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            JSONArray elements = row.getJSONArray("elements");
                            for (int j = 0; j < elements.length(); j++) {
                                JSONObject element = elements.getJSONObject(j);
                                JSONObject distanceJson = element.getJSONObject("distance");

                                distance = distanceJson.getDouble("value") / 1000;
                                Log.d("distance","" + distance);

                            }
                        }
                     // Unlike getLocationDistance, the rejection here does not change the
                     // place-order button.
                     if (distance>4)
                        {
                            new AlertDialog.Builder(NewAddress.this)
                                    .setTitle("Massage...")
                                    .setCancelable(false)
                                    .setMessage("Thanks for placing an order but recently our deli. area is within 4 kms area of our outlet.")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        }
                        else
                        {
                            OrderWeb();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();

                        // Parse and lookup errors are also shown to the user as a toast with the
                        // exception text.
                        Toast.makeText(NewAddress.this, e2.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Turns a typed address into coordinates on a background thread, then passes them with its
     * routing arguments to getLocationDistance. execute expects four strings: the encoded address,
     * the route type ("order", "car" or "number"), a phone number and an order type ("new" or
     * "car"), the last two empty when no OTP is needed.
     */
    public class GeocodeTask extends AsyncTask<String, Void, Void> {
        /**
         * Task-local progress dialog, shown only while the geocode runs and separate from the
         * activity's field of the same name.
         */
        ProgressDialog dialog;
        String type = "",mobile = "", orderType = "";
        /**
         * Set when the response cannot be parsed into at least one result; onPostExecute then
         * shows an invalid-address message and stops the chain.
         */
        boolean noPlace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(NewAddress.this);
            dialog.setMessage(" Please Wait While Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Routing arguments are kept on the task so onPostExecute can forward them.
            type = params[1];
            mobile = params[2];
            orderType = params[3];
            // params[0] was already URI-encoded by the caller, so it is appended as is.
            String url = getResources().getString(R.string.maps_api_url) + "geocode/json?address=" + params[0] + "&sensor=false";
            Log.d("uri", url);

            HttpGet httpGet = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            StringBuilder stringBuilder = new StringBuilder();

            try {
                response = client.execute(httpGet);

                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                int b;
                // Reads the body one byte at a time and turns each byte into one char, which
                // covers the ASCII numbers read below.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
                stream.close();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // After a network failure the builder is empty, and parsing the empty text throws
            // JSONException, so that case also ends in noPlace.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());

                // Only the first result is used; an empty results array makes getJSONObject(0)
                // throw JSONException, which sets noPlace.
                lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");

                lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");
                Log.d("latitude", "" + lat);
                Log.d("longitude", "" + lng);


            } catch (JSONException e) {
                noPlace = true;
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground and continues the chain only when a
         * location was found.
         */
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            dialog.dismiss();
            if (noPlace) {
                DialogsClass.DialogsClass(NewAddress.this, "Please enter valid Address!", "Error..").show();
                return;
            }
            try {
                // Outlet coordinates come from preferences; a missing or non-numeric value throws
                // in parseDouble and is only printed.
                String onwerLat = loginPreferences.getString("latitude", "");
                String onwerLog = loginPreferences.getString("longitude","");
                Log.d("lgin",onwerLat);
                Log.d("lginl",onwerLog);
                double oLatitute = Double.parseDouble(onwerLat);
                double oLongitute = Double.parseDouble(onwerLog);
                // The outlet is the origin and the geocoded point the destination, the reverse
                // order of checkDistance.
                getLocationDistance(oLatitute, oLongitute, lat, lng, type, mobile, orderType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums total_price_with_service_tax over tax_serive; the cursor is closed on both branches and
     * 0 is returned when no row comes back.
     */
    private float getServiceTaxTotal() {
        Cursor cursor = database.getData("Select SUM(total_price_with_service_tax) from tax_serive");
        float stax;
        if (cursor.moveToFirst()) {
            stax = cursor.getFloat(0);
            cursor.close();
        } else {
            cursor.close();
            stax = 0;
        }
        return stax;
    }

    /**
     * Sums total_price_with_vat over tax_vat in the same way; 0 is returned when no row comes
     * back.
     */
    private float getVatTotal() {
        Cursor cursor = database.getData("select sum(total_price_with_vat) from tax_vat");
        float svat;
        if (cursor.moveToFirst()) {
            svat = cursor.getFloat(0);
            cursor.close();
        } else {
            cursor.close();
            svat = 0;
        }
        return svat;
    }

    /**
     * Posts the number to the sms_api endpoint, receives a token in the JSON response and shows a
     * numeric prompt; a typed code equal to the token (ignoring case) places the order, through
     * OrderWeb when type is "new" and through CarOrderWeb otherwise.
     */
    private void validatePhoneNumber(final String number, final String type) {

        dialog.show();
        // The phone goes as the multipart field phoneno, with a 25-second timeout.
        Ion.with(this).load(getResources().getString(R.string.sms_api)).setTimeout(25000).setMultipartParameter("phoneno", number)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        dialog.cancel();
                        if (e != null) {
                            e.printStackTrace();
                            Log.e("ERROR :-", e.toString());
                            // The five-argument retry dialog reruns this method with the same
                            // number and type.
                            DialogsClassTwo(NewAddress.this, "Connection Timed Out!", "Message...", type, number).show();
                        }
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The code the user types is compared with this token on the
                                // device.
                                final String token = jsonObject.getString("token");
                                AlertDialog.Builder alert = new AlertDialog.Builder(NewAddress.this);
                                alert.setTitle("Enter OTP");
                                alert.setCancelable(false);
                                final EditText input = new EditText(NewAddress.this);
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                input.setLayoutParams(lp);
                                alert.setView(input);

                                // An empty or mismatched code only shows a toast; the builder's
                                // button still closes the prompt after onClick, so the user taps
                                // place order again to restart the flow.
                                alert.setPositiveButton("Validate", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        enteredOtp = input.getText().toString();
                                        if (enteredOtp.isEmpty()) {
                                            Toast.makeText(NewAddress.this, "Please Enter Valid Code", Toast.LENGTH_LONG).show();
                                        } else {
                                            if (!enteredOtp.equalsIgnoreCase(token)) {
                                                Toast.makeText(NewAddress.this, "Enter Invalid OTP", Toast.LENGTH_LONG).show();
                                            } else {
                                                if (type.equalsIgnoreCase("new")) {
                                                    // The keyboard opened for the code is hidden before
                                                    // the order request starts.
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(NewAddress.this.getCurrentFocus().getWindowToken(), 0);
                                                    OrderWeb();

                                                } else {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(NewAddress.this.getCurrentFocus().getWindowToken(), 0);
                                                    CarOrderWeb();
                                                }
                                                dialog.dismiss();

                                            }
                                        }
                                    }
                                });

                                alert.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        });

                                alert.show();

                            } catch (Exception ex) {
                                // A response that is not JSON or has no token re-enables the
                                // place-order button without showing a message.
                                ll_place_order.setEnabled(true);
                                ex.printStackTrace();
                            }
                        }
                    }
                });


    }

    /**
     * Sends an address order: the cart lines, tax totals, coupon, total and StaticData shipping
     * fields go to order.php with empty vehicle fields. On "Success" the cart and tax tables are
     * cleared and the order number is shown, whose Ok leads to MyOrder.
     */
    private void OrderWeb() {
        dialog.show();

        // Float totals become text through String.valueOf, e.g. 12.5f gives "12.5".
        String service_tax = String.valueOf(getServiceTaxTotal());
        String vat_total = String.valueOf(getVatTotal());

        String productdata = "";
        ArrayList<FetchCartList> fetchCartLists = database.getAllCart();

        // Builds comma-joined "id-qty" pairs, e.g. items (12, qty 2) and (7, qty 1) give
        // "12-2,7-1"; an empty cart gives "", and an item that throws is left out.
        for (int position = 0; position < fetchCartLists.size(); position++) {
            try {
                String id = String.valueOf(fetchCartLists.get(position).getId());
                String qty = String.valueOf(fetchCartLists.get(position).getQty());
                if (position == 0) {
                    productdata = id + "-" + qty;
                } else {
                    productdata = productdata + "," + id + "-" + qty;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("11vat", vat_total);
        Log.d("11stax", service_tax);
        Log.d("11totalorderamount", totalorderamount);

        Log.d("11outlet_id", loginPreferences.getString("outlet_id", ""));
        // Fields are sent as a form body with a 15-second timeout.
        Ion.with(NewAddress.this)
                .load(getResources().getString(R.string.api_main_url) + "order.php")
                .setTimeout(15000)
                .setBodyParameter("couponno", couponno)
                .setBodyParameter("totalorderamount", totalorderamount)
                .setBodyParameter("shippingfirstname", StaticData.name)
                .setBodyParameter("shippingphone", StaticData.phone_number)
                .setBodyParameter("shippingaddress", StaticData.address)
                .setBodyParameter("shippingamount", "0")
                .setBodyParameter("total_vat", vat_total)
                .setBodyParameter("total_stax", service_tax)
                .setBodyParameter("outlet_id", loginPreferences.getString("outlet_id", ""))
                .setBodyParameter("productdata", productdata)
                .setBodyParameter("shippingemail", StaticData.email_id)
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .setBodyParameter("vehicleno", "")
                .setBodyParameter("codphone", "")
                .setBodyParameter("codaddress", "")

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {


                        // The shared dialog is closed before the outcome is handled.
                        dialog.cancel();
                        if (e != null) {
                            // A failure re-enables the button and offers a retry through the
                            // four-argument DialogsClassTwo, which resubmits via OrderWeb for any
                            // type other than "car".
                            ll_place_order.setEnabled(true);
                            DialogsClassTwo(NewAddress.this, "Connection Timed Out!", "Message...", "Order").show();
                        }
                        if (result != null) {
                            try {
                                Log.d("mainJson", result);
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");
                                // Only the exact status "Success" counts; any other status shows
                                // the server message and leaves the cart as it is.
                                if (status.equals("Success")) {
                                    // Clearing the cart and both tax tables makes the next order
                                    // start with empty lines and zero tax totals.
                                    SQLiteDatabase db = database.getWritableDatabase();
                                    String strSQL = "DELETE FROM cart";
                                    db.execSQL(strSQL);
                                    strSQL = "DELETE FROM tax_vat";
                                    db.execSQL(strSQL);
                                    strSQL = "DELETE FROM tax_serive";
                                    db.execSQL(strSQL);
                                    DialogsClassTh(NewAddress.this, message + "\n\nYour Order ID : " + mainJson.getString("orderno"), "Message..").show();
                                } else {
                                    DialogsClass.DialogsClass(NewAddress.this, message, "Message..").show();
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
     * Sends a vehicle order with the same cart and tax payload as OrderWeb plus codname,
     * vehicleno, codphone and codaddress, read from the vehicle form when this runs, so later
     * edits to the form are what gets sent.
     */
    private void CarOrderWeb() {
        // Disabled while the request is in flight so a second tap cannot start a second post.
        ll_place_order.setEnabled(false);
        dialog.show();

        String service_tax = String.valueOf(getServiceTaxTotal());
        String vat_total = String.valueOf(getVatTotal());

        String productdata = "";
        ArrayList<FetchCartList> fetchCartLists = database.getAllCart();
        for (int position = 0; position < fetchCartLists.size(); position++) {
            try {
                String id = String.valueOf(fetchCartLists.get(position).getId());
                String qty = String.valueOf(fetchCartLists.get(position).getQty());
                if (position == 0) {
                    productdata = id + "-" + qty;
                } else {
                    productdata = productdata + "," + id + "-" + qty;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Ion.with(NewAddress.this)
                .load(getResources().getString(R.string.api_main_url) + "order.php")
                .setTimeout(15000)
                .setBodyParameter("couponno", couponno)
                .setBodyParameter("totalorderamount", totalorderamount)
                .setBodyParameter("shippingfirstname", StaticData.name)
                .setBodyParameter("shippingphone", StaticData.phone_number)
                .setBodyParameter("shippingaddress", StaticData.address)
                .setBodyParameter("shippingamount", "0")
                .setBodyParameter("productdata", productdata)
                .setBodyParameter("shippingemail", StaticData.email_id)
                .setBodyParameter("total_vat", vat_total)
                .setBodyParameter("total_stax", service_tax)
                .setBodyParameter("outlet_id", loginPreferences.getString("outlet_id", ""))
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .setBodyParameter("codname", edt_number_my_order.getText().toString())
                .setBodyParameter("vehicleno", edt_name_my_order.getText().toString())
                .setBodyParameter("codphone", car_number_my_order.getText().toString())
                .setBodyParameter("codaddress", edt_address_my_order.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Re-enabled first, so every outcome leaves the button usable.
                        ll_place_order.setEnabled(true);
                        dialog.cancel();
                        if (e != null) {

                            // The retry dialog with type "car" resubmits through CarOrderWeb.
                            DialogsClassTwo(NewAddress.this, "Connection Timed Out!", "Message...", "car").show();
                        }
                        if (result != null) {
                            try {
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");
                                // Same success handling as OrderWeb: clear cart and tax tables,
                                // then show the order number.
                                if (status.equals("Success")) {
                                    SQLiteDatabase db = database.getWritableDatabase();
                                    String strSQL = "DELETE FROM cart";
                                    db.execSQL(strSQL);
                                    strSQL = "DELETE FROM tax_vat";
                                    db.execSQL(strSQL);
                                    strSQL = "DELETE FROM tax_serive";
                                    db.execSQL(strSQL);
                                    DialogsClassTh(NewAddress.this, message + "\n\nYour Order ID : " + mainJson.getString("orderno"), "Message..").show();
                                } else {
                                    DialogsClass.DialogsClass(NewAddress.this, message, "Message..").show();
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
     * Retry dialog for a failed order post: "Try Again" resubmits through CarOrderWeb when type is
     * "car" and through OrderWeb for any other value. The dialog cannot be cancelled and has only
     * this button.
     */
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title, final String type) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        // Without a connection the retry shows the connection dialog instead of
                        // posting.
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            if (type.equals("car")) {
                                CarOrderWeb();
                            } else {
                                OrderWeb();
                            }
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                        }

                    }
                });
    }

    /**
     * Retry dialog for a failed OTP request: "Try Again" repeats validatePhoneNumber with the
     * stored number and type after a connectivity check.
     */
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title, final String type, final String mobile) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            validatePhoneNumber(mobile, type);
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", NewAddress.this);
                        }

                    }
                });
    }

    /**
     * Success dialog: Ok opens MyOrder with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
     * above an existing MyOrder instance in the task, and finishes this screen.
     */
    public AlertDialog.Builder DialogsClassTh(Context cxt, String message, String title) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        Intent i = new Intent(getApplicationContext(), MyOrder.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();

                    }
                });
    }

}
