/*
 * Lists the signed-in user's past orders. onCreate checks the connection, then MyOrderWeb posts
 * the User_id from loginPrefs to myorders.php. A Success reply hands its data array to
 * OrderHistoryAdapter and sets the not-found text as the empty view; any other status shows the
 * server's message. A request error gives a Try Again dialog that repeats the request, or closes
 * the screen when offline. The back key opens MenuActivity and finishes this screen, while the
 * on-screen back arrow only finishes it.
 */
package jbit.lazizpizza.SideMenuClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.AllAdepters.OrderHistoryAdapter;
import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.R;

import org.json.JSONObject;

/**
 * The signed-in user's orders from myorders.php. A cancelled order restarts this screen from
 * OrderHistoryAdapter, which reloads the list.
 */
public class MyOrder extends Activity {

    private ProgressDialog dialog;
    private SharedPreferences loginPreferences;
    private ListView list_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order);

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Not cancellable, so the spinner stays until the request callback cancels it.
        dialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);

        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        list_order = (ListView) findViewById(R.id.list_order);

        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
            MyOrderWeb();
        } else {
            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", MyOrder.this);
        }
    }

    public void MyOrderWeb() {

        //show dialog
        dialog.show();
        dialog.setContentView(R.layout.progressbar_layout);

        // Sends the stored User_id as userid. With no User_id saved this is an empty string, and
        // the server's reply decides what happens.
        Ion.with(this)
                .load(getResources().getString(R.string.api_main_url) + "myorders.php")
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Cancelled before anything else, so the spinner clears on an error and on
                        // a reply alike.
                        dialog.cancel();
                        if (e != null) {
                            e.printStackTrace();
                            // The retry dialog shows on an error, and a non-null result is still
                            // parsed afterwards, since the two checks are not exclusive.
                            DialogsClassTwo(MyOrder.this, "Connection Timed Out!", "Oops...").show();
                        }

                        if (result != null) {
                            try {
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");

                                if (status.equals("Success")) {
                                    list_order.setAdapter(new OrderHistoryAdapter(MyOrder.this, mainJson.getJSONArray("data")));
                                    // Set after the adapter, so an empty data array shows
                                    // txt_record_not_found instead of a blank list.
                                    list_order.setEmptyView(findViewById(R.id.txt_record_not_found));
                                } else {
                                    DialogsClass.DialogsClass(MyOrder.this, message, "Oops..").show();
                                }
                            } catch (Exception ex) {
                                // A reply that isn't JSON, or lacks status, message or data, only
                                // gets logged, and the list stays as it was.
                                ex.printStackTrace();
                                Log.d("exaption", ex.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; starting MenuActivity afterwards still
        // puts a fresh menu screen in front.
        super.onBackPressed();
        Intent i = new Intent(MyOrder.this, MenuActivity.class);
        startActivity(i);
        finish();
    }

    //retry dialog
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        // The connection is checked again on each retry, so a tap while offline
                        // leads to the finishing dialog rather than another request.
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            MyOrderWeb();
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", MyOrder.this);
                        }
                    }
                });
    }
}
