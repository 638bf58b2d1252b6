/*
 * Sends free-text feedback for the logged-in user. The submit handler rejects an empty message and
 * checks connectivity. FeedbackWeb then posts the user id from "loginPrefs" and the text to
 * feedback.php while a non-cancelable progress dialog blocks the screen. The callback cancels that
 * dialog, offers a retry on a transport error, and shows a closing thank-you dialog only when the
 * JSON status is "Success". Back navigation finishes this screen and reopens MenuActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.R;

import org.json.JSONObject;

public class FeedBack extends Activity {

    /**
     * One progress dialog is reused across requests, including retries: FeedbackWeb shows it and
     * the callback cancels it.
     */
    private ProgressDialog dialog;
    private EditText edt_feedback;
    private SharedPreferences loginPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        // Non-cancelable, so back cannot dismiss the spinner while a request is in flight.
        dialog.setCancelable(false);

        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);

        edt_feedback = (EditText) findViewById(R.id.edt_feedback);

        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an exactly empty field is rejected, with no trim, so whitespace-only text
                // such as "   " passes and is sent.
                if (edt_feedback.getText().toString().equals("")) {
                    DialogsClass.DialogsClass(FeedBack.this, "Please Enter Your feedback!", "Oops..").show();
                } else {
                    // Without a connection nothing is posted, and the showDialogFinishActivity
                    // helper is shown instead.
                    if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                        FeedbackWeb();
                    } else {
                        InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", FeedBack.this);
                    }
                }
            }
        });
    }

    public void FeedbackWeb() {

        //show dialog
        dialog.show();
        // Set after show() so the custom layout replaces the content ProgressDialog installs when
        // it is first shown.
        dialog.setContentView(R.layout.progressbar_layout);

        // The feedback text is read when the request is built, so a retry sends the field's
        // current contents rather than the first submission.
        Ion.with(this)
                .load(getResources().getString(R.string.api_main_url) + "feedback.php")
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .setBodyParameter("message", edt_feedback.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Cancelled first so the spinner closes whatever the outcome.
                        dialog.cancel();
                        // A transport error shows the retry dialog; result is then null, so the
                        // else branch below also logs the same exception.
                        if (e != null) {
                            e.printStackTrace();
                            //show dialog
                            DialogsClassTwo(FeedBack.this, "Connection Timed Out!", "Oops...").show();
                        }

                        if (result != null) {

                            try {

                                // getting the String from Json result
                                JSONObject mainJson = new JSONObject(result);

                                // A missing "status" or "message" key throws into the catch, which
                                // only logs, so the user sees no dialog in that case.
                                String status = mainJson.getString("status");
                                mainJson.getString("message");

                                // Only an exact, case-sensitive "Success" shows the thank-you
                                // dialog; any other status leaves the screen open with no message.
                                if (status.equals("Success")) {

                                    InternetDialoge.showDialogFinishActivity("Thank you for your valuable feedback.", "Message", FeedBack.this);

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
        Intent i = new Intent(FeedBack.this, MenuActivity.class);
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
                            FeedbackWeb();
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", FeedBack.this);
                        }
                    }
                });
    }

}
