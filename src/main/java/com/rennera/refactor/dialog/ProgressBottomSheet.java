/*
 * A bottom-sheet dialog that shows a status message from a string resource above a horizontal
 * progress bar, and by default the user cannot dismiss it. The constructor sets the layout and
 * turns cancelling off. onCreate runs when the dialog is first created; it fills in the message
 * and applies the indeterminate flag, so setIndeterminate must be called before the dialog is
 * shown.
 */
package com.rennera.refactor.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.widget.ProgressBar;

import com.rennera.R;
import com.rennera.ResourceIds.ViewIds;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public final class ProgressBottomSheet extends BottomSheetDialog {

    /**
     * String resource id that onCreate puts into txStatus.
     */
    private final int messageRes;
    /**
     * Read only in onCreate, so changing it after the dialog has been created does not update the
     * bar.
     */
    private boolean indeterminate;

    public final void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomProximaRegularTextview txStatus = (CustomProximaRegularTextview) this.findViewById(ViewIds.txStatus);
        txStatus.setText(this.messageRes);
        ProgressBar horizontalProgress = (ProgressBar) this.findViewById(ViewIds.horizontalProgress);
        horizontalProgress.setIndeterminate(this.indeterminate);
        horizontalProgress = (ProgressBar) this.findViewById(ViewIds.horizontalProgress);
        // Doubles the bar's drawn height without changing its layout size.
        horizontalProgress.setScaleY(2.0F);
        horizontalProgress = (ProgressBar) this.findViewById(ViewIds.horizontalProgress);
        Drawable indeterminateDrawable = horizontalProgress.getIndeterminateDrawable();
        Context context = this.getContext();
        // SRC_IN keeps the drawable's shape and replaces its colour with the colorBlack resource.
        indeterminateDrawable
                .setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
    }

    public ProgressBottomSheet(Context context, int messageRes) {
        super(context);
        this.messageRes = messageRes;
        // The content is set here, before onCreate, so the findViewById calls in onCreate find
        // this layout's views.
        this.setContentView(R.layout.bottomsheet_editing_progress);
        // Both are off by default; a caller such as ProgressDialogBuilder can turn them back on
        // after construction.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }
}
