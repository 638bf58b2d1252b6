/*
 * Shows an outlet's menu. onCreate sets up the side menu and, when the connection check passes,
 * MenuWeb posts the saved outlet_id to menu.php. A Success reply keeps the data array of
 * categories, builds one button per category and lists the first category; each button lists its
 * own category through a new HomeLiatAdapter. onResume points the static views and side menu at
 * this instance, refreshes the cart count from the database and re-lists the selected category. A
 * request error gives a Try Again dialog that repeats the request, or closes the screen when
 * offline.
 */
package jbit.lazizpizza;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.special.ResideMenu.ResideMenu;

import jbit.lazizpizza.AllAdepters.HomeLiatAdapter;
import jbit.lazizpizza.AllAdepters.SideMenuAdapter;
import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.db.Database;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chosen outlet's menu from menu.php, one category at a time (a button per category). The
 * statics are the views HomeLiatAdapter and SideMenuAdapter update.
 */
public class MenuActivity extends Activity {

    /**
     * These point at whichever MenuActivity resumed last, because onResume reassigns them.
     */
    public static TextView txt_total_rate, cart;
    public static ResideMenu resideMenu;

    /**
     * This instance's own side menu. The static resideMenu is set from it in onResume, and the
     * menu button and back key both go through the static.
     */
    private ResideMenu sideMenu;
    private ProgressDialog dialog;
    private SharedPreferences loginPreferences;
    private ListView list_menu;
    private LinearLayout ll_category;
    /**
     * Null until a Success reply arrives; onResume checks it so it doesn't list a category before
     * the menu has loaded.
     */
    private JSONArray categories;
    /**
     * Index of the category listed last, so onResume re-lists the same one, e.g. after coming back
     * from the cart.
     */
    private int selected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        dialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);

        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        list_menu = (ListView) findViewById(R.id.list_menu);
        ll_category = (LinearLayout) findViewById(R.id.ll_category);

        sideMenu = new ResideMenu(this);
        sideMenu.setAdapter(new SideMenuAdapter(this));
        sideMenu.attachToActivity(this);

        findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static, which onResume has already pointed at this instance's side menu
                // by the time the screen can take a tap.
                resideMenu.openMenu();
            }
        });
        findViewById(R.id.ll_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, MyCart.class));
            }
        });

        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
            MenuWeb();
        } else {
            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", MenuActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another MenuActivity may hold the statics; this one takes them back and redraws the
        // count and, through a new adapter, the total.
        txt_total_rate = (TextView) findViewById(R.id.txt_total_rate);
        cart = (TextView) findViewById(R.id.cart);
        resideMenu = sideMenu;
        // A fresh count on every resume, so the badge reflects cart changes made while this screen
        // was in the background.
        cart.setText(String.valueOf(new Database(this).count()));
        if (categories != null) {
            showCategory(selected);
        }
    }

    public void MenuWeb() {

        //show dialog
        dialog.show();
        dialog.setContentView(R.layout.progressbar_layout);

        // Sends the outlet_id saved in loginPrefs, or an empty string when none is saved.
        Ion.with(this)
                .load(getResources().getString(R.string.api_main_url) + "menu.php")
                .setBodyParameter("outlet_id", loginPreferences.getString("outlet_id", ""))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        if (e != null) {
                            e.printStackTrace();
                            DialogsClassTwo(MenuActivity.this, "Connection Timed Out!", "Oops...").show();
                        }

                        if (result != null) {
                            try {
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");

                                if (status.equals("Success")) {
                                    // Each entry of data is read for category, products and
                                    // bannerimage by the two methods below.
                                    categories = mainJson.getJSONArray("data");
                                    // Buttons are built before index 0 is listed. If the data
                                    // array is empty, showCategory(0) fails inside its own try and
                                    // the list is left without an adapter.
                                    showCategoryButtons();
                                    showCategory(0);
                                } else {
                                    DialogsClass.DialogsClass(MenuActivity.this, message, "Oops..").show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.d("exaption", ex.toString());
                            }
                        }
                    }
                });
    }

    private void showCategoryButtons() throws Exception {
        // Cleared first so a repeated MenuWeb, e.g. from Try Again, doesn't add a second set of
        // buttons.
        ll_category.removeAllViews();
        for (int i = 0; i < categories.length(); i++) {
            // A final copy of i for the listener, so each button keeps its own index; the third
            // button lists categories entry 2.
            final int index = i;
            Button button = new Button(this);
            button.setText(categories.getJSONObject(i).getString("category"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(index);
                }
            });
            ll_category.addView(button);
        }
    }

    private void showCategory(int index) {
        selected = index;
        try {
            JSONObject category = categories.getJSONObject(index);
            list_menu.setAdapter(new HomeLiatAdapter(this, category.getJSONArray("products"), category.getString("bannerimage")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first; the activity goes back only when the menu is
        // already closed.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    //retry dialog
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        // Retries only after a fresh connection check; when offline, the retry
                        // gives way to a dialog that finishes the screen.
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            MenuWeb();
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", MenuActivity.this);
                        }
                    }
                });
    }
}
