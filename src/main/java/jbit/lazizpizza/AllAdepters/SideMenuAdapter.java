/*
 * Builds the rows of a six-entry side menu from parallel label and icon arrays, and turns each row
 * click into navigation or a sign-out flow. Login state comes from the "loginPrefs"
 * SharedPreferences: an empty User_id counts as signed out. The constructor uses that state to
 * label the last row "Sign In" or "SIGN OUT". A row click prompts a signed-out user to log in;
 * otherwise it opens a screen or confirms sign-out. Sign-out runs through LogoutWeb, which posts
 * to the server and on success wipes local state and restarts at the splash screen;
 * DialogsClassTwo offers a retry after a request error.
 */
package jbit.lazizpizza.AllAdepters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jbit.lazizpizza.InternetConection.CheckInternetConection;
import jbit.lazizpizza.InternetConection.ConnectionDetector;
import jbit.lazizpizza.InternetConection.InternetDialoge;
import jbit.lazizpizza.LoginActivity;
import jbit.lazizpizza.MenuActivity;
import jbit.lazizpizza.R;
import jbit.lazizpizza.SideMenuClasses.ChangePassword;
import jbit.lazizpizza.SideMenuClasses.FeedBack;
import jbit.lazizpizza.SideMenuClasses.MyOrder;
import jbit.lazizpizza.SideMenuClasses.MyProfile;
import jbit.lazizpizza.SideMenuClasses.NotificationMain;
import jbit.lazizpizza.SplashScreen;
import jbit.lazizpizza.db.Database;

import org.json.JSONObject;

public class SideMenuAdapter extends BaseAdapter {
    /**
     * Labels and icons are matched by row position and getCount uses only this array's length, so
     * both arrays must keep the same length and order. Index 5 is the sign-in/sign-out row, and
     * the constructor overwrites its label.
     */
    String[] text_name = {"My Profile", "My Orders", "Feedback", "Notification", "Change Password", "SIGN OUT"};
    int[] icon = {R.drawable.user_icn_black, R.drawable.my_order_icn_black, R.drawable.feeback_icn_black, R.drawable.notification_icn_black, R.drawable.password_icn_black, R.drawable.logout_icn_black};
    Context context;
    /**
     * Static, so it is shared by every adapter instance, and each new adapter replaces it with an
     * inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    private SharedPreferences loginPreferences;
    private ProgressDialog dialog;
    ConnectionDetector connectionDetector;

    public SideMenuAdapter(Context mainActivity) {
        context = mainActivity;
        loginPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // The label is chosen once, here. getView only reads text_name, so a later login or logout
        // shows the new label only after a new adapter is built.
        if (loginPreferences.getString("User_id", "").equals("")) {
            text_name[5] = "Sign In";
        } else {
            text_name[5] = "SIGN OUT";
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Used only by the sign-out confirmation, to check for a connection before calling
        // LogoutWeb.
        connectionDetector = new ConnectionDetector(context);
    }

    /**
     * Holds one row's views. getView builds a new one for every call and never stores it on the
     * row.
     */
    public class Holder {
        TextView txt_title;
        ImageView single_img;
    }

