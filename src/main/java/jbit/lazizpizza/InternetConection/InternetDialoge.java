package jbit.lazizpizza.InternetConection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message whose Ok finishes the screen that showed it.
 */
public class InternetDialoge {

    /**
     * The Ok button finishes the given Context when it is an Activity; otherwise it only closes
     * the dialog.
     */
    public static void showDialogFinishActivity(String message, String title, final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        dialogs.dismiss();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                }).show();
    }
}
