/*
 * Shows a list of notifications fetched from the server. onCreate wires the views and starts the
 * request. The asynchronous callback parses the JSON reply into NotificationModel objects in
 * arrayList, then binds a fresh NotificationAdapterNew to the ListView. A shared Dialog is shown
 * when the request starts and cancelled when the callback runs. Tapping any row opens
 * MenuActivity, and the back image finishes the activity; if the reply's message is not Success,
 * an alert reports that no records were found.
 */
package jbit.lazizpizza.SideMenuClasses;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import jbit.lazizpizza.AllAdepters.NotificationAdapterNew;
import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.NotificationModel;
import jbit.lazizpizza.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationMain extends AppCompatActivity {

    ListView list_notification;
    /**
     * Backing list for the adapter; the callback appends to it and never clears it first.
     */
    ArrayList<NotificationModel> arrayList = new ArrayList<>();
    NotificationAdapterNew adapterNew;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        list_notification = (ListView) findViewById(R.id.list_notification);
        // This adapter is never set on the ListView; the callback replaces it with one over the
        // same arrayList and sets that one instead.
        adapterNew = new NotificationAdapterNew(NotificationMain.this, R.layout.child_nitification, arrayList);

        dialog = new Dialog(NotificationMain.this);

        // Every row opens MenuActivity; position and id are ignored, so the chosen notification is
        // not passed on.
        list_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NotificationMain.this, MenuActivity.class);
                startActivity(intent);
            }
        });

        // The request is asynchronous, so this returns before any notification has been parsed.
        getNotification();

        dialog.dismiss();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Loads notification.php under the api_main_url base as a string and fills the list when the
     * reply arrives.
     */
    private void getNotification() {
        dialog.show();

        Ion.with(NotificationMain.this)
                .load(getResources().getString(R.string.api_main_url) + "notification.php")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The progress dialog is closed before anything else, so it goes away
                        // whether the reply parses, fails to parse or is absent.
                        dialog.cancel();
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // data.notification is read before message is checked, so a reply
                                // missing either key throws, and the catch below only logs it; the
                                // alert appears only when both keys exist and message is not
                                // Success, ignoring case.
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("notification");
                                Log.d("json", "" + jsonArray);
                                if (jsonObject.getString("message").equalsIgnoreCase("Success")) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        NotificationModel notificationModel = new NotificationModel();
                                        notificationModel.setId(jsonObject1.getString("id"));
                                        notificationModel.setTitle(jsonObject1.getString("title"));
                                        notificationModel.setDescription(jsonObject1.getString("description"));
                                        notificationModel.setImage(jsonObject1.getString("image"));
                                        notificationModel.setDate(jsonObject1.getString("date"));
                                        notificationModel.setStatus(jsonObject1.getString("status"));
                                        // The expire date comes from the coupon_exp_date key; if
                                        // any listed key is missing, getString throws and the loop
                                        // stops, leaving the rows added so far in arrayList but
                                        // not bound to the list.
                                        notificationModel.setExpire_date(jsonObject1.getString("coupon_exp_date"));
                                        arrayList.add(notificationModel);
                                    }
                                    // A new adapter is built over the filled arrayList and set on
                                    // the ListView; only this adapter is ever shown.
                                    adapterNew = new NotificationAdapterNew(NotificationMain.this, R.layout.child_nitification, arrayList);
                                    list_notification.setAdapter(adapterNew);
                                    adapterNew.notifyDataSetChanged();

                                } else {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(NotificationMain.this);
                                    builder1.setMessage("No Record found");
                                    builder1.setTitle("Message");

                                    builder1.setPositiveButton(
                                            "Ok",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder1.show();
                                }

                            } catch (Exception ex) {
                                Log.e("Error", ex.getMessage());
                            }
                        } else {
                            // A null result means the request produced no body; only the
                            // exception's message is logged, and the list stays empty.
                            Log.e("Error", "" + e.getMessage());
                        }
                    }
                });
    }

}
