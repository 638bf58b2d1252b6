/*
 * Login screen that checks the email and password fields and connectivity, then posts the
 * credentials and a stored device token to a login endpoint using Ion. When the response status is
 * "Success", the returned user fields are saved to the "loginPrefs" shared preferences, the menu
 * screen opens and this screen finishes; otherwise the server's message is shown as a toast. Other
 * links open registration or password recovery, or open the menu without logging in. The progress
 * dialog built in onCreate is shown before the request and cancelled in its callback.
 */
package jbit.lazizpizza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.ConnectionDetector;

import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Built as non-cancelable, so the user cannot dismiss it mid-request; only the request
     * callback closes it.
     */
    private ProgressDialog dialog;
    /**
     * Assigned only in LoginWeb, and used again inside the callback to write the returned profile.
     */
    private SharedPreferences loginPreferences;
    private ConnectionDetector connectionDetector;
    private EditText edt_email_id, edt_password;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        connectionDetector = new ConnectionDetector(LoginActivity.this);
        dialog = new ProgressDialog(LoginActivity.this,R.style.CustomDialogTheme);
        dialog.setCancelable(false);
        TextView txt_register = (TextView) findViewById(R.id.new_user);
        TextView txt_forgot_password= (TextView) findViewById(R.id.txt_forgot_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        edt_email_id = (EditText) findViewById(R.id.edit_user_name);
        edt_password = (EditText) findViewById(R.id.edt_password);

        Button btn_skip = (Button) findViewById(R.id.skip);
        txt_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to Register screen

                Intent i = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(i);
            }
        });
        // This does not call finish, unlike a successful login, so pressing back from the menu
        // returns here.
        btn_skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skip login and go straight to the menu
                Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
                startActivity(intent);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (email, then password, then connectivity), and only the
                // first failure shows a dialog. Because of trim, a whitespace-only field counts as
                // empty, but the request sends the untrimmed text.
                if (edt_email_id.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(LoginActivity.this,"Please enter your Email Id!","Oops..").show();

                } else if (edt_password.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(LoginActivity.this, "Please enter Your Password!", "Oops..").show();
                }  else if (!connectionDetector.isConnectingToInternet()) {
                    DialogsClass.DialogsClass(LoginActivity.this,"No Internet Connection ","Oops..").show();
                }else {
                  LoginWeb();
                }

            }
        });
        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this,ForfgotPassword.class);
                startActivity(i);
            }
        });

    }

    private void LoginWeb() {
        loginPreferences = getSharedPreferences("loginPrefs",
                Activity.MODE_PRIVATE);

        dialog.show();
        // The custom layout is set after show, so it replaces the dialog's default content rather
        // than being replaced by it.
        dialog.setContentView(R.layout.progressbar_layout);
        // When no token has been stored, this falls back to an empty string; the same fallback is
        // sent in the request body.
        Log.d("device_token",loginPreferences.getString("device_token",
                ""));

        SharedPreferences loginPreferences1 = this.getSharedPreferences(
                "loginPrefs", Activity.MODE_PRIVATE);

        // Reads the same file and key as the log above, so both lines print the same token.
        Log.d("device_token",loginPreferences1.getString("device_token",
                ""));
        // The URL is the api_main_url string resource followed by "login.php". The fields are sent
        // as body parameters and the reply is read as a plain string.
        Ion.with(LoginActivity.this)
                .load(getResources().getString(R.string.api_main_url)+"login.php")
                .setBodyParameter("email", edt_email_id.getText().toString())
                .setBodyParameter("password", edt_password.getText().toString())
                .setBodyParameter("device_token",loginPreferences.getString("device_token",""))
                .setBodyParameter("device_type", "android")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is cancelled first, so it closes whether the call succeeded
                        // or failed.
                        dialog.cancel();
                        // Any exception shows the timeout dialog, not only a timeout. Execution
                        // then falls through to the result check below.
                        if (e != null) {
                            e.printStackTrace();
                            DialogsClass.DialogsClass(LoginActivity.this, "Connection Timed Out!", "Oops...").show();
                        }
                        if(result!=null) {
                            try {
                                JSONObject mainJson = new JSONObject(result);
                                // Both keys are required; if either is missing, getString throws
                                // and control jumps to the catch. This means failure replies must
                                // also carry "message".
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");
                                // The status must match "Success" exactly, including case.
                                if (status.equals("Success")) {
                                    // If any field below is missing, getString throws before
                                    // apply, so nothing is saved and no navigation happens.
                                    JSONObject DataJSON = mainJson.getJSONObject("data");

                                    SharedPreferences.Editor editor = loginPreferences.edit();
                                    editor.putString("User_id", DataJSON.getString("id"));
                                    editor.putString("email", DataJSON.getString("email"));
                                    editor.putString("cpassword", DataJSON.getString("cpassword"));
                                    editor.putString("fullname", DataJSON.getString("fullname"));
                                    editor.putString("phone", DataJSON.getString("phone"));
                                    editor.putString("profileimage", DataJSON.getString("profileimage"));
                                    editor.putString("address", DataJSON.getString("address"));
                                    // Saved under the keys "userLatitute" and "userlogitute"; any
                                    // code reading these values must use the same spellings.
                                    editor.putString("userLatitute", DataJSON.getString("latitude"));
                                    editor.putString("userlogitute", DataJSON.getString("longitude"));
                                    editor.apply();

                                    Intent i = new Intent(LoginActivity.this, MenuActivity.class);
                                    startActivity(i);
                                    // Finishing removes the login screen from the back stack after
                                    // a successful sign-in.
                                    finish();
                                }else{
                                    Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                });

    }
}
