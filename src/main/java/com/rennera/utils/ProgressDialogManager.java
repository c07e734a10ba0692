/*
 * Keeps one app-wide progress bottom sheet and one loading dialog, each in its own slot, and shows
 * short toasts. Every show method first dismisses whatever its slot holds, so only one sheet of
 * each kind is tracked. The sheet methods then build a non-cancelable, indeterminate sheet with
 * their own message. The loading-dialog methods send any exception to Sentry instead of throwing
 * it.
 */
package com.rennera.utils;

import android.content.Context;
import android.widget.Toast;

import com.rennera.R;
import com.rennera.refactor.dialog.ProgressBottomSheet;
import com.rennera.refactor.dialog.ProgressDialogBuilder;

import io.sentry.Sentry;

public class ProgressDialogManager {
    private static ProgressDialogManager instance = new ProgressDialogManager();

    public static ProgressDialogManager getInstance() {
        return instance;
    }

    private ProgressDialogManager() {
    }

    /**
     * The pasting, saving and joining methods share this slot, so any of the three dismiss methods
     * closes whichever sheet is showing.
     */
    private ProgressBottomSheet progressDialog;

    public void showPastingDialog(Context context) {
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        progressDialog = new ProgressDialogBuilder(context, R.string.pasting)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setIndeterminate(true)
                .build();
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the slot makes a second dismiss do nothing.
            progressDialog = null;
        }
    }

    public void showSavingDialog(Context context) {
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        progressDialog = new ProgressDialogBuilder(context, R.string.saving)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setIndeterminate(true)
                .build();
        progressDialog.show();
    }

    public void dismissSavingDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showJoiningDialog(Context context){
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        progressDialog = new ProgressDialogBuilder(context, R.string.joining_challenge)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setIndeterminate(true)
                .build();
        progressDialog.show();
    }

    public void dismissJoiningDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Package-private, so other classes in this package can also read or replace the loading
     * dialog.
     */
    LoadingDialog loadingDialog;

    public void dismissLoadingDialog(){
        try {
            if(loadingDialog != null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception ex){
            Sentry.capture(ex);
            ex.printStackTrace();
        }

    }

    public void showLoadingDialog(Context context){
        try {
            // Dismissing first keeps this manager to at most one loading dialog.
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        catch (Exception ex){
            Sentry.capture(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Takes a string resource id, while the overload below takes literal text.
     */
    public void showToast(Context context, int id){
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, String string){
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }
}
