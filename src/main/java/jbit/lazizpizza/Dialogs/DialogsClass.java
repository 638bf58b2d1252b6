/*
 * Builds a titled alert whose one Ok button just dismisses it. Showing is left to the caller, so
 * the caller can still adjust the builder first.
 */
package jbit.lazizpizza.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A plain message dialog. Returns the builder unshown; the caller calls show().
 */
public class DialogsClass {

    public static AlertDialog.Builder DialogsClass(Context cxt, String message, String title) {
        return new AlertDialog.Builder(cxt)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogs, int which) {
                        // Dismissing is all Ok does; nothing is reported back to the caller.
                        dialogs.dismiss();
                    }
                });
    }
}
