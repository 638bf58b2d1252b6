/*
 * Displays the name, email, phone and address stored in loginPrefs, read once in onCreate; any
 * missing key shows as empty text.
 */
package jbit.lazizpizza.SideMenuClasses;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.R;

/**
 * Shows the details LoginActivity stored in loginPrefs.
 */
public class MyProfile extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read only at creation, so values saved elsewhere while this screen is open don't appear
        // until it is recreated.
        SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        ((TextView) findViewById(R.id.txt_name)).setText(loginPreferences.getString("fullname", ""));
        ((TextView) findViewById(R.id.txt_email)).setText(loginPreferences.getString("email", ""));
        ((TextView) findViewById(R.id.txt_phone)).setText(loginPreferences.getString("phone", ""));
        ((TextView) findViewById(R.id.txt_address)).setText(loginPreferences.getString("address", ""));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back key opens a new MenuActivity after the default handling, so leaving this way
        // lands on the menu even when nothing else is behind it.
        Intent i = new Intent(MyProfile.this, MenuActivity.class);
        startActivity(i);
        finish();
    }
}
