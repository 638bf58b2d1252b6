/*
 * Drives user sign-up as a chain of asynchronous steps. The sign-up button checks the form fields
 * in a fixed order. GeocodeTask then looks up the typed address through a geocoding web API and
 * stores its coordinates in the lat and lng fields. On success, validatePhoneNumber asks an SMS
 * API to send a code and receives the expected token, and an OTP dialog compares what the user
 * types against it. A match calls RagisterWeb, which posts the form, the coordinates and the push
 * token saved by SplashScreen, stores the returned profile in loginPrefs and moves on to
 * MenuActivity. A failure at a stage offers a retry dialog that re-enters that stage.
 */
package jbit.lazizpizza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jbit.lazizpizza.Dialogs.DialogsClass;
import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.InternetDialoge;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    private EditText edt_emailid, edt_password, edt_fullname, edt_address, edt_phone_number;

    TextView edt_profileimage;
    File mypath;
    Bitmap bitmap;
    /**
     * GeocodeTask writes these on its worker thread and RagisterWeb reads them; both stay 0.0
     * until a lookup succeeds.
     */
    double lng, lat;
    private SharedPreferences loginPreferences;
    private Uri fileUri;
    private static final int CAMERA = 100;
    private String IMAGE_PATH = "";
    /**
     * onActivityResult treats this request code as a gallery pick; any other code falls to the
     * camera-thumbnail branch.
     */
    private int GALLERY = 1;
    private ProgressDialog dialog;
    /**
     * Holds the code last typed into the OTP dialog.
     */
    private String enteredOtp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        // A shared blocking spinner used by validatePhoneNumber and RagisterWeb; GeocodeTask
        // creates its own.
        dialog = new ProgressDialog(this, R.style.CustomDialogTheme);
        dialog.setCancelable(false);

        Button btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
        edt_emailid = (EditText) findViewById(R.id.edt_emailid);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_fullname = (EditText) findViewById(R.id.edt_fullname);
        edt_address = (EditText) findViewById(R.id.edt_address);
        edt_phone_number = (EditText) findViewById(R.id.edt_phone_number);


        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run top to bottom and only the first failing one is reported. Unlike
                // the other fields, the email emptiness check does not trim, so an all-space email
                // gets past it and is left to isEmailValid.
                if (edt_emailid.getText().toString().equals("")) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter your Email Id!", "Error..").show();
                } else if (edt_password.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter Your Password!", "Error..").show();
                } else if (edt_fullname.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter Your Name!", "Error..").show();
                } else if (edt_address.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter Your Address!", "Error..").show();
                } else if (edt_phone_number.getText().toString().trim().equals("")) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter Your Phone Number!", "Error..").show();
                } else if (!EmailValidation.isNumberValid(edt_phone_number.getText().toString())) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter Valid Phone Number!", "Error..").show();
                } else if (!EmailValidation.isEmailValid(edt_emailid.getText().toString())) {
                    DialogsClass.DialogsClass(RegisterActivity.this, "Please enter valid Email!", "Error..").show();
                } else if (CheckInternetConection.isInternetConnection(getApplicationContext())) {
                    // Commas become spaces and the result is URL-encoded because it is appended
                    // straight into the geocoding query string; for example "12 Main St,
                    // Springfield" becomes "12%20Main%20St%20%20Springfield".
                    String add = Uri.encode(edt_address.getText().toString().replace(",", " "));
                    Log.e("address", "" + add);
                    try {
                        GeocodeTask loc = new GeocodeTask();
                        // The parameters are positional: the address first and the phone number
                        // second, matching params[0] and params[1] in doInBackground.
                        loc.execute(add, edt_phone_number.getText().toString());
                    } catch (Exception io) {
                        Log.d("Exception in sabji", io.toString());
                    }
                } else {
                    InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", RegisterActivity.this);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; LoginActivity is then started explicitly, so
        // back always lands on the login screen.
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }


    private void validatePhoneNumber(final String number) {
        dialog.show();
        dialog.setContentView(R.layout.progressbar_layout);
        // Posts the phone number as a multipart form field to the SMS endpoint, with a 25000 ms
        // timeout.
        Ion.with(this)
                .load(getResources().getString(R.string.sms_api))
                .setTimeout(25000)

                .setMultipartParameter("phoneno", number)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        dialog.cancel();


                        // On failure a retry dialog typed "mobile" is shown, which calls this
                        // method again with the same number.
                        if (e != null) {
                            e.printStackTrace();
                            Log.e("ERROR :-", e.toString());
                            DialogsClassTwo(RegisterActivity.this, "Connection Timed Out!", "Oops...", "mobile", number).show();

                        }
                        if (result != null) {
                            Log.d("resliuit", result);

                            try {

                                // The response must be a JSON object with a token field; a
                                // non-JSON body or a missing field throws, is only printed, and no
                                // OTP dialog appears.
                                JSONObject MainJsonreg = new JSONObject(result);
                                final String token = MainJsonreg.getString("token");


                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegisterActivity.this);
                                alertDialog.setTitle("Enter OTP");

                                final EditText input = new EditText(RegisterActivity.this);
                                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                input.setLayoutParams(lp);
                                alertDialog.setView(input);


                                alertDialog.setPositiveButton("Validate",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                enteredOtp = input.getText().toString();
                                                if (enteredOtp.isEmpty()) {

                                                    Toast.makeText(RegisterActivity.this, "Please Enter Valid Code", Toast.LENGTH_LONG).show();
                                                } else {
                                                    // The comparison ignores letter case but is
                                                    // otherwise exact, so a space typed around the code
                                                    // makes it fail.
                                                    if (!enteredOtp.equalsIgnoreCase(token)) {

                                                        Toast.makeText(RegisterActivity.this, "Enter Invalid OTP", Toast.LENGTH_LONG).show();



                                                    } else {
                                                        // Only a matching code reaches registration. A
                                                        // mismatch or an empty entry shows a toast, and the
                                                        // dialog closes either way because this is a
                                                        // standard dialog button.
                                                        RagisterWeb();
                                                    }

                                                }


                                            }
                                        });

                                alertDialog.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        });

                                alertDialog.show();


                            } catch (Exception ea) {
                                ea.printStackTrace();


                            }

                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick needs both RESULT_OK and a data URI; every other result, cancelled picks
        // included, goes to the else branch.
        if (requestCode == GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                Uri selectedImage = data.getData();
                // The picked image is decoded and scaled to exactly 120 by 120 pixels without
                // filtering, ignoring its aspect ratio, and then written to the temporary file.
                Bitmap newBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream
                        (getContentResolver().openInputStream(selectedImage)), 120, 120, false);
                edt_profileimage.setText(getRealPathFromURI(selectedImage));
                if (newBitmap != null) {
                    saveToInternalStorageBefore(newBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Treats the result as a camera capture whose thumbnail arrives in the "data"
                // extra; a null intent throws inside the try and is only logged.
                bitmap = (Bitmap) data.getExtras().get("data");
                edt_profileimage.setText("Images :" + String.valueOf(System.currentTimeMillis()));
                if (bitmap != null) {
                    saveToInternalStorageBefore(bitmap);
                }
            } catch (Exception e) {
                Log.e("Bitmap error", e.toString());
            }


        }
    }


    /**
     * Builds the retry dialog for a failed geocode; pressing Ok starts a fresh GeocodeTask with
     * the same encoded address and the phone field's current text.
     */
    public AlertDialog.Builder DialogsClassTh(Context cxt, String message, String title, final String add) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {
                        new GeocodeTask().execute(add, edt_phone_number.getText().toString());
                    }
                });
    }



    /**
     * Writes the bitmap to profile.jpg in the private imageDir directory, overwriting any earlier
     * file, and points mypath at it. It returns the directory path, not the file path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        mypath = new File(directory, "profile.jpg");
        Log.d("getAbsoluteFile", "" + mypath.getAbsoluteFile());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // The image is encoded as PNG despite the .jpg name; the quality argument 100 has no
            // effect because PNG is lossless.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Works like saveToInternalStorage but writes temp.jpg in tempDir. RagisterWeb later saves
     * only the bitmap field as the profile image, and only the camera branch sets that field.
     */
    private String saveToInternalStorageBefore(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("tempDir", Context.MODE_PRIVATE);
        mypath = new File(directory, "temp.jpg");
        Log.d("getAbsoluteFile", "" + mypath.getAbsoluteFile());
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return directory.getAbsolutePath();
    }

    /**
     * Returns the file path from the media DATA column of the first row, or the URI's own path
     * when the resolver returns no cursor.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String temp = cursor.getString(idx);
            cursor.close();
            return temp;
        }

    }

    /**
     * Sends the registration as multipart form data. lat and lng come from the last successful
     * GeocodeTask, and device_token comes from the GCM registration that SplashScreen stored; an
     * empty string is sent if none was stored.
     */
    private void RagisterWeb() {
        loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        Log.d("device_token", loginPreferences.getString("device_token", ""));
        dialog.show();
        Log.d("device_token", loginPreferences.getString("device_token", "") + "zZz");

        Ion.with(RegisterActivity.this)
                .load(getResources().getString(R.string.api_main_url)+ "registeruser.php")
                .setTimeout(25000)
                .setMultipartParameter("email", edt_emailid.getText().toString())
                .setMultipartParameter("password", edt_password.getText().toString())
                .setMultipartParameter("fullname", edt_fullname.getText().toString())
                .setMultipartParameter("phone", edt_phone_number.getText().toString())
                .setMultipartParameter("address", edt_address.getText().toString())
                .setMultipartParameter("latitude", lat + "")
                .setMultipartParameter("longitude", lng + "")
                .setMultipartParameter("device_token", loginPreferences.getString("device_token", ""))
                .setMultipartParameter("device_type", "android")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        dialog.cancel();
                        // The retry dialog gets an empty type here, so Try Again calls RagisterWeb
                        // rather than validatePhoneNumber.
                        if (e != null) {
                            e.printStackTrace();
                            Log.e("ERROR :-", e.toString());
                            DialogsClassTwo(RegisterActivity.this, "Connection Timed Out!", "Oops...", "", "").show();
                        }

                        if (result != null) {
                            Log.e("swup_reslut", result);
                            try {
                                Log.d("swup_reslut", result);
                                JSONObject mainJson = new JSONObject(result);
                                String status = mainJson.getString("status");
                                String message = mainJson.getString("message");

                                // The status must equal "Success" exactly. Any other value shows
                                // the server's message as a toast and leaves the user on this
                                // screen.
                                if (status.equals("Success")) {
                                    if (bitmap != null) {
                                        saveToInternalStorage(bitmap);
                                    }
                                    // Every key read below must be present in data. A missing one
                                    // throws before apply, so nothing is stored and the success
                                    // dialog is not shown.
                                    JSONObject DataJSON = mainJson.getJSONObject("data");
                                    SharedPreferences.Editor editor = loginPreferences.edit();


                                    // SplashScreen and the push handler later copy this stored
                                    // User_id into Util.databasename.
                                    editor.putString("User_id", DataJSON.getString("id"));
                                    editor.putString("email", DataJSON.getString("email"));
                                    editor.putString("cpassword", DataJSON.getString("cpassword"));
                                    editor.putString("fullname", DataJSON.getString("fullname"));
                                    editor.putString("phone", DataJSON.getString("phone"));
                                    editor.putString("profileimage", DataJSON.getString("profileimage"));
                                    editor.putString("address", DataJSON.getString("address"));
                                    editor.putString("userLatitute", DataJSON.getString("latitude"));
                                    editor.putString("userlogitute", DataJSON.getString("longitude"));
                                    // apply writes to disk asynchronously, but the in-memory
                                    // values update at once, so later reads in this process see
                                    // them.
                                    editor.apply();
                                    ConfirmDialog(RegisterActivity.this, "Successfully Registered", "Good job!").show();


                                } else {
                                    Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * type chooses which step Try Again repeats: "mobile" asks for a new SMS code for number, and
     * any other value resubmits the registration.
     */
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title, final String type, final String number) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {
                        if (type.equals("mobile")) {
                            validatePhoneNumber(number);
                        } else {
                            RagisterWeb();
                        }

                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Okay, which opens MenuActivity and
     * finishes this activity.
     */
    public AlertDialog.Builder ConfirmDialog(Context cxt, String message, String title) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {

                        Intent i = new Intent(RegisterActivity.this, MenuActivity.class);
                        startActivity(i);
                        RegisterActivity.this.finish();
                    }
                });
    }


    /**
     * Runs the address lookup off the main thread and picks the next step in onPostExecute: a
     * retry after a network failure, an error for an address that cannot be resolved, and
     * otherwise the phone check.
     */
    public class GeocodeTask extends AsyncTask<String, Void, Void> {
        /**
         * This task's own spinner, which hides the activity's dialog field inside the task.
         */
        ProgressDialog dialog;

        String type = "", mobile = "", orderType = "", address = "";
        /**
         * Set in doInBackground and read in onPostExecute; timedOut is raised by any exception
         * during the request, not only by timeouts.
         */
        boolean timedOut, noPlace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            dialog = new ProgressDialog(RegisterActivity.this, R.style.CustomDialogTheme);
            dialog.setMessage(" Please Wait While Loading...");
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(R.layout.progressbar_layout);
        }

        @Override
        protected Void doInBackground(String... params) {
            mobile = params[1];
            address = params[0];

            StringBuilder stringBuilder = new StringBuilder();
            // params[0] arrives already URL-encoded from the caller, so it is appended as it is.
            String uri = getResources().getString(R.string.maps_api_url) + "geocode/json?address=" +
                    params[0] + "&sensor=false";
            Log.d("URI", uri);
            HttpGet httpGet = new HttpGet(uri);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            try {
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                InputStream stream = entity.getContent();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

                int b;
                // Reads one char at a time until -1 marks the end of the stream.
                while ((b = reader.read()) != -1) {
                    stringBuilder.append((char) b);
                }
                reader.close();

            } catch (Exception e) {
                // A failed request leaves the buffer empty, so the JSON parse below also fails and
                // sets noPlace as well.
                timedOut = true;

                e.printStackTrace();
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(stringBuilder.toString());

                // Uses the location of the first result; an empty results array throws
                // JSONException and sets noPlace.
                lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");

                // The task assigns lat and lng to the activity's fields from the worker thread,
                // and RagisterWeb reads them later.
                lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");
                
                Log.d("latitude - ", "" + lat + "\n" + "longitude - " + lng);
                Log.d("longitude",""+lng);
            } catch (JSONException e) {
                noPlace = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();

            // Order matters: a failed request also sets noPlace, so timedOut must be tested first
            // for a retry to be offered instead of an address error.
            if (timedOut) {
                DialogsClassTh(RegisterActivity.this, "Connection Timed Out!", "Oops...", address).show();
            } else if (noPlace) {
                DialogsClass.DialogsClass(RegisterActivity.this, "Please enter valid Address!", "Error..").show();
            } else {
                // Only a resolved address moves on to the SMS step.
                validatePhoneNumber(mobile);
            }
        }
    }

}
