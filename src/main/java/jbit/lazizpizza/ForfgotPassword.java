/*
 * Lets a user ask for a password reminder. The submit button checks that the email field isn't
 * blank and that a network is up, then ForgotPasswordWeb posts the trimmed email and reads a JSON
 * answer holding status and message. A Success status shows the message in a dialog whose Ok
 * finishes this screen. Any other status shows it in a plain dialog, and a request error shows a
 * timeout notice. The progress dialog is shown before the request and cancelled first thing in the
 * callback.
 */
package jbit.lazizpizza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.ConnectionDetector;
import jbit.lazizpizza.InternetConection.InternetDialoge;

import org.json.JSONObject;

/**
 * Sends the entered email to forgotpassword.php and shows the server's message. On success the
 * message's Ok returns to the login screen.
 */
public class ForfgotPassword extends Activity {

    private ProgressDialog dialog;
    private ConnectionDetector connectionDetector;
    private EditText edt_email_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        connectionDetector = new ConnectionDetector(ForfgotPassword.this);
        // Not cancellable, so the user can't dismiss the spinner while a request is pending; only
        // the callback closes it.
        dialog = new ProgressDialog(ForfgotPassword.this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);
        edt_email_id = (EditText) findViewById(R.id.edt_email_id);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so an entry of only spaces counts as empty and never
                // reaches the server.
                if (edt_email_id.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(ForfgotPassword.this, "Please Enter Email Id!", "Oops..").show();
                } else if (!connectionDetector.isConnectingToInternet()) {
                    DialogsClass.DialogsClass(ForfgotPassword.this, "No Internet Connection ", "Oops..").show();
                } else {
                    ForgotPasswordWeb();
                }
            }
        });
    }

    private void ForgotPasswordWeb() {
        dialog.show();
        // Swaps the default progress content for the app's own progress layout once the dialog is
        // showing.
        dialog.setContentView(R.layout.progressbar_layout);
        Ion.with(ForfgotPassword.this)
                .load(getResources().getString(R.string.api_main_url) + "forgotpassword.php")
                .setBodyParameter("email", edt_email_id.getText().toString().trim())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        // The error and result checks are independent rather than if/else. The
                        // timeout dialog shows on any error, and parsing still runs if a result
                        // string came back.
                        if (e != null) {
                            e.printStackTrace();
                            DialogsClass.DialogsClass(ForfgotPassword.this, "Connection Timed Out!", "Oops...").show();
                        }
                        if (result != null) {
                            try {
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");
                                // Compared case-sensitively, so only the exact word Success leads
                                // to the finishing dialog.
                                if (status.equals("Success")) {
                                    InternetDialoge.showDialogFinishActivity(message, "Message", ForfgotPassword.this);
                                } else {
                                    DialogsClass.DialogsClass(ForfgotPassword.this, message, "Oops..").show();
                                }
                            } catch (Exception ex) {
                                // A reply that isn't JSON, or lacks status or message, only gets
                                // logged here, so the user sees no dialog.
                                ex.printStackTrace();
                                Log.d("exaption", ex.toString());
                            }
                        }
                    }
                });
    }
}
