/*
 * Builds plain alert dialogs with an optional title and a single OK button. The other overloads
 * all lead to the four-argument one, which only creates the dialog; the one-argument form is the
 * only one that also shows it.
 */
package com.cynelix.mobchat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtils {

    public static void showSimpleAlert(Context context, String message) {
        showSimpleAlert(context, null, message, null).show();
    }

    public static AlertDialog showSimpleAlert(Context context, String title, String message) {
        return showSimpleAlert(context, title, message, null);
    }

    /**
     * With a null listener, OK just dismisses the dialog.
     */
    public static AlertDialog showSimpleAlert(Context context, String title, String message,
                                              DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, okListener);
        return builder.create();
    }
}
