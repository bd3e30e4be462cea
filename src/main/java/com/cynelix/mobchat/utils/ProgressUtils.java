/*
 * Manages one non-cancelable ProgressDialog per instance. It is created on the first show and
 * reused after that, so later calls only replace its message. Dismissing hides it, and the next
 * show displays the same dialog again.
 */
package com.cynelix.mobchat.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtils {

    private Context context;
    private ProgressDialog progressDialog;

    public ProgressUtils(Context context) {
        this.context = context;
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // Without this check a call made while the dialog is visible would show it a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
