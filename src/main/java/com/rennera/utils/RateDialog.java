/*
 * Lazily creates a shared instance and builds a rating prompt whose two buttons record the user's
 * answer through AppPreferences.setRateApp.
 */
package com.rennera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.rennera.R;

public class RateDialog {
    private static RateDialog instance = null;

    public RateDialog() {
    }

    public static RateDialog getInstance() {
        if (instance == null) {
            instance = new RateDialog();
        }
        return instance;
    }

    /**
     * Shows nothing unless AppPreferences exists and shouldRateApp(context) is true. The
     * context must be an Activity, because it is cast to post the show call.
     */
    public void showRateDialog(Context context) {

        if (AppPreferences.getInstance() != null) {

            if (AppPreferences.getInstance().shouldRateApp(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
                builder.setPositiveButton(context.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        AppUtils.getInstance().openPlayStore(context);
                        // Opening the store listing records false through setRateApp, while the
                        // later button records true.
                        AppPreferences.getInstance().setRateApp(context, false);
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        AppPreferences.getInstance().setRateApp(context, true);
                    }
                });
                builder.setTitle(context.getResources().getString(R.string.rate_rennera_title));
                builder.setMessage(context.getResources().getString(R.string.rate_rennera_desc));
                // Not cancelable, so back presses and outside taps leave the dialog open and only
                // the two buttons close it.
                builder.setCancelable(false);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Creating and showing the dialog on the UI thread lets callers run
                        // showRateDialog from another thread; the builder is captured from the
                        // enclosing method.
                        builder.create().show();
                    }
                });

            }
        }
    }
}
