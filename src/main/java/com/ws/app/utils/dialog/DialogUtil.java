package com.ws.app.utils.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog for the whole app, kept here so that the stop methods need no argument.
 */
public class DialogUtil {

    private static ProgressDialog loadingDialog;
    private static Context owner;

    /** Shows a loading dialog on context, closing the one shown before. */
    public static void showLoadingDialog(Context context) {
        stopDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        owner = context;
        loadingDialog.show();
    }

    /** Closes the loading dialog; nothing happens when none is open. */
    public static void stopDialog() {
        if (loadingDialog != null) {
            // The window of a destroyed activity is gone already, and dismissing it would throw.
            boolean gone = owner instanceof Activity && ((Activity) owner).isDestroyed();
            if (!gone && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            owner = null;
        }
    }
}
