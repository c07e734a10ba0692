/*
 * Collects options for a ProgressBottomSheet and applies them in build. The cancel options default
 * to false and the bar defaults to indeterminate. build makes a new dialog on each call, so a
 * setter called after build does not affect dialogs already built.
 */
package com.rennera.refactor.dialog;

import android.content.Context;

public class ProgressDialogBuilder {

    private Context context;
    private int messageRes;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * Defaults to true, unlike the dialog's own field, which starts out false.
     */
    private boolean indeterminate = true;

    public ProgressDialogBuilder(Context context, int messageRes) {
        this.context = context;
        this.messageRes = messageRes;
    }

    public ProgressDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ProgressDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ProgressDialogBuilder setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        return this;
    }

    public ProgressBottomSheet build(){
        ProgressBottomSheet progressBottomSheet = new ProgressBottomSheet(context, messageRes);
        // These are set after the constructor, so they replace the dialog's own non-cancelable
        // defaults.
        progressBottomSheet.setCancelable(cancelable);
        progressBottomSheet.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressBottomSheet.setIndeterminate(indeterminate);

        return progressBottomSheet;
    }
}
