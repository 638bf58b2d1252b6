/*
 * Lets a logged-in user change their password. The update handler checks the three fields against
 * each other and against the password cached under "cpassword" in the "loginPrefs" preferences.
 * ChangePasswordWeb then posts the user id, new password and old password to changepassword.php.
 * Its callback cancels the shared progress dialog, parses a JSON status, and on "Success" writes
 * the new password back to the preferences so the next local check compares against it. A
 * transport failure shows a retry dialog that re-checks connectivity and runs the request again,
 * and back navigation reopens MenuActivity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.R;

import org.json.JSONObject;

public class ChangePassword extends Activity {

    /**
     * These fields are read once during validation and again when the request is built, so
     * ChangePasswordWeb sends whatever they hold at that moment.
     */
    private EditText edt_old_password, edt_new_password, edt_confirm_password;
    /**
     * One progress dialog is reused for every request: each request shows it at the start, and the
     * callback cancels it first thing.
     */
    private ProgressDialog dialog;
    private SharedPreferences loginPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        // Being non-cancelable, the spinner cannot be dismissed with back, so the screen stays
        // blocked until the callback cancels it.
        dialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);

        // User_id and cpassword are both read from this preferences file, and cpassword is
        // rewritten here after a successful change.
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);

        LinearLayout ll_update = (LinearLayout) findViewById(R.id.ll_update);
        edt_old_password = (EditText) findViewById(R.id.edt_old_password);
        edt_new_password = (EditText) findViewById(R.id.edt_new_password);
        edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);


        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //get the pass saved in preferences
                String old_password = loginPreferences.getString("cpassword", "");

                // Checks run in order and stop at the first failure, each showing one dialog:
                // empty old password, old password differing from the cached one, empty new, empty
                // confirm, then new differing from confirm.
                if (edt_old_password.getText().toString().equals("")) {
                    DialogsClass.DialogsClass(ChangePassword.this, "Please Enter old Password!", "Oops..").show();
                } else if (!edt_old_password.getText().toString().equals(old_password)) {
                    DialogsClass.DialogsClass(ChangePassword.this, "Please Enter Correct old Password!", "Oops..").show();

                } else if (edt_new_password.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(ChangePassword.this, "Please Enter new Password!", "Oops..").show();

                } else if (edt_confirm_password.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(ChangePassword.this, "Please Enter Confirm Password!", "Oops..").show();

                } else if (!edt_new_password.getText().toString().equals(edt_confirm_password.getText().toString())) {
                    DialogsClass.DialogsClass(ChangePassword.this, "Confirm and new password does not matched...!", "Oops..").show();

                } else {
                    // Without a connection no request is sent, and the showDialogFinishActivity
                    // helper is shown instead.
                    if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                        ChangePasswordWeb();
                    } else {
                        InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", ChangePassword.this);
                    }
                }

            }
        });
    }

    public void ChangePasswordWeb() {

        //show dialog
        dialog.show();
        // Called after show() so the custom spinner layout replaces the content ProgressDialog
        // installs when it is first shown.
        dialog.setContentView(R.layout.progressbar_layout);

        // Captured as final so the callback stores exactly the password that was sent, even if the
        // field changes while the request runs.
        final String new_password = edt_new_password.getText().toString();

        Ion.with(this)
                .load(getResources().getString(R.string.api_main_url) + "changepassword.php")
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .setBodyParameter("newpassword", new_password)
                .setBodyParameter("oldpassword", edt_old_password.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Cancelled before any branching so the spinner closes on success, on
                        // transport error and on a parse failure alike.
                        dialog.cancel();
                        // On a transport error the retry dialog appears; result is then null, so
                        // the else branch below also logs this exception.
                        if (e != null) {
                            e.printStackTrace();
                            //show dialog
                            DialogsClassTwo(ChangePassword.this, "Connection Timed Out!", "Oops...").show();
                        }

                        if (result != null) {

                            try {

                                // getting the String from Json result
                                JSONObject mainJson = new JSONObject(result);

                                // getString throws if "status" or "message" is missing, which
                                // lands in the catch that only logs; "message" is read but its
                                // value is not used.
                                String status = mainJson.getString("status");
                                mainJson.getString("message");

                                // The comparison is case-sensitive, and any status other than
                                // exactly "Success" is reported as a wrong old password.
                                if (status.equals("Success")) {

                                    //add updated password to preference
                                    SharedPreferences.Editor editor = loginPreferences.edit();
                                    // Keeps the cached password in step with the server, so the
                                    // next change is checked against the new value.
                                    editor.putString("cpassword", new_password);
                                    editor.commit();

                                    InternetDialoge.showDialogFinishActivity("Password updated Successfully", "Message", ChangePassword.this);


                                } else {
                                    InternetDialoge.showDialogFinishActivity("Wrong old Password", "Message", ChangePassword.this);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(ChangePassword.this, MenuActivity.class);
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
                        if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                            ChangePasswordWeb();
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", ChangePassword.this);
                        }
                    }
                });
    }

}