    @Override
    public int getCount() {
        return text_name.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the label or the icon.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // Inflates a new row on every call and ignores convertView, so rows are never recycled.
        // With a null parent, the root's layout_ attributes from child_side_menu are not applied.
        rowView = inflater.inflate(R.layout.child_side_menu, null);

        holder.txt_title = (TextView) rowView.findViewById(R.id.single_text);
        holder.single_img = (ImageView) rowView.findViewById(R.id.single_img);
        holder.txt_title.setText(text_name[position]);
        holder.single_img.setImageResource(icon[position]);
        // Every getView call replaces this field. LogoutWeb shows and later cancels whichever
        // ProgressDialog the most recent call had built when it started, so LogoutWeb needs
        // getView to have run at least once.
        dialog = new ProgressDialog(context, R.style.CustomDialogTheme);
        dialog.setCancelable(false);
        // The listener captures the final position, and the branches below route on it alone,
        // using the login state read at the moment of the click.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows 0 to 4 are all gated by this first login check. A signed-out user sees only
                // the login prompt, whichever of these rows was tapped.
                if (position != 5) {
                    if (loginPreferences.getString("User_id", "").equals("")) {
                        // The Login button starts LoginActivity on top of the current screen and
                        // does not finish it.
                        new android.app.AlertDialog.Builder(context)
                                .setTitle("Login")
                                .setMessage("You have to login first")
                                .setPositiveButton("Login",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent in = new Intent(context, LoginActivity.class);
                                                context.startActivity(in);
                                            }
                                        })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else if (position == 0) {
                        if (loginPreferences.getString("User_id", "").equals("")) {
                            new android.app.AlertDialog.Builder(context)
                                    .setTitle("Login")
                                    .setMessage("You have to login first")
                                    .setPositiveButton("Login",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent in = new Intent(context, LoginActivity.class);
                                                    context.startActivity(in);
                                                }
                                            })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            Intent i = new Intent(context, MyProfile.class);
                            context.startActivity(i);
                        }
                    } else if (position == 1) {
                        Intent i = new Intent(context, MyOrder.class);
                        context.startActivity(i);
                    } else if (position == 2) {
                        Intent i = new Intent(context, FeedBack.class);
                        context.startActivity(i);
                    } else if (position == 3) {
                        Intent i = new Intent(context, NotificationMain.class);
                        context.startActivity(i);
                    } else if (position == 4) {
                        Intent i = new Intent(context, ChangePassword.class);
                        context.startActivity(i);
                    } else if (position == 5) {
                        if (loginPreferences.getString("User_id", "").equals("")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            new android.app.AlertDialog.Builder(context)
                                    .setTitle("Confirm Sign Out")
                                    .setMessage("Are you Sure ?")
                                    .setPositiveButton("Sign Out", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (connectionDetector.isConnectingToInternet()) {
                                                LogoutWeb();
                                                dialog.dismiss();
                                            } else {
                                                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                } else {
                    // The last row skips confirmation when signed out and goes straight to
                    // LoginActivity. When signed in it asks for confirmation before calling the
                    // server.
                    if (loginPreferences.getString("User_id", "").equals("")) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);

                    } else {
                        new android.app.AlertDialog.Builder(context)
                                .setTitle("Confirm Sign Out")
                                .setMessage("Are you Sure ?")
                                .setPositiveButton("Sign Out", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The connection is checked before LogoutWeb is called.
                                        // When offline, only a toast is shown and no request is
                                        // sent.
                                        if (connectionDetector.isConnectingToInternet()) {
                                            LogoutWeb();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
                // Runs after every branch, even when a dialog has just been shown, so the menu
                // closes behind any prompt. It reads the static MenuActivity.resideMenu, which
                // must already be set.
                MenuActivity.resideMenu.closeMenu();
            }
        });
        return rowView;
    }

    /**
     * Posts the stored User_id as the "userid" body parameter to api_main_url + "logout.php"
     * through Ion. The progress dialog stays up until the callback runs. It is called from the
     * sign-out confirmation and from the retry button in DialogsClassTwo.
     */
    public void LogoutWeb() {
loginPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        // The local copy ensures that the callback cancels the same dialog shown here, even if
        // getView replaces the field while the request is running.
        final ProgressDialog progress = dialog;
        progress.show();
        // This is set after show(), because the dialog installs its own layout when it is first
        // shown, and that would replace a view set earlier.
        progress.setContentView(R.layout.progressbar_layout);
        Ion.with(context)
                .load(context.getResources().getString(R.string.api_main_url) + "logout.php")
                .setBodyParameter("userid", loginPreferences.getString("User_id", ""))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // The progress dialog is cancelled first, on every outcome.
                progress.cancel();
                String status, message;

                try {

                    // The code expects a JSON object with string "status" and "message" fields. A
                    // null result, an unparsable body or a missing key throws, and control goes to
                    // the catch below, which only logs; request errors are handled by the e check
                    // after it.
                    Log.d("response", result.toString());
                    JSONObject mainJson = new JSONObject(result);
                    status = mainJson.getString("status");
                    Log.d("response", mainJson.getString("status"));
                    message = mainJson.getString("message");
                    // The match is exact and case-sensitive. Any other status leaves the user
                    // signed in and shows the server's message.
                    if (status.equals("Success")) {
                        // Clears every key in loginPrefs, not just User_id. It then empties the
                        // cart, tax_vat and tax_serive tables, so the next user starts with no
                        // cart and no stored tax rows.
                        loginPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginPreferences.edit();
                        editor.clear().apply();
                        SQLiteDatabase db = new Database(context).getWritableDatabase();
                        String strSQL = "DELETE FROM cart";
                        db.execSQL(strSQL);
                        strSQL = "DELETE FROM tax_vat";
                        db.execSQL(strSQL);
                        strSQL = "DELETE FROM tax_serive";
                        db.execSQL(strSQL);
                        db.close();
                        Toast.makeText(context, "Successfully Signed out", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, SplashScreen.class);
                        // CLEAR_TOP together with finishing this activity returns the user to the
                        // splash screen. The cast requires context to be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.d("exaption", ex.toString());
                }

                // Runs after the try whatever its outcome. When the request itself failed, it
                // shows the retry dialog, titled "Oops...".
                if (e != null) {
                    e.printStackTrace();
                    DialogsClassTwo(context, "Connection Timed Out!", "Oops...").show();
                }
                if (result == null) {
                    Log.d("exaption", e.toString());
                }
            }
        });
    }

    /**
     * Returns the builder without showing it; the caller calls show(). It has only a "Try Again"
     * button, which re-runs LogoutWeb when connected and otherwise hands off to
     * InternetDialoge.showDialogFinishActivity.
     */
    public AlertDialog.Builder DialogsClassTwo(Context cxt, String message, String title) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogs, int which) {
                        // Checks with CheckInternetConection on the application context rather
                        // than with connectionDetector, the check used by the first sign-out
                        // attempt.
                        if (CheckInternetConection.isInternetConnection(context.getApplicationContext())) {
                            LogoutWeb();
                        } else {
                            InternetDialoge.showDialogFinishActivity("Internet Connection Failed!", "connection error", context);
                        }
                    }
                });
    }
}
