/*
 * Shows the splash layout with a short sound and starts GCM registration; after 2200 ms a
 * background thread opens MainOrderNow and finishes. register saves the registration id as
 * device_token in loginPrefs, which RegisterActivity later sends to the server. Before leaving,
 * init copies the stored User_id into Util.databasename.
 */
package jbit.lazizpizza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import jbit.lazizpizza.util.Util;

public class SplashScreen extends Activity {

    public static int w;
    public static int h;
    public static int width;
    public static int height;
    MediaPlayer mp;
    private SharedPreferences pref;
    /**
     * The sender ID handed to GCMClientManager for registration.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mp = MediaPlayer.create(getApplicationContext(), R.raw.whoosh);
        mp.start();
        setContentView(R.layout.splash_screen);
        pref = getApplicationContext().getSharedPreferences("loginPrefs", MODE_PRIVATE);
        init();
        register();
    }

    public void init() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2200);
                    // When no User_id has been saved yet, the default empty string is copied.
                    Util.databasename=pref.getString("User_id","");
                    // The player is released here, so it must not be used after this point.
                    mp.stop();
                    mp.release();
                    Intent in = new Intent(SplashScreen.this, MainOrderNow.class);
                    startActivity(in);
                    // finish follows right after starting MainOrderNow, so back does not return to
                    // the splash.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    public void register() {
        GCMClientManager pushClientManager = new GCMClientManager(SplashScreen.this, PROJECT_NUMBER);
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                Log.d("Registration_id", registrationId);
                SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = loginPreferences.edit();
                editor.putString("device_token", registrationId);
                // commit writes synchronously and replaces any token stored earlier.
                editor.commit();
            }

            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
            }
        });
    }
}
