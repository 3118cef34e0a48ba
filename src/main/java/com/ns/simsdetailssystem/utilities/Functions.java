/*
 * Shows and hides one shared progress dialog that the user cannot cancel, and pops up an alert
 * whose OK button only closes it. Each showDialog overwrites the static field, so hideDialog
 * reaches only the most recent one.
 */
package com.ns.simsdetailssystem.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Functions {
    private static ProgressDialog progressDialog;

    public static void showDialog(String message, Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideDialog(Context context) {
        // The null check makes hiding before any show, or hiding twice, do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void resultDialogFail(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
